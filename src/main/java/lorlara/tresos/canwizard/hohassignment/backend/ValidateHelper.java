/*
 * Static validation checks over the HOH assignment model that append ValidationResult entries to a
 * list the caller supplies, so several checks can build up one shared list. Each check reads PDUs,
 * HOHs or controllers through their getters and reports against the memento path of an offending
 * object. The unassigned-PDU and useless-filter-mask checks join all offenders into one
 * comma-separated message. The overlap check compares every pair of receive HOHs on the same
 * network. The checks share no state, so any call order works.
 */
package lorlara.tresos.canwizard.hohassignment.backend;

import lorlara.tresos.canwizard.generated.operationstatus.CanWizardOperationStatus;
import lorlara.tresos.canwizard.hohassignment.datamodel.Controller;
import lorlara.tresos.canwizard.hohassignment.datamodel.HOH;
import lorlara.tresos.canwizard.hohassignment.datamodel.PDU;
import lorlara.tresos.guidedconfig.api.backend.ValidationResult;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

public class ValidateHelper {

    private ValidateHelper() {
        /* prevent instantiation */
    }

    /**
     * Creates validation errors for those PDUs, that are still not mapped to any HOH
     * 
     * @param result
     *            validation result list
     */
    public static void checkForUnAssignedPdus(List<ValidationResult> result, Set<PDU> allPDUs) {
        // Unassigned PDUs go into two buckets, range PDUs and single-ID PDUs, and each bucket
        // yields at most one result. That result names every PDU in its bucket but uses the
        // memento path of the last one met, so the path depends on the iteration order of the set.
        String offendingPdus = "", offendingRangePdus = "";
        PDU offendingPDU = null, offendingRangePDU = null;
        for (PDU pdu : allPDUs) {
            if (pdu.getHOH() == null) {
                // A max CAN ID other than -1 puts the PDU in the range bucket; -1 puts it in the
                // single-ID bucket.
                if (pdu.getMaxCanId() != -1) {
                    offendingRangePdus += pdu.getName() + ", ";
                    offendingRangePDU = pdu;
                } else {
                    offendingPdus += pdu.getName() + ", ";
                    offendingPDU = pdu;
                }
            }
        }

        if (offendingRangePdus.length() != 0) {
            // Removes the trailing separator, so "A, B, " becomes "A, B". The non-empty check also
            // guarantees that offendingRangePDU was set in the loop.
            offendingRangePdus = offendingRangePdus.substring(0, offendingRangePdus.length() - 2);
            result.add(new ValidationResult(offendingRangePDU.getMemento().getPath(),
                    CanWizardOperationStatus.UNASSIGNED_RANGE_PDUS_LEFT(offendingRangePdus)));
        }

        if (offendingPdus.length() != 0) {
            offendingPdus = offendingPdus.substring(0, offendingPdus.length() - 2);
            result.add(new ValidationResult(offendingPDU.getMemento().getPath(), CanWizardOperationStatus
                    .UNASSIGNED_PDUS_LEFT(offendingPdus)));
        }
    }

    /**
     * Creates validation errors for those HOHs, that have set a FilterMask, but are not RX HOHs handling at least
     * two CAN IDs
     * 
     * @param result
     *            validation result list
     */
    public static void checkForUselessFilterMasks(List<ValidationResult> result, List<HOH> allHOHs) {
        String offendingHOHs = "";
        HOH offendingHOH = null;
        for (HOH hoh : allHOHs) {
            // True only for an RX HOH whose PDUs yield at least two CAN IDs. For example, an RX
            // HOH whose PDUs all give one ID gets a collection of size 1, so a filter mask of 0 or
            // more on it is reported.
            final boolean requiresFilterMask = !(hoh.getDirectionType() != PDU.DIRECTION_RX || BackendHelper
                    .getCanIdsOfPdus(hoh.getPDUs()).size() < 2);
            // A filter mask of 0 or more counts as set; a negative value counts as unset and is
            // never reported.
            if (!requiresFilterMask && hoh.getFilterMask() >= 0) {
                offendingHOHs += hoh.getName() + ", ";
                offendingHOH = hoh;
            }
        }
        if (offendingHOHs.length() != 0) {
            offendingHOHs = offendingHOHs.substring(0, offendingHOHs.length() - 2);
            result.add(new ValidationResult(offendingHOH.getMemento().getPath(),
                    CanWizardOperationStatus.USELESS_FILTER_MASKS(offendingHOHs)));
        }
    }

    /**
     * Checks if there are overlapping FilterMasks, i.e. one HOH processes all PDUs of another HOH
     * 
     * @param result
     *            the result list
     * @param hohList
     *            list of all HOHs
     */
    public static void checkForOverlappingFilterMasks(List<ValidationResult> result, List<HOH> hohList) {
        // A LinkedHashMap keeps networks in first-seen order, so results follow the input order.
        // HOHs without a controller share one group under the empty key.
        LinkedHashMap<String, ArrayList<HOH>> checkHOHs = new LinkedHashMap<String, ArrayList<HOH>>();

        // build a list of HOHs by network
        for (HOH hoh : hohList) {
            // Only RX HOHs with at least one PDU are grouped, so hohProcessesAllPdusOfOtherHoh
            // never gets an empty PDU set from this check.
            if (hoh.getDirectionType() == PDU.DIRECTION_RX && hoh.getPDUs().size() > 0) {
                final Controller hohCC = hoh.getController();
                final String networkName = hohCC == null ? "" : hohCC.getNetworkName();
                ArrayList<HOH> hohNWList = null;
                if (checkHOHs.containsKey(networkName)) {
                    hohNWList = checkHOHs.get(networkName);
                } else {
                    hohNWList = new ArrayList<HOH>();
                    checkHOHs.put(networkName, hohNWList);
                }
                hohNWList.add(hoh);
            }
        }

        // Now we have a list of HOHs by NW name
        Iterator<String> topIter = checkHOHs.keySet().iterator();
        while (topIter.hasNext()) {
            String network = topIter.next();
            ArrayList<HOH> hohListNw = checkHOHs.get(network);
            // Each unordered pair is visited once and tested in both directions. Three HOHs give
            // the pairs (0,1), (0,2) and (1,2), so up to six results. Two HOHs that cover each
            // other's PDUs report twice.
            if (hohListNw.size() >= 2) {
                for (int i = 0; i < hohListNw.size() - 1; i++) {
                    HOH hoh1 = hohListNw.get(i);
                    for (int j = i + 1; j < hohListNw.size(); j++) {
                        HOH hoh2 = hohListNw.get(j);
                        checkIfHOHProcessesAllPDUsOfOtherHOH(hoh1, hoh2, result);
                        checkIfHOHProcessesAllPDUsOfOtherHOH(hoh2, hoh1, result);
                    }
                }
            }
        }
    }

    private static void checkIfHOHProcessesAllPDUsOfOtherHOH(HOH hoh, HOH otherHoh, List<ValidationResult> result) {
        if (hohProcessesAllPdusOfOtherHoh(hoh, otherHoh)) {
            result.add(new ValidationResult(hoh.getMemento().getPath(),
                    CanWizardOperationStatus.RX_HOH_PROCESSES_ALL_PDUS_OF_OTHER_RX_HOH(hoh.getName(),
                            otherHoh.getName())));
        }
    }

    /**
     * Returns true when every PDU of otherHoh has all its CAN IDs accepted by hoh. It stops at the
     * first miss and yields true when otherHoh has no PDUs.
     */
    private static boolean hohProcessesAllPdusOfOtherHoh(HOH hoh, HOH otherHoh) {
        boolean ret = true;
        for (PDU pdu : otherHoh.getPDUs()) {
            if (!hoh.processesAllCanIds(pdu)) {
                ret = false;
                break;
            }
        }
        return ret;
    }

    /**
     * Creates validation error if a hardware object handler, that should filter multiple PDUs has invalid FilterMask
     * 
     * @param result
     *            validation result list
     */
    public static void checkFilterMaskAgainstPdus(List<ValidationResult> result, List<HOH> hohList) {
        Iterator<HOH> itr = hohList.iterator();
        while (itr.hasNext()) {
            HOH hoh = itr.next();
            // Only RX HOHs of basic handle type are checked. Each PDU whose CAN IDs are not all
            // accepted gets its own result on the PDU's path.
            if (hoh.getDirectionType() == PDU.DIRECTION_RX && hoh.getTypeConstraint() == HOH.HANDLE_TYPE_BASIC) {
                Iterator<PDU> pduItr = hoh.getPDUs().iterator();
                while (pduItr.hasNext()) {
                    PDU pdu = pduItr.next();
                    if (!hoh.processesAllCanIds(pdu)) {
                        result.add(new ValidationResult(pdu.getMemento().getPath(), CanWizardOperationStatus
                                .FAULTY_FILTERMASK(pdu.getName(), hoh.getName())));
                    }
                }
            }
        }
    }

    public static void checkForUnassignedMCUHOHs(List<ValidationResult> result, List<HOH> hohList,
            List<Controller> controllerList) {
        // The loop breaks at the first MCU HOH without a controller, so at most one warning is
        // added even if several are unassigned.
        HOH unassignedHOH = null;
        Iterator<HOH> itrHohs = hohList.iterator();
        while (itrHohs.hasNext()) {
            HOH hoh = itrHohs.next();
            if (hoh.isMCUHOH() && hoh.getController() == null) {
                unassignedHOH = hoh;
                break;
            }
        }
        if (unassignedHOH != null) {
            result.add(new ValidationResult(unassignedHOH.getMemento().getPath(), CanWizardOperationStatus
                    .ASSIGNMENT_WARNING_UNASSIGNED_MCU_HOH(unassignedHOH.getName())));
        }

        for (Iterator<Controller> iterator = controllerList.iterator(); iterator.hasNext();) {
            Controller ctrl = iterator.next();
            // Each controller with no HOHs gets an error with a null path. getHOHs rescans every
            // HOH memento for each controller.
            if (ctrl.getHOHs().size() == 0) {
                result.add(new ValidationResult(null, CanWizardOperationStatus
                        .ASSIGNMENT_ERROR_NO_HOH_IS_ASSIGNED_TO_CC(ctrl.getName())));

            }
        }

    }

}
