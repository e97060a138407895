package lorlara.tresos.canwizard.autoassignment.defaultassignmentpolicy;

import lorlara.tresos.canwizard.autoassignment.MaskValue;
import lorlara.tresos.canwizard.generated.nls.CanWizardNLS;
import lorlara.tresos.canwizard.generated.operationstatus.CanWizardOperationStatus;
import lorlara.tresos.canwizard.hohassignment.datamodel.HOH;
import lorlara.tresos.canwizard.hohassignment.datamodel.PDU;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.api.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.LinkedList;

public class AssignmentPolicyHelper {

  // do not instantiate
  private AssignmentPolicyHelper() {
    // nothing to do
  }

  /**
   * This sorts by CAN ID type descending, then by CAN ID descending. It uses int subtraction,
   * which is exact for non-negative IDs of 29 bits or fewer.
   */
  public final static Comparator<PDU> TX_PDU_SORTER = new Comparator<PDU>() {
    @Override
    public int compare(final PDU o1, final PDU o2) {
      if (o1.getCanIdType() == o2.getCanIdType()) {
        return o2.getCanId() - o1.getCanId();
      }
      return o2.getCanIdType() - o1.getCanIdType();
    }
  };

  public final static Comparator<AssignmentInfo> TX_ASS_INFO_SORTER = new Comparator<AssignmentInfo>() {
    @Override
    public int compare(final AssignmentInfo o1,
        final AssignmentInfo o2) {
      // This orders assignments by their highest PDU CAN ID, descending. An assignment with no
      // PDUs counts as -1 and sorts last.
      return getAssignmentInfoHighestCANId(o2) - getAssignmentInfoHighestCANId(o1);
    }

    private int getAssignmentInfoHighestCANId(final AssignmentInfo ai) {
      int ret = -1;
      for (final PDU pdu : ai.m_pdus) {
        if (pdu.getCanId() > ret) {
          ret = pdu.getCanId();
        }
      }
      return ret;
    }
  };


  /**
   * @param unassignedTxPDUs collection of unassigned PDUs
   * @param allowMixedHTHs if HTHs may contain PDUs with STD and XTD CAN IDs
   * @param txHOHs amount of free Tx HOHs
   * @param status status object
   * @return <code>false</code> iff there are not enough Tx HOHs available
   */
  public static boolean checkHOHAvailabilityForTxPDUs(final LinkedHashSet<PDU> unassignedTxPDUs,
      final boolean allowMixedHTHs, final int txHOHs, final APIOperationStatus status) {
    if (unassignedTxPDUs.size() > 0) {
      // When STD and XTD PDUs may not share an HTH, at least two Tx HOHs are needed, one per ID
      // type. This holds even if all PDUs are of one type.
      if (!allowMixedHTHs) {
        // not enough tx HOHs for separate STD and XTD HTHs
        if(txHOHs < 2) {
          status.addStatus(CanWizardOperationStatus.AUTOASS_NOT_ENOUGH_TX_HOHS_RES_NO_MIXED(CanWizardNLS.LABEL_RES_HTHS(), CanWizardNLS.LABEL_MIXED_HTHS()));
          return false;
        }
      }
      
      // Not enough Tx HOHs for all user-defined Tx PDUs
      if(txHOHs < 1) {
        status.addStatus(CanWizardOperationStatus.AUTOASS_NOT_ENOUGH_TX_HOHS_RES(CanWizardNLS.LABEL_RES_HTHS()));
        return false;
      }
      
    }
    return true;
  }

  /**
   * Adds all CAN IDs of Rx PDUs not being allowed to be occupied by other HOHs to the supplied sets, i.e.<br>
   * - Rx Basic PDUs if overlapping of Rx HRHs is not allowed<br>
   * - Rx PDUs without buffer sharing<br>
   * - User-Defined Rx Multiplexed PDUs<br>
   * 
   * @param allowHRHOverlaps
   * @param rxMuxAssInf
   * @param rxAssInfNoBufShare
   * @param avoidedStdCanIds
   * @param avoidedExtCanIds
   * @param assignedBasicRxHOHs
   */
  public static void getAvoidedCanIds(final boolean allowHRHOverlaps,
      final Collection<AssignmentInfo> rxMuxAssInf, final Collection<AssignmentInfo> rxAssInfNoBufShare,
      final LinkedHashSet<Integer> avoidedStdCanIds, final LinkedHashSet<Integer> avoidedExtCanIds,
      final LinkedHashSet<HOH> assignedBasicRxHOHs) {
    // avoid CAN IDs of basic Rx HOHs (if user requested not to allow overlaps for basic Rx HRHs)...
    if (!allowHRHOverlaps) {
      for (final HOH hoh : assignedBasicRxHOHs) {
        for (final PDU pdu : hoh.getPDUs()) {
          // CAN ID type 0 is standard, and every other type goes to the extended set.
          if (pdu.getCanIdType() == PDU.CAN_ID_TYPE_STANDARD) {
            avoidedStdCanIds.add(new Integer(pdu.getCanId()));
          } else {
            avoidedExtCanIds.add(new Integer(pdu.getCanId()));
          }
        }
      }
    }
    // ... and of Rx HOHs without buffer sharing ...
    for (final AssignmentInfo ai : rxAssInfNoBufShare) {
      for (final PDU pdu : ai.m_pdus) {
        if (pdu.getCanIdType() == PDU.CAN_ID_TYPE_STANDARD) {
          avoidedStdCanIds.add(new Integer(pdu.getCanId()));
        } else {
          avoidedExtCanIds.add(new Integer(pdu.getCanId()));
        }
      }
    }
    // ... and user-defined multiplexed Rx HOHs
    for (final AssignmentInfo ai : rxMuxAssInf) {
      for (final PDU pdu : ai.m_pdus) {
        LinkedHashSet<Integer> avoidedCanIds = null;
        if (pdu.getCanIdType() == PDU.CAN_ID_TYPE_STANDARD) {
          avoidedCanIds = avoidedStdCanIds;
        } else {
          avoidedCanIds = avoidedExtCanIds;
        }
        // Each ID from the CAN ID up to the max CAN ID is added. A max CAN ID of -1, or any value
        // below the start, adds nothing, so single-ID mux PDUs contribute no IDs here.
        for (int i = pdu.getCanId(); i <= pdu.getMaxCanId(); i++) {
          avoidedCanIds.add(new Integer(i));
        }
      }
    }
  }

  /**
   * Returns all basic HOHs of matching CAN ID type whose filter (filter mask and CAN ID) intersects with
   * the mask value mv.
   * 
   * @param mv
   *          the mask value requesting the intersection
   * @param assignedBasicRxHOHs
   *          a collection of all assigned Rx basic (not buffer sharing) HOHs
   * @return result set containing all HOHs intersecting with <strong>mv</strong>
   */
  public static LinkedHashSet<HOH> getIntersectingBasicHOHs(final MaskValue mv,
      final LinkedHashSet<HOH> assignedBasicRxHOHs) {
    final LinkedHashSet<HOH> ret = new LinkedHashSet<>();
    for (final HOH hoh : assignedBasicRxHOHs) {
      boolean intersects = false;
      if (hohAndMaskValueTypesMatch(mv, hoh)) {
        // Basic HOHs are compared as full mask/value filters. This differs from full HOHs, where
        // only the HOH's single CAN ID is tested against mv.
        intersects = MaskValue.intersect(mv.getMask(), mv.getValue(), hoh.getFilterMask(), hoh.getCanId());
      }
      if (intersects) {
        ret.add(hoh);
      }
    }
    return ret;
  }

  private static boolean hohAndMaskValueTypesMatch(final MaskValue mv, final HOH hoh) {
    // HOH CAN ID type 2 matches either mask width. Type 0 needs an 11-bit mask and type 1 a 29-bit
    // mask.
    return (hoh.getCanIdType() == HOH.CAN_ID_TYPE_MIXED ||
      (hoh.getCanIdType() == HOH.CAN_ID_TYPE_STANDARD && mv.getMaskBitCount() == MaskValue.MASK_BITS_STD) ||
      (hoh.getCanIdType() == HOH.CAN_ID_TYPE_EXTENDED && mv.getMaskBitCount() == MaskValue.MASK_BITS_EXT));
  }
  
  public static LinkedHashSet<HOH> getIntersectingFullHOHs(final MaskValue mv, final LinkedHashSet<HOH> assignedFullRxHOHs) {
    final LinkedHashSet<HOH> ret = new LinkedHashSet<>();
    for (final HOH hoh : assignedFullRxHOHs) {
      boolean intersects = false;
      if (hohAndMaskValueTypesMatch(mv, hoh)) {
        intersects = mv.processesCanId(hoh.getCanId());
      }
      if (intersects) {
        ret.add(hoh);
      }
    }
    return ret;
  }

  public static boolean isMuxPDUCompletelyContainedInBasicRxHOH(final MaskValue mvMuxPDU, final HOH basicRxHOH) {
    final int muxPDUMask = mvMuxPDU.getMask();
    final int muxPDUVal = mvMuxPDU.getValue();
    final int hohMask = basicRxHOH.getFilterMask();
    final int hohVal = basicRxHOH.getCanId();
    // The mux PDU is inside the HOH filter only if every bit the HOH mask checks is also fixed in
    // the PDU mask, and both values agree on those bits. For example, with HOH mask 0x700 and
    // value 0x100, PDU value 0x1A5 matches.
    return MaskValue.isMaskContainedInOtherMask(muxPDUMask, hohMask) && ((muxPDUVal & hohMask) == (hohVal & hohMask));
  }

  /**
   * @param hohs the HOHs whose names are joined
   * @return the comma separated names of the HOHs
   */
  public static String getHOHNameString(final LinkedHashSet<HOH> hohs) {
    final StringBuffer buf = new StringBuffer();
    int idx = 0;
    for (final HOH hoh : hohs) {
      buf.append(hoh.getName());
      if (idx < hohs.size() - 1) {
        buf.append(", ");
      }
      idx++;
    }
    return buf.toString();
  }
  
  /**
   * @param muxPDUs
   * @return a pair of two overlapping MUX PDUs, or <code>null</code> if there is none
   */
  public static Pair<PDU,PDU> getOverlappingMuxPDUs(final LinkedHashSet<PDU> muxPDUs){
    Pair<PDU,PDU> ret = null;
    if(muxPDUs.size() > 1) {
      // Sorting by start ID means only neighbours need checking. Any overlap in the set shows up
      // between some adjacent pair, and the first such pair is returned.
      final ArrayList<PDU> checkPduListSortedByStartCanId = new ArrayList<>(muxPDUs);
      Collections.sort(checkPduListSortedByStartCanId, new Comparator<PDU>() {
        @Override
        public int compare(final PDU o1, final PDU o2) {
          return o1.getCanId() - o2.getCanId();
        }
      });
      for (int i = 0; i < checkPduListSortedByStartCanId.size()-1; i++) {
        final PDU firstPdu = checkPduListSortedByStartCanId.get(i);
        final PDU secondPdu = checkPduListSortedByStartCanId.get(i+1);
        // Ranges are inclusive, so a second PDU starting exactly at the first's max CAN ID counts
        // as overlapping.
        if(secondPdu.getCanId() <= firstPdu.getMaxCanId()) {
          ret = new Pair<>(firstPdu, secondPdu); 
          break;
        }
      }
    }
    return ret;
  }

  /**
   * Split allocated HoHs list in std and ext list according to specific pdu ratio.
   * 
   * @param allocatedHTHs
   * @param pduRatio 
   * @param allocHTHsStd alloc std HoHs
   * @param allocHTHsExt alloc ext HoHs
   * @return tuple of gained HoHs allocation
   */
  public static Pair<LinkedList<AssignmentInfo>, LinkedList<AssignmentInfo>> splitAllocatedHTHs(
      final LinkedList<AssignmentInfo> allocatedHTHs,
      final double pduRatio, int allocHTHsStd, int allocHTHsExt) {
    final LinkedList<AssignmentInfo> newAllocatedHOHsStd = new LinkedList<AssignmentInfo>();
    final LinkedList<AssignmentInfo> newAllocatedHOHsExt = new LinkedList<AssignmentInfo>();
    // ensure that we have at least one hoh for std and ext, if not, take it from the head of the list
    if ((allocHTHsStd == 0) && !allocatedHTHs.isEmpty()) {
      newAllocatedHOHsStd.add(allocatedHTHs.pop());
      allocHTHsStd++;
    }
    if ((allocHTHsExt == 0) && !allocatedHTHs.isEmpty()) {
      newAllocatedHOHsExt.add(allocatedHTHs.pop());
      allocHTHsExt++;
    }
    if (allocHTHsStd > 0 && allocHTHsExt > 0) {
      while (!allocatedHTHs.isEmpty()) {
        // Each remaining HTH goes to std while the std/ext count ratio is below pduRatio,
        // otherwise to ext. For example, with pduRatio 2.0 and counts 1/1, 2/1 and 2/2, the picks
        // go std, ext, std.
        final double hthFac = (double) allocHTHsStd / allocHTHsExt;
        if (hthFac < pduRatio) {
          newAllocatedHOHsStd.add(allocatedHTHs.pop());
          allocHTHsStd++;
        } else {
          newAllocatedHOHsExt.add(allocatedHTHs.pop());
          allocHTHsExt++;
        }
      }
    }

    return new Pair<LinkedList<AssignmentInfo>, LinkedList<AssignmentInfo>>(newAllocatedHOHsStd, newAllocatedHOHsExt);
  }


}
