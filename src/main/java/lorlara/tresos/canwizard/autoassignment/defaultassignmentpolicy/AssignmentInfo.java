package lorlara.tresos.canwizard.autoassignment.defaultassignmentpolicy;

import lorlara.tresos.canwizard.hohassignment.datamodel.HOH;
import lorlara.tresos.canwizard.hohassignment.datamodel.PDU;
import lorlara.tresos.lib2.api.log.APIOperationStatus;

import java.util.Collection;
import java.util.LinkedHashSet;

public class AssignmentInfo {
  public final LinkedHashSet<PDU> m_pdus;
  public final HOH m_hoh;
  public final int m_dir;
  public final int m_filterMask;
  public final int m_canId;

  private AssignmentInfo(final int dir, final int filterMask, final int canId, final HOH hoh,
      final Collection<PDU> pdus) {
    m_hoh = hoh;
    m_dir = dir;
    m_filterMask = filterMask;
    m_canId = canId;
    // The PDUs are copied into a new set, so later changes to the caller's collection do not reach
    // this assignment. Duplicates collapse, and insertion order is kept for commit and for the
    // single-PDU checks.
    m_pdus = new LinkedHashSet<>(pdus);
  }

  public static AssignmentInfo createInstanceForPDUs(final int dir, final int filterMask, final int canId,
      final HOH hoh, final Collection<PDU> pdus) {
    return new AssignmentInfo(dir, filterMask, canId, hoh, pdus);
  }

  /**
   * A null PDU yields an assignment with no PDUs. In commitAssignment that means CAN ID -1 for a
   * transmit HOH, or the filter mask and CAN ID fields for a receive HOH.
   */
  public static AssignmentInfo createInstanceForPDU(final int dir, final int filterMask, final int canId,
      final HOH hoh, final PDU pdu) {
    final LinkedHashSet<PDU> pdus = new LinkedHashSet<>();
    if (pdu != null) {
      pdus.add(pdu);
    }
    return new AssignmentInfo(dir, filterMask, canId, hoh, pdus);
  }

  /**
   * Applies this assignment to the HOH and PDUs supplied.
   */
  public void commitAssignment() {
    // set basic config values
    m_hoh.setDirectionType(m_dir);
    // set user specified PDUs
    for (final PDU pdu : m_pdus) {
      // PDUs are linked to the HOH before the CAN ID and filter mask are set. The single-PDU
      // branches read the PDU's CAN ID, not the HOH's.
      pdu.setHOH(m_hoh);
    }
    // configure CAN ID and filter mask of the HOH
    if (m_dir == PDU.DIRECTION_TX) {
      // transmit HOHs only contain one PDU and have a fixed Tx CAN ID
      if (m_pdus.size() == 1) {
        m_hoh.setCanId(m_pdus.iterator().next().getCanId());
      } else {
        m_hoh.setCanId(-1);
      }
      m_hoh.setFilterMask(-1);
    } else { // receive configuration
      boolean singleRxCanId = false;
      if (m_pdus.size() == 1) {
        final PDU singleAssignedPDU = m_pdus.iterator().next();
        final int maxCanId = singleAssignedPDU.getMaxCanId();
        // A max CAN ID of -1, or one equal to the CAN ID, means the PDU has a single ID rather
        // than a range. Only then can the HOH use that exact ID with mask -1.
        if (maxCanId == -1 || maxCanId == singleAssignedPDU.getCanId()) {
          singleRxCanId = true;
        }
      }
      if (singleRxCanId) {
        m_hoh.setCanId(m_pdus.iterator().next().getCanId());
        m_hoh.setFilterMask(-1);
      } else {
        // hoh contains multiple PDUs or a PDU with a CAN ID range
        m_hoh.setFilterMask(m_filterMask);
        // A negative m_canId leaves the HOH's current CAN ID unchanged, while the filter mask is
        // still overwritten.
        if (m_canId >= 0) {
          m_hoh.setCanId(m_canId);
        }
      }
    }
  }

  /**
   * Commits the assignments on all supplied {@link AssignmentInfo}s, i.e. each assignment is configured on
   * the corresponding (HOH, PDUs) pair.
   * 
   * @param status
   * @param txAssInf
   * @param rxMuxAssInf
   * @param rxAssInf
   * @param rxAssInfNoBufShare
   * @param rxAssInfBufShare
   */
  public static void commitAssignments(final APIOperationStatus status, final Collection<AssignmentInfo> txAssInf,
      final Collection<AssignmentInfo> rxMuxAssInf, final Collection<AssignmentInfo> rxAssInf,
      final Collection<AssignmentInfo> rxAssInfNoBufShare, final Collection<AssignmentInfo> rxAssInfBufShare) {
    // If the status is not OK, nothing is committed at all. The groups are applied in a fixed
    // order: tx, basic rx, rx without buffer sharing, rx with buffer sharing, then multiplexed rx.
    if (status.isOk()) {
      // apply tx assignments
      for (final AssignmentInfo assInfo : txAssInf) {
        assInfo.commitAssignment();
      }
      // apply rx assignments on basic rx HOHs
      for (final AssignmentInfo assInfo : rxAssInf) {
        assInfo.commitAssignment();
      }
      // apply rx assignments on full rx HOHs w/o buffer sharing
      for (final AssignmentInfo assInfo : rxAssInfNoBufShare) {
        assInfo.commitAssignment();
      }
      // apply rx assignments on full rx HOHs with buffer sharing
      for (final AssignmentInfo assInfo : rxAssInfBufShare) {
        assInfo.commitAssignment();
      }
      // apply rx multiplexed assignments on full rx HOHs
      for (final AssignmentInfo assInfo : rxMuxAssInf) {
        assInfo.commitAssignment();
      }
    }
  }
}
