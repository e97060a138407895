package lorlara.tresos.canwizard.hohassignment.backend;

import lorlara.tresos.canwizard.autoassignment.MaskValue;
import lorlara.tresos.canwizard.generated.operationstatus.CanWizardOperationStatus;
import lorlara.tresos.canwizard.hohassignment.datamodel.Controller;
import lorlara.tresos.canwizard.hohassignment.datamodel.DataObject;
import lorlara.tresos.canwizard.hohassignment.datamodel.HOH;
import lorlara.tresos.canwizard.hohassignment.datamodel.PDU;
import lorlara.tresos.canwizard.hohassignment.gui.GUIHelper;
import lorlara.tresos.canwizard.hwconstraints.ControllerConfig;
import lorlara.tresos.canwizard.hwconstraints.HOHGroup;
import lorlara.tresos.canwizard.hwconstraints.MCUConfig;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.api.util.Pair;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.eclipse.core.runtime.IStatus;

/**
 * Static helpers of the HOH assignment: CAN ids and filter masks of PDUs, clearing assignments and
 * the bulk changes of the table actions.
 */
public class BackendHelper {

	private BackendHelper() {
		// helper class should never be instantiated
	}

	/**
	 * @return all CAN ids of the PDUs, the ids of their ranges included
	 */
	public static Set<Integer> getCanIdsOfPdus(Collection<PDU> pdus) {
		// A CAN id used by several PDUs is counted once, and ids keep the order of first
		// appearance. No PDUs give an empty set.
		Set<Integer> canIds = new LinkedHashSet<Integer>();
		for (PDU pdu : pdus) {
			canIds.addAll(pdu.getCanIds());
		}
		return canIds;
	}

	/**
	 * @return the filter mask (first) and CAN id (last) that receive exactly the common bits of all
	 *         CAN ids of the PDUs; 29 bits wide as soon as one PDU has an extended CAN id
	 */
	public static Pair<Integer, Integer> getMinimalFilterMaskAndCanIdForPDUs(Set<PDU> pdus) {
		// A single extended PDU makes every id, standard ones included, be filtered with 29 bits.
		boolean extended = pdus.stream().anyMatch(pdu -> pdu.getCanIdType() == PDU.CAN_ID_TYPE_EXTENDED);
		MaskValue mv = MaskValue.createMaskValue(0, 0, extended ? MaskValue.MASK_BITS_EXT : MaskValue.MASK_BITS_STD,
				new LinkedHashSet<Integer>(getCanIdsOfPdus(pdus)));
		return MaskValue.getMinimalFilterMaskAndValue(mv);
	}

	/**
	 * Determines the shared filter masks already used by the HOHs with PDUs whose HOH group shares its
	 * filter mask. A mask used by several controllers or by an MCU HOH is an MCU shared mask; the
	 * other masks of a controller count against its controller config's shared masks as long as it
	 * has some left, the rest against the MCU's.
	 * 
	 * @return the shared masks per controller (first) and of the MCU (last)
	 */
	public static Pair<LinkedHashMap<Controller, LinkedHashSet<Integer>>, LinkedHashSet<Integer>> getAllocatedSharedFilterMasks(
			List<Controller> controllers, MCUConfig mcuConfig, CanWizard canWizard) {
		// Maps each mask to the controllers using it, in first-use order, so the allocation below
		// follows the order of controllers and HOHs.
		LinkedHashMap<Integer, LinkedHashSet<Controller>> maskUsers = new LinkedHashMap<Integer, LinkedHashSet<Controller>>();
		LinkedHashSet<Integer> mcuMasks = new LinkedHashSet<Integer>();
		for (Controller cc : controllers) {
			for (HOH hoh : cc.getHOHs()) {
				// HOHs without PDUs or with an invalid mask hold no mask, so they use up none.
				if (hoh.getFilterMaskConstraint() == HOHGroup.FILTER_MASK_SHARED && hoh.isFilterMaskValid() && !hoh.getPDUs().isEmpty()) {
					maskUsers.computeIfAbsent(hoh.getFilterMask(), m -> new LinkedHashSet<Controller>()).add(cc);
					if (hoh.isMCUHOH()) {
						mcuMasks.add(hoh.getFilterMask());
					}
				}
			}
		}
		LinkedHashMap<Controller, LinkedHashSet<Integer>> ccMasks = new LinkedHashMap<Controller, LinkedHashSet<Integer>>();
		for (Map.Entry<Integer, LinkedHashSet<Controller>> usage : maskUsers.entrySet()) {
			// This is the only user when the mask has one controller. With several, the mask goes
			// to the MCU below and this value is not used.
			Controller cc = usage.getValue().iterator().next();
			// The second check also catches a mask that one controller uses on both an MCU HOH and
			// one of its own HOHs.
			if (usage.getValue().size() > 1 || mcuMasks.contains(usage.getKey())) {
				mcuMasks.add(usage.getKey());
				continue;
			}
			ControllerConfig ccConfig = mcuConfig.getCcConfigByName(canWizard.getCcConfigNameForCtrlName(cc.getName()));
			// The entry is created before the limit check, so a controller whose masks all spill
			// over still appears, with an empty set.
			LinkedHashSet<Integer> masks = ccMasks.computeIfAbsent(cc, c -> new LinkedHashSet<Integer>());
			// Masks are granted in first-use order. With 2 shared masks in the config and masks A,
			// B and C on one controller, A and B stay with it and C counts against the MCU. A
			// controller without a config sends every mask to the MCU.
			if (ccConfig != null && masks.size() < ccConfig.getSharedFilterMasks()) {
				masks.add(usage.getKey());
			} else {
				mcuMasks.add(usage.getKey());
			}
		}
		return new Pair<LinkedHashMap<Controller, LinkedHashSet<Integer>>, LinkedHashSet<Integer>>(ccMasks, mcuMasks);
	}

	/**
	 * Removes the PDUs from their HOHs; a HOH left without PDUs loses its CAN id and filter mask.
	 */
	public static void clearPDUs(Collection<PDU> pdus) {
		for (PDU pdu : pdus) {
			// The HOH must be read before the PDU is unlinked from it.
			HOH hoh = pdu.getHOH();
			pdu.setHOH(null);
			// Only the removal of a HOH's last PDU clears its values; a HOH that keeps other PDUs
			// keeps its CAN id and mask.
			if (hoh != null && hoh.getPDUs().isEmpty()) {
				// -1 is what a cleared HOH holds for CAN id and filter mask.
				hoh.setCanId(-1);
				hoh.setFilterMask(-1);
			}
		}
	}

	/**
	 * Removes all PDUs from the HOH, which loses its CAN id and filter mask.
	 */
	public static void clearHOH(HOH hoh) {
		clearPDUs(hoh.getPDUs());
		// Repeated here so that a HOH that had no PDUs, which clearPDUs never reaches, is cleared
		// as well.
		hoh.setCanId(-1);
		hoh.setFilterMask(-1);
	}

	/**
	 * @return the names of the PDUs, separated by ", "
	 */
	public static String getPduListString(Collection<PDU> pdus) {
		return getNameListString(pdus);
	}

	public static boolean isHOHProcessingAnyPDU(HOH hoh, LinkedHashSet<PDU> pdus) {
		return pdus.stream().anyMatch(pdu -> hoh.isProcessing(pdu));
	}

	/**
	 * Sets the HOH sharing of the Rx PDUs; null leaves it unchanged. Tx PDUs keep "n/a", and PDUs that
	 * share their CAN id with another PDU keep sharing allowed.
	 */
	public static void bulkChangeHOHSharing(LinkedList<PDU> pdus, String hohSharing, APIOperationStatus status) {
		// Nothing is changed and nothing is reported.
		if (hohSharing == null) {
			return;
		}
		List<PDU> txPDUs = new LinkedList<PDU>();
		List<PDU> canIdSharingPDUs = new LinkedList<PDU>();
		for (PDU pdu : pdus) {
			if (pdu.getDirection() == PDU.DIRECTION_TX) {
				txPDUs.add(pdu);
			} else if (PDU.STRING_BUFFER_SHARING_FORBIDDEN.equals(hohSharing) && pdu.sharesCanID()) {
				canIdSharingPDUs.add(pdu);
			} else {
				pdu.setBufferSharing(hohSharing);
			}
		}
		// Starts OK, so a change that refused nothing reports nothing.
		APIOperationStatus bulkStatus = APIOperationStatus.getOkStatus();
		if (!txPDUs.isEmpty()) {
			bulkStatus.addStatus(CanWizardOperationStatus.HOH_SHARING_FOR_TX_PDUS_UNCHANGED(getPduListString(txPDUs)));
		}
		if (!canIdSharingPDUs.isEmpty()) {
			bulkStatus.addStatus(CanWizardOperationStatus.HOH_SHARING_FOR_CANID_SHARING_PDUS_REQUIRED(
					getPduListString(canIdSharingPDUs), PDU.STRING_BUFFER_SHARING_ALLOWED));
		}
		report(bulkStatus, status);
	}

	/**
	 * Sets the controller of the PDUs ("&lt;undefined&gt;" for none, null leaves it unchanged). PDUs on a
	 * HOH of another controller keep theirs.
	 */
	public static void bulkChangePDUCtrl(LinkedList<PDU> pdus, String controller, CanWizard canWizard, APIOperationStatus status) {
		if (controller == null) {
			return;
		}
		Controller cc = canWizard.getControllerByString(controller);
		List<PDU> refused = new LinkedList<PDU>();
		for (PDU pdu : pdus) {
			// Controllers are compared by identity. A PDU without a HOH, or on a HOH of the target
			// controller, always takes the new controller.
			if (pdu.getHOH() != null && pdu.getHOH().getController() != cc) {
				refused.add(pdu);
			} else {
				pdu.setController(cc);
			}
		}
		APIOperationStatus bulkStatus = APIOperationStatus.getOkStatus();
		if (!refused.isEmpty()) {
			bulkStatus.addStatus(CanWizardOperationStatus.COULD_NOT_SET_CC_OF_SELECTED_OBJECTS(
					getPduListString(refused), PDU.class.getSimpleName(), HOH.class.getSimpleName()));
		}
		report(bulkStatus, status);
	}

	/**
	 * Sets the controller of the HOHs ("&lt;undefined&gt;" for none, null leaves it unchanged). Only MCU
	 * HOHs can change their controller, and only while their PDUs do not belong to another one.
	 */
	public static void bulkChangeHOHCtrl(LinkedList<HOH> hohs, String controller, CanWizard canWizard, APIOperationStatus status) {
		if (controller == null) {
			return;
		}
		Controller cc = canWizard.getControllerByString(controller);
		List<HOH> ccHOHs = new LinkedList<HOH>();
		List<HOH> hohsOfOtherCCPDUs = new LinkedList<HOH>();
		for (HOH hoh : hohs) {
			if (!hoh.isMCUHOH()) {
				// A controller HOH already on the target controller is left alone and not
				// reported.
				if (hoh.getController() != cc) {
					ccHOHs.add(hoh);
				}
			} else if (!hoh.getPDUs().isEmpty() && hoh.getPDUs().iterator().next().getController() != cc) {
				hohsOfOtherCCPDUs.add(hoh);
			} else {
				hoh.setController(cc);
			}
		}
		APIOperationStatus bulkStatus = APIOperationStatus.getOkStatus();
		if (!ccHOHs.isEmpty()) {
			bulkStatus.addStatus(CanWizardOperationStatus.COULD_NOT_SET_CC_OF_SELECTED_CCHOHS(getNameListString(ccHOHs)));
		}
		if (!hohsOfOtherCCPDUs.isEmpty()) {
			bulkStatus.addStatus(CanWizardOperationStatus.COULD_NOT_SET_CC_OF_SELECTED_OBJECTS(
					getNameListString(hohsOfOtherCCPDUs), HOH.class.getSimpleName(), PDU.class.getSimpleName()));
		}
		report(bulkStatus, status);
	}

	private static String getNameListString(Collection<? extends DataObject> objects) {
		return objects.stream().map(DataObject::getName).collect(Collectors.joining(", "));
	}

	/**
	 * Adds what a bulk change reports to the caller's status and shows it to the user.
	 */
	private static void report(APIOperationStatus bulkStatus, APIOperationStatus status) {
		// The caller's status gets the outcome whatever its severity. Warnings and errors are
		// shown as errors, infos as infos, and an OK status shows nothing.
		status.addStatus(bulkStatus);
		if (bulkStatus.getSeverity() > IStatus.INFO) {
			GUIHelper.logErrorMessages(bulkStatus);
		} else if (bulkStatus.getSeverity() == IStatus.INFO) {
			GUIHelper.logInfoMessages(bulkStatus);
		}
	}
}
