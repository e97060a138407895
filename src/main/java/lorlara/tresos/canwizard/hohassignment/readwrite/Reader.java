package lorlara.tresos.canwizard.hohassignment.readwrite;

import lorlara.tresos.canwizard.generated.operationstatus.CanWizardOperationStatus;
import lorlara.tresos.canwizard.hohassignment.backend.BackendHelper;
import lorlara.tresos.canwizard.hohassignment.backend.CanWizard;
import lorlara.tresos.canwizard.hohassignment.datamodel.Controller;
import lorlara.tresos.canwizard.hohassignment.datamodel.HOH;
import lorlara.tresos.canwizard.hohassignment.datamodel.PDU;
import lorlara.tresos.canwizard.internal.ModuleConfigHelper;
import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.guidedconfig.api.context.ECUConfigContext;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.api.util.Pair;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * A Helper class with static methods for reading used data through
 * {@link DCtxt}s and {@link APIOperationStatus}.
 */
public class Reader {

	private static final String CAN_IF_INIT_CFG = "CanIfInitCfg";
	private static final LinkedHashSet<String> STANDARD_CANID_TYPES = new LinkedHashSet<>(Arrays.asList("STANDARD_CAN", "STANDARD_FD_CAN", "STANDARD_NO_FD_CAN"));
	private static final LinkedHashSet<String> EXTENDED_CANID_TYPES = new LinkedHashSet<>(Arrays.asList("EXTENDED_CAN", "EXTENDED_FD_CAN", "EXTENDED_NO_FD_CAN"));
    private static final LinkedHashSet<String> CAN_FD_PROT_TYPES_RX = new LinkedHashSet<>(Arrays.asList("STANDARD_FD_CAN", "EXTENDED_FD_CAN"));
    private static final LinkedHashSet<String> CAN_ANY_PROT_TYPES_RX = new LinkedHashSet<>(Arrays.asList("STANDARD_CAN", "EXTENDED_CAN"));
    private static final LinkedHashSet<String> CAN_FD_PROT_TYPES_TX = CAN_FD_PROT_TYPES_RX;

	
	/**
	 * A constructor to avoid generating a default constructor (S1118 in sonarqube)
	 */
	private Reader() {

	}

	/**
	 * Reads the names of all configurations contained in the <code>CanIfCfg/CanIfInitCfg</code> list entry.
	 * 
	 * @param ecuCC the {@link ECUConfigContext}
	 * @return the names of all configurations contained in the <code>CanIfCfg/CanIfInitCfg</code>
	 * 		list entry.
	 */
	public static String[] getMultipleConfigurationNames(ECUConfigContext ecuCC) {
		List<String> multipleConfigNames = new LinkedList<>();

		ModuleConfigHelper.consumeModuleConfigOrIssueError(ecuCC, "CanIf", APIOperationStatus.getOkStatus(),
				canIfCfgAndVer -> {
					for (DCtxt initCfg : AbstractBackEndBase.getListEntries(canIfCfgAndVer.getFirst(), CAN_IF_INIT_CFG)) {
							multipleConfigNames.add(initCfg.getName());
					}
				});

		// Returns an empty array when the CanIf module configuration cannot be consumed.
		return multipleConfigNames.toArray(new String[0]);
	}

	/**
	 * Reads all {@link DCtxt}s contained in the {@link DCtxt} <code>CanIfCfg/CanIfInitCfg/CanIfInitCfg/CanIfCtrlDrvCfg/CanIfCtrlCfg</code>
	 * 
	 * @param canIfDCtxt the {@link DCtxt} of the CanIf configuration that contains the list <code>CanIfInitCfg</code>
	 * @param selectedInitCfg the {@link DCtxt} contained in the list entry <code>CanIfCfg/CanIfInitCfg/CanIfInitCfg</code>
	 * @param status the {@link APIOperationStatus} that is used to gather errors
	 *
	 * @return the read {@link List} of {@link DCtxt}s
	 */
	public static List<DCtxt> getCanIfCtrls(DCtxt canIfDCtxt, DCtxt selectedInitCfg, APIOperationStatus status) {
		List<DCtxt> canIfCtrls = new LinkedList<>();
		// With a single init configuration all controllers are read directly; with several, only
		// those reachable from the selected configuration's driver references are taken.
		if (AbstractBackEndBase.getListEntries(canIfDCtxt, CAN_IF_INIT_CFG).size() == 1) {
			canIfCtrls = canIfDCtxt.xpath.getAll("CanIfCtrlDrvCfg/*/CanIfCtrlCfg/*");
		} else {
			DCtxt refList = selectedInitCfg.xpath.get("CanIfCtrlDrvCfgRef");
			List<DCtxt> ctrlDrvCfgs = refList.ref.getRefs();
			if (ctrlDrvCfgs == null || ctrlDrvCfgs.isEmpty()) {
				// An empty list is returned alongside the error so callers can still iterate.
				status.addStatus(CanWizardOperationStatus.NO_CTRL_DRV_CFG_REF());
			} else {
				for (DCtxt ctrlDrv : ctrlDrvCfgs) {
					canIfCtrls.addAll(AbstractBackEndBase.getListEntries(ctrlDrv, "CanIfCtrlCfg"));
				}
			}
		}
		return canIfCtrls;
	}

	/**
	 * Reads the PDUs in the received {@link DCtxt}
	 * 
	 * @param pdus the {@link Collection} of {@link PDU}s that have to be set
	 * @param controllers the {@link Collection} of {@link Controller}s of the datamodel
	 * @param status the {@link APIOperationStatus} that is used to gather errors
	 * @param canWizard the {@link CanWizard} Object that contains the current datamodel
	 * @param hohs the {@link LinkedHashMap} of {@link HOH}s read so far
	 * @param initCfg the {@link DCtxt} contained in the list entry <code>CanIfCfg/CanIfInitCfg/CanIfInitCfg</code>
	 */
	public static void readPDUs(Collection<PDU> pdus, Collection<Controller> controllers, APIOperationStatus status, CanWizard canWizard, LinkedHashMap<String, HOH> hohs,
			DCtxt initCfg) {
		for (DCtxt rxPdu : AbstractBackEndBase.getListEntries(initCfg, "CanIfRxPduCfg")) {
			Reader.readPDU("Rx", rxPdu, pdus, hohs, status, canWizard, controllers);
			// Only Rx reading stops on the first error; Tx PDUs are all read even if one fails,
			// and Rx errors already present skip the Tx part entirely.
			if (!status.isOk()) {
				// if an error is found, stop parsing any further..
				return;
			}
		}
		for (DCtxt txPdu : AbstractBackEndBase.getListEntries(initCfg, "CanIfTxPduCfg")) {
			Reader.readPDU("Tx", txPdu, pdus, hohs, status, canWizard, controllers);
		}
	}

	/**
	 * Accesses the Can controller {@link DCtxt} out of {@code CanIfCtrlCfg} {@link DCtxt} if the {@link DCtxt} <code>CanIfCtrlCanCtrlRef</code> exists and not null.
	 * 
	 * @param canIfCtr the {@link DCtxt} with the name {@code CanIfCtrlCfg}
	 * @return the referenced Can controller {@link DCtxt}, or null
	 */
	public static DCtxt getCanDCtxtFromCanIfCtr(DCtxt canIfCtr) {
		 DCtxt ctrRef = canIfCtr.get("CanIfCtrlCanCtrlRef");
		 // Returns null both when the reference entry is missing and when it is unset.
		 return ctrRef!=null?ctrRef.ref.getRef():null;
	}

	/**
	 * Reads a PDU
	 * 
	 * @param dir the direction of the Pdu - Rx or Tx
	 * @param pdu the {@link DCtxt} of the Pdu (either Rx or Tx)
	 * @param pdus the {@link Collection} of {@link PDU}s that have to be set
	 * @param hohs the {@link LinkedHashMap} of the hohs read so far, keys are the paths of the {@link DCtxt}s of the hohs and the values are corresponding {@link HOH} objects
	 * @param status the {@link APIOperationStatus} that is used to gather errors
	 * @param canWizard the {@link CanWizard} Object that contains the current datamodel
	 * @param controllers the {@link Collection} of {@link Controller}s of the datamodel
	 */
	private static void readPDU(String dir, DCtxt pdu, Collection<PDU> pdus, LinkedHashMap<String, HOH> hohs, APIOperationStatus status, CanWizard canWizard, Collection<Controller> controllers) {
		int canIdType = getPduCanIdTypeEnumValue(pdu.var.getValue("CanIf" + dir + "PduCanIdType"), pdu.ctr.getName(), status);
		//determine DCtxtOfInterest and Direction and Reference
		int dirEnum = PDU.DIRECTION_RX;
		DCtxt hohRef = null;
		String canIdString = null;
		int bufferSharing = PDU.BUFFER_SHARING_ALLOWED;
		if (dir.equals("Rx")){
			hohRef = pdu.get("CanIfRxPduHrhIdRef");
			dirEnum = PDU.DIRECTION_RX;
			canIdString = "CanIfRxPduCanId";
			DCtxt hohSharingAllowed = pdu.get("CanIfHOHSharingAllowed");
			if (hohSharingAllowed != null) {
				// With no CanIfHOHSharingAllowed entry, and always for Tx, sharing stays allowed.
				bufferSharing = hohSharingAllowed.var.getBool()?PDU.BUFFER_SHARING_ALLOWED:PDU.BUFFER_SHARING_FORBIDDEN;
			}
		}
		else {
			hohRef = pdu.get("CanIfTxPduBufferRef");
			dirEnum = PDU.DIRECTION_TX;
			canIdString = "CanIfTxPduCanId";
		}

		// The long value is narrowed to int; CAN ids up to 29 bits fit.
		int pduId = (int) pdu.var.getInt(canIdString);
		HOH hoh = null;
		Controller hohCtr = null;
		Pair<Integer, Integer> rxIdRange = getRxIdRange(pdu, pduId, status);
		if (hohRef != null) {
			// Tx PDUs reference a buffer that in turn references the HTH, so one extra hop is
			// needed; Rx PDUs reference the HRH directly.
			DCtxt referencedHOH = (dirEnum == PDU.DIRECTION_TX) ? getHthOfPdu(hohRef, status) : hohRef.ref.getRef();
			if (referencedHOH != null) {
				// hohs is keyed by the path of the HOH DCtxt, so an HOH that was not read before
				// this PDU yields null and the PDU stays without HOH and controller.
				hoh = hohs.get(referencedHOH.getPath());
				if (hoh != null) {
					if (hoh.getController() != null) {
						hohCtr = hoh.getController();
						//sets the Tx canid of the hoh if all its PDUs share one canid..
						if (hoh.getDirectionType() == PDU.DIRECTION_TX) {
							updateTxHOHCanId(pduId, hoh);
						}
					}
				}
			}

		}
		// The PDU is only added to pdus when it has no controller and none can be inferred; a PDU
		// with a controller, or one auto-assigned because exactly one controller exists, is not
		// added here.
		PDU dmPDU = new PDU(pdu, null, pdu.getName(), rxIdRange.getFirst(), rxIdRange.getLast(), canIdType, getProtocolString(pdu, dirEnum),
				dirEnum, bufferSharing, hohCtr, hoh, canWizard);
		if ((dmPDU.getController() == null)) {
			if (controllers.size() == 1) {
				Controller ctr = controllers.iterator().next();
				status.addStatus(CanWizardOperationStatus.ASSIGNING_PDU_TO_CTR(pdu.getName(), ctr.getName()));
				dmPDU.setController(ctr);
			} else {
				pdus.add(dmPDU);
				status.addStatus(CanWizardOperationStatus.ASSIGN_PDU_BY_HAND(pdu.getName()));
			}
		}
	}
	
	private static String getProtocolString(DCtxt pduCtr, int dirEnum) {
	    String ret = "CAN 2.0";
	    String dir = dirEnum == PDU.DIRECTION_TX ? "Tx" : "Rx";
        String protocolEnum = pduCtr.var.getValue("CanIf" + dir + "PduCanIdType");
        Set<String> canFDEnums = dirEnum == PDU.DIRECTION_TX ? CAN_FD_PROT_TYPES_TX : CAN_FD_PROT_TYPES_RX;
        // Tx has no "any" set, so STANDARD_CAN or EXTENDED_CAN on Tx yields "CAN 2.0", while on Rx
        // they yield "CAN FD/2.0".
        Set<String> canAnyEnums = dirEnum == PDU.DIRECTION_TX ? Collections.emptySet() : CAN_ANY_PROT_TYPES_RX;
        if (canFDEnums.contains(protocolEnum)) {
            ret = "CAN FD";
        }
        else if (canAnyEnums.contains(protocolEnum)) {
            ret = "CAN FD/2.0";
        }
        else {
            ret = "CAN 2.0";
        }
	    return ret;
	}

	/**
	 * Unknown or null types are reported but still return 0, so reading continues as if the id
	 * were standard.
	 */
	private static int getPduCanIdTypeEnumValue(String canIdType, String pdu, APIOperationStatus status) {
		int ret = PDU.CAN_ID_TYPE_STANDARD;
		if (STANDARD_CANID_TYPES.contains(canIdType)) {
			ret = PDU.CAN_ID_TYPE_STANDARD;
		} else if (EXTENDED_CANID_TYPES.contains(canIdType)) {
			ret = PDU.CAN_ID_TYPE_EXTENDED;
		} else {
			status.addStatus(CanWizardOperationStatus.UNKNOWN_PDU_CANID_TYPE_ENUM(pdu));
		}
		return ret;
	}

	private static Pair<Integer,Integer> getRxIdRange(DCtxt pdu, int pduId, APIOperationStatus status) {
		DCtxt range = pdu.get("CanIfRxPduCanIdRange");
		if (range != null && range.ctr.isEnabled() ) {
			int minCanId = (int) range.var.getInt("CanIfRxPduCanIdRangeLowerCanId");
			int maxCanId = (int) range.var.getInt("CanIfRxPduCanIdRangeUpperCanId");
			// A range such as 10..5 or any negative bound is reported and then treated as absent
			// rather than stored.
			if ((minCanId >= 0) && (maxCanId >= 0) && (maxCanId >= minCanId)) {
				return new Pair<>(Integer.valueOf(minCanId), Integer.valueOf(maxCanId));
			} else {
				status.addStatus(CanWizardOperationStatus.INVALID_RANGE(range.getPath()));
			}
		}
		// Without a usable range the PDU's own CAN id is the lower bound and -1 marks "no upper
		// bound", e.g. id 0x123 gives (0x123, -1).
		return new Pair<>(Integer.valueOf(pduId), Integer.valueOf(-1));
	}

	private static DCtxt getHthOfPdu(DCtxt bufferCfgRef, APIOperationStatus status) {
		DCtxt bufferCfg = bufferCfgRef.ref.getRef();
		if(bufferCfg!=null) { // the buffer reference may be unset
			DCtxt hthRef = bufferCfg.get("CanIfBufferHthRef");
			List<DCtxt> refEntries = hthRef.ref.getEntries();
			// Several HTH references in one buffer are reported, but the first one returned by
			// getRef is still used.
			if (refEntries != null && refEntries.size() > 1) {
				status.addStatus(CanWizardOperationStatus.MULTIPLE_HTH_REFS_IN_BUFFER_CONFIG(bufferCfg.getPath()));
			}
			return hthRef.ref.getRef();
		} else {
			return null;
		}
	}
	
    private static void updateTxHOHCanId(int pduId, HOH hoh) {
        // The HOH keeps a single CAN id only while all its PDUs share one id; as soon as two ids
        // differ it falls back to -1. The PDU being read is not on the HOH yet.
        Set<Integer> canIds = BackendHelper.getCanIdsOfPdus(hoh.getPDUs());
        canIds.add(pduId);
        if (canIds.size() == 1) {
            hoh.setCanId(pduId);
        }
        else {
            hoh.setCanId(-1);
        }
    }
}
