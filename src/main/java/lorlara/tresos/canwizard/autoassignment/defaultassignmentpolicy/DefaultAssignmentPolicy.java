package lorlara.tresos.canwizard.autoassignment.defaultassignmentpolicy;

import lorlara.tresos.canwizard.autoassignment.IAssignmentPolicy;
import lorlara.tresos.canwizard.autoassignment.defaultassignmentpolicy.DefaultAssignmentPolicyParameters.HOHLists;
import lorlara.tresos.canwizard.autoassignment.defaultassignmentpolicy.DefaultAssignmentPolicyParameters.PDULists;
import lorlara.tresos.canwizard.autoassignment.defaultassignmentpolicy.DefaultAssignmentPolicyParameters.Preconditions;
import lorlara.tresos.canwizard.autoassignment.defaultassignmentpolicy.DefaultAssignmentPolicyParameters.UserOptions;
import lorlara.tresos.canwizard.hohassignment.backend.CanWizard;
import lorlara.tresos.canwizard.hohassignment.datamodel.Controller;
import lorlara.tresos.canwizard.hohassignment.datamodel.HOH;
import lorlara.tresos.canwizard.hohassignment.datamodel.PDU;
import lorlara.tresos.lib2.api.log.APIOperationStatus;

import java.util.Set;

/**
 * Default policy that assigns the unassigned PDUs of a controller to its HOHs.
 */
public class DefaultAssignmentPolicy implements IAssignmentPolicy {

  /**
   * Private so that callers go through createInstance().
   */
  private DefaultAssignmentPolicy() {
    // instances are created via createInstance()
  }

  public static IAssignmentPolicy createInstance() {
    return new DefaultAssignmentPolicy();
  }

  @Override
  public AssignmentResult doAssignment(Controller cc, int txHOHs, Set<Integer> allocatedFilterMasksCC, Set<Integer> allocatedFilterMasksMCU,
      Set<Integer> avoidedRxCanIdsStd, Set<Integer> avoidedRxCanIdsExt, int maxFilterMasksCC, int maxFilterMasksMCU, CanWizard wiz,
      boolean useProgressMonitor, boolean allowHRHOverlaps, boolean allowMixedHTHs, APIOperationStatus status) {
    // collect options to pass them to the main implementation class
    final UserOptions opts = new UserOptions(useProgressMonitor, allowHRHOverlaps, allowMixedHTHs, txHOHs);
    // collect the hardware precondition parameters to pass them to the main
    // implementation class
    final Preconditions precond = new Preconditions(maxFilterMasksCC, maxFilterMasksMCU, allocatedFilterMasksCC, allocatedFilterMasksMCU,
        avoidedRxCanIdsStd, avoidedRxCanIdsExt);

    final PDULists pdus = new PDULists();
    // Fills the PDU lists as a side effect, so pdus must be filled before the HOH check and the
    // assignment below use it.
    if (noUnAssignedPDUsOnCC(cc, pdus)) {
      return AssignmentResult.NOTHING_TO_ASSIGN;
    }

    // categorize the HOHs of the controller by their usage
    final HOHLists hohs = new HOHLists();
    getHOHs(cc, hohs);

    // check first that enough HOHs are available for the Tx PDUs
    if (!AssignmentPolicyHelper.checkHOHAvailabilityForTxPDUs(pdus.unassignedTxPDUs, allowMixedHTHs, txHOHs, status)) {
      return AssignmentResult.FAILURE_OTHER;
    }

    // create the resource manager, only unassigned HOHs and their preconditions
    final ResourceManager mgr = new ResourceManager(hohs.unassignedHOHs, precond.allocatedFilterMasksCC, precond.allocatedFilterMasksMCU,
        precond.maxFilterMasksCC, precond.maxFilterMasksMCU);

    // create assignment implementation
    final DefaultAssignmentPolicyImpl impl = new DefaultAssignmentPolicyImpl(opts, precond, mgr, cc, wiz);
    boolean outOfRxBuffers = impl.doAssignment(pdus, hohs, status);

    AssignmentResult ret = AssignmentResult.SUCCESS;
    // The outcome is read from status, not from the return value; outOfRxBuffers only picks which
    // failure is reported.
    if (!status.isOk()) {
      ret = outOfRxBuffers ? AssignmentResult.FAILURE_OUT_OF_RX_BUFFERS : AssignmentResult.FAILURE_OTHER;
    }

    return ret;
  }

  /*
   * fill separate HOH lists based on their usage state. the assigned Rx HOHs are
   * categorized to basic or full by their type constraint.
   */
  private void getHOHs(Controller cc, HOHLists hohs) {
    for (HOH hoh : cc.getHOHs()) {
      // A HOH with no PDUs counts as unassigned whatever its direction, so the direction and type
      // checks apply only to HOHs already in use.
      if (hoh.getPDUs().isEmpty()) {
        hohs.unassignedHOHs.add(hoh);
      } else if (hoh.getDirectionType() == PDU.DIRECTION_TX) {
        hohs.assignedTxHOHs.add(hoh);
      } else if (hoh.getTypeConstraint() == HOH.HANDLE_TYPE_FULL) {
        hohs.assignedFullRxHOHs.add(hoh);
      } else {
        hohs.assignedBasicRxHOHs.add(hoh);
      }
    }
  }

  /*
   * fill separate PDU lists based on their assignment state
   */
  private boolean noUnAssignedPDUsOnCC(Controller cc, PDULists pdus) {
    for (PDU pdu : cc.getPDUs()) {
      // PDUs that already have a HOH are skipped and appear in no list.
      if (pdu.getHOH() == null) {
        if (pdu.getDirection() == PDU.DIRECTION_TX) {
          pdus.unassignedTxPDUs.add(pdu);
        } else if (pdu.getMaxCanId() != -1) {
          // Rx PDU with a can id range
          pdus.unassignedMUXRxPDUs.add(pdu);
        } else if (pdu.getBufferSharing() == PDU.BUFFER_SHARING_ALLOWED) {
          pdus.unassignedRxPDUsWithBufShare.add(pdu);
        } else {
          pdus.unassignedRxPDUsNoBufShare.add(pdu);
        }
      }
    }
    // Returns true only when all four lists are empty, i.e. the controller has no unassigned PDU
    // at all.
    return pdus.unassignedTxPDUs.isEmpty() && pdus.unassignedRxPDUsWithBufShare.isEmpty() && pdus.unassignedRxPDUsNoBufShare.isEmpty()
        && pdus.unassignedMUXRxPDUs.isEmpty();
  }

}
