package lorlara.tresos.canwizard.autoassignment.defaultassignmentpolicy;

import lorlara.tresos.canwizard.hohassignment.datamodel.HOH;
import lorlara.tresos.canwizard.hohassignment.datamodel.PDU;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Nested classes for the input data of the main implementation class of
 * DefaultAssignmentPolicy
 */
public class DefaultAssignmentPolicyParameters {

  // a class for next PDU lists (for tidy code)
  public static class PDULists {
    // to be assigned tx PDUs
    public LinkedHashSet<PDU> unassignedTxPDUs = new LinkedHashSet<PDU>();
    // to be assigned rx pdus with buffer sharing value 0
    public LinkedHashSet<PDU> unassignedRxPDUsWithBufShare = new LinkedHashSet<PDU>();
    // to be assigned rx pdus with other buffer sharing values
    public LinkedHashSet<PDU> unassignedRxPDUsNoBufShare = new LinkedHashSet<PDU>();
    // to be assigned rx pdus with a can id range, stored separately from regular Rx PDUs
    public LinkedHashSet<PDU> unassignedMUXRxPDUs = new LinkedHashSet<PDU>();
  }

  // for categorized HOHs depending on the usage
  public static class HOHLists {
    // already assigned Tx HOHs
    public LinkedHashSet<HOH> assignedTxHOHs = new LinkedHashSet<HOH>();
    // already assigned basic Rx HOHs
    public LinkedHashSet<HOH> assignedBasicRxHOHs = new LinkedHashSet<HOH>();
    // already assigned full Rx HOHs
    public LinkedHashSet<HOH> assignedFullRxHOHs = new LinkedHashSet<HOH>();
    // all unassigned HOHs
    public LinkedHashSet<HOH> unassignedHOHs = new LinkedHashSet<HOH>();
  }

  /**
   * Precondition: Shared capabilities and restrictions of all HOHs.
   */
  public static class Preconditions {
    // max count of filter masks available for the can controller and for the MCU
    final int maxFilterMasksCC;
    /**
     * Limits used together with the allocated masks when the resource manager is created.
     */
    final int maxFilterMasksMCU;

    // already allocated filter masks of the can controller and of the MCU
    final Set<Integer> allocatedFilterMasksCC;
    /**
     * Sets passed in are stored as given, without a copy, so changes made by the caller stay
     * visible here.
     */
    final Set<Integer> allocatedFilterMasksMCU;

    // standard can ids that should not be received
    final Set<Integer> avoidedRxCanIdsStd;
    // extended, same as in case of std
    final Set<Integer> avoidedRxCanIdsExt;

    /**
     * Groups the hardware limits so they can be passed as one value to the implementation class.
     */
    public Preconditions(int maxFilterMasksCC, int maxFilterMasksMCU, Set<Integer> allocatedFilterMasksCC, Set<Integer> allocatedFilterMasksMCU,
        Set<Integer> avoidedRxCanIdsStd, Set<Integer> avoidedRxCanIdsExt) {
      this.maxFilterMasksCC = maxFilterMasksCC;
      this.maxFilterMasksMCU = maxFilterMasksMCU;
      this.allocatedFilterMasksCC = allocatedFilterMasksCC;
      this.allocatedFilterMasksMCU = allocatedFilterMasksMCU;
      this.avoidedRxCanIdsStd = avoidedRxCanIdsStd;
      this.avoidedRxCanIdsExt = avoidedRxCanIdsExt;
    }
  }

  /**
   * Immutable wrapper of user options that GENERALLY affect the algorithm.
   */
  public static class UserOptions {
    /**
     * Fields are final but not private, so the classes in this package read them directly.
     */
    final boolean useProgressMonitor;
    final boolean allowHRHOverlaps;
    final boolean allowMixedHTHs;
    final int txHOHs;

    /**
     * The values are taken as given from doAssignment without checks.
     */
    public UserOptions(boolean useProgressMonitor, boolean allowHRHOverlaps,
        boolean allowMixedHTHs,
        int txHOHs) {
      this.useProgressMonitor = useProgressMonitor;
      this.allowHRHOverlaps = allowHRHOverlaps;
      this.allowMixedHTHs = allowMixedHTHs;
      this.txHOHs = txHOHs;
    }

  }
}
