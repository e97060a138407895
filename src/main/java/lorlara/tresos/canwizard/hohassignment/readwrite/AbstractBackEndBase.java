package lorlara.tresos.canwizard.hohassignment.readwrite;

import lorlara.tresos.canwizard.ConfigHandle;
import lorlara.tresos.canwizard.generated.operationstatus.CanWizardOperationStatus;
import lorlara.tresos.canwizard.hohassignment.backend.BackendHelper;
import lorlara.tresos.canwizard.hohassignment.backend.CanWizard;
import lorlara.tresos.canwizard.hohassignment.backend.ResourceManager;
import lorlara.tresos.canwizard.hohassignment.datamodel.Controller;
import lorlara.tresos.canwizard.hohassignment.datamodel.HOH;
import lorlara.tresos.canwizard.hohassignment.datamodel.PDU;
import lorlara.tresos.datamodel2.api.model.DCtxt;
import lorlara.tresos.lib2.api.log.APIOperationStatus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base for the version-specific back-ends. Subclasses supply how the CAN id and filter mask of a
 * hardware object are read and written, and must set m_ASRConstants before readConfiguration
 * returns successfully.
 */
public abstract class AbstractBackEndBase implements IBackEnd {
	protected class ASRConstants {

		public ASRConstants(int arVersionMajor, int arVersionMinor) {
			this.arVersionMajor = arVersionMajor;
			this.arVersionMinor = arVersionMinor;
		}

		protected final int arVersionMajor;
		protected final int arVersionMinor;
	}

	/**
	 * Stays null unless a subclass sets it; the final step of readConfiguration dereferences it,
	 * so a subclass that leaves it null makes a successful read throw.
	 */
	protected ASRConstants m_ASRConstants = null;

	@Override
	public ConfigHandle readConfiguration(DCtxt selectedInitCfg, Collection<PDU> pdus, Collection<Controller> controllers, Collection<HOH> unassignedMCUHOHs, ResourceManager mgr,
			APIOperationStatus status, CanWizard canWizard) {
		LinkedHashMap<String, HOH> hohs = new LinkedHashMap<>();

		// Fill maps
		LinkedHashMap<DCtxt, Controller> ccDCtxtToCCMap = new LinkedHashMap<>();

		// MISC
		boolean dontCareBit = mgr.getDontCareBitValue();
		int shiftFilterMaskStd = mgr.getShiftFilterMaskStd();
		int shiftFilterMaskExt = mgr.getShiftFilterMaskExt();

		// CanIfCtrls
		final DCtxt canIfDCtxt = selectedInitCfg.xpath.get("../..");
		List<DCtxt> ctrs = Reader.getCanIfCtrls(canIfDCtxt, selectedInitCfg, status);

		// A null or empty controller list ends the read early: nothing can be assigned without
		// controllers.
		if (ctrs == null || ctrs.isEmpty()) {
			status.addStatus(CanWizardOperationStatus.NO_CANIF_CONTROLLERS_FOUND());
			return null;
		}

		// Create dmCtrs based on the controllers found
		for (DCtxt ctr : ctrs) {
			String ctrName = ctr.getName();
			DCtxt canDCtxt = Reader.getCanDCtxtFromCanIfCtr(ctr);
			if (canDCtxt == null) {
				status.addStatus(CanWizardOperationStatus.COULD_NOT_FIND_CORRESPONDING_CAN_CTR(ctrName));
				// One controller without a matching CAN controller aborts the whole read, but
				// controllers added earlier stay in the caller's collection.
				return null;
			}

			Controller dmCtr = new Controller(ctr, canDCtxt, ctrName, canWizard);
			dmCtr.setNetworkName(ctr.getName());
			ccDCtxtToCCMap.put(ctr, dmCtr);
			controllers.add(dmCtr);
		}

		// Determine HOH configs (= wrapping list nodes around HRHs/HTHs)
		List<DCtxt> hohCfgs = getListEntries(selectedInitCfg, "CanIfInitHohCfg");

		if (hohCfgs.isEmpty()) {
			status.addStatus(CanWizardOperationStatus.NO_HOHS_FOUND());
			return null;
		}

		// Determine assigned HRHs and HTHs
		for (Controller dmCtr : controllers) {
			// With several HOH configs, use the one referenced by the controller's driver init config
			DCtxt hohCfg = null;
			// With a single HOH config every controller shares it. Only with several is the driver
			// init config reference followed, and a missing reference ends the read.
			if (hohCfgs.size() > 1)
				hohCfg = dmCtr.getCanIfDCtxt().get("../../CanIfCtrlDrvInitHohConfigRef").ref.getRef();
			else
				hohCfg = hohCfgs.get(0);

			if (hohCfg == null) {
				status.addStatus(CanWizardOperationStatus.NO_HOH_CONFIG_FOR_CC(dmCtr.getName()));
				return null;
			}
			dmCtr.setHrhCfgList(hohCfg.xpath.get("CanIfHrhCfg"));
			dmCtr.setHthCfgList(hohCfg.xpath.get("CanIfHthCfg"));
		}
		// Both readHrhs and readHths are keyed by the node path in the shared map, so RX and TX
		// HOHs of every config land in one map in reading order.
		readHrhs(status, canWizard, hohs, ccDCtxtToCCMap, hohCfgs);
		readHths(status, canWizard, hohs, ccDCtxtToCCMap, hohCfgs);

		// PDUs
		Reader.readPDUs(pdus, controllers, status, canWizard, hohs, selectedInitCfg);
		// The PDU read may report errors through status. The dependent values below need the PDUs
		// attached to each HOH, so they run only after this check.
		if (!status.isOk())
			return null;

		// This runs after the PDUs are read because the TX CAN id depends on how many distinct PDU
		// CAN ids a HOH carries.
		for (HOH hoh : hohs.values()) {
			configureDependantHOHValues(status, dontCareBit, shiftFilterMaskStd, shiftFilterMaskExt, hoh);
		}

		// Assign HOHs to HOHGroups
		HOHGroupHelper.assignHOHsToHOHGroups(controllers, mgr, status);

		// Create unassigned HOHs
		HOHGroupHelper.createUnAssignedHOHs(controllers, unassignedMCUHOHs, mgr, hohs, canWizard);
		if (!status.isOk())
			return null;

		// The returned handle carries the AUTOSAR version of the back-end that read the data, and
		// writeConfiguration later uses it to pick the back-end again.
		return new ConfigHandle(m_ASRConstants.arVersionMajor, m_ASRConstants.arVersionMinor);
	}

	@Override
	public void writeConfiguration(final Collection<Controller> controllers, Collection<PDU> pdus, ResourceManager mgr, boolean sortHTHsByCanId, APIOperationStatus status) {
		Map<DCtxt, Integer> hohToCanIdMap = new LinkedHashMap<DCtxt, Integer>();
		// Collect all HOHs that are used (objects that are not referenced by the CanIf will be deleted
		List<DCtxt> usedHOHDCtxts = new LinkedList<>();

		// Collect all PDUs of all controllers in one list (provides a unique set of PDUs)
		Set<PDU> pdusOfAllCtrs = new LinkedHashSet<>();

		Set<DCtxt> hthSet = new LinkedHashSet<>();
		Set<DCtxt> hrhSet = new LinkedHashSet<>();

		// MISC
		boolean dontCareBitValue = mgr.getDontCareBitValue();
		int shiftFilterMaskStd = mgr.getShiftFilterMaskStd();
		int shiftFilterMaskExt = mgr.getShiftFilterMaskExt();
		// Write controllers: adapt HRHs and HTHs
		for (Controller ctr : controllers) {
			// A LinkedHashSet is used for the per-controller HOHs so that writePdus sees each
			// written HOH once, in write order.
			Collection<HOH> hohs = ctr.getHOHs();
			Collection<HOH> usedHohsOfCtr = new LinkedHashSet<>();
			hthSet.add(ctr.getHthCfgList());
			hrhSet.add(ctr.getHrhCfgList());

			if (hohs != null) {
				for (HOH hoh : hohs) {
					// delete old HRH assignments and continue
					if (hoh.getPDUs().size() == 0) {
						// Remove controller -> HOH assignment and delete HOH
						if (hoh.getCanIfDCtxt() != null) {
							hoh.getCanIfDCtxt().ctr.delete();
							status.addStatus(CanWizardOperationStatus.HOH_UNASSIGNED_DELETING(hoh.getName()));
						}
						if (hoh.getCanDCtxt() != null)
							hoh.getCanDCtxt().ctr.delete();
						continue;
					}
					// write
					if (hoh.getCanIfDCtxt() == null || Writer.directionChanged(hoh))
						writeHoh(hoh, ctr, status);
					else
						writeHohProps(hoh, ctr, status);
					usedHOHDCtxts.add(hoh.getCanIfDCtxt());
					usedHohsOfCtr.add(hoh);

					// Remember the can id so that sortByCanIds in hth sorting works
					// correctly
					if (hoh.getDirectionType() == PDU.DIRECTION_TX) {
						// Lowest can id of the PDUs of the TX HOH
						int lowestCanId = hoh.getLowestCanIdOfPdu();
						// The key is the Can node, which writeHoh/writeHohProps may have just set,
						// so this must come after the write.
						hohToCanIdMap.put(hoh.getCanDCtxt(), lowestCanId);
					}
				}
			}
			// Filter masks are written per controller after its HOHs, because the HOH Can nodes
			// must already exist for the mask references.
			writeFilterMasks(ctr, dontCareBitValue, shiftFilterMaskStd, shiftFilterMaskExt, status);

			Writer.writePdus(ctr.getPDUs(), usedHohsOfCtr, status);
			pdusOfAllCtrs.addAll(ctr.getPDUs());
		}

		List<DCtxt> hrhList = new ArrayList<>(hrhSet);
		List<DCtxt> hthList = new ArrayList<>(hthSet);
		// Deletion needs the complete used list across all controllers, so it runs only after the
		// loop.
		Writer.deleteDanglingHOHs(hrhList, hthList, usedHOHDCtxts, status);

		Writer.writeCanObjectIds(hrhList, hthList, hohToCanIdMap, controllers, sortHTHsByCanId);

		// Write PDUs
		Writer.writePdus(pdus, /* all */null, status);

		// Write buffer cfgs
		Writer.writeBufferCfgs(pdusOfAllCtrs);
	}

	private void writeFilterMasks(Controller ctr, boolean dontCareBitValue, int shiftFilterMaskStd, int shiftFilterMaskExt, APIOperationStatus status) {
		// Track filter mask usage
		Set<DCtxt> usedFilterMasks = new LinkedHashSet<>();
		List<DCtxt> existingFilterMasks = getListEntries(ctr.getCanDCtxt(), "CanFilterMask");

		// Determine filter masks of the controller by looking at the CAN filter mask value and fill map
		Map<Integer, DCtxt> allFilterMasks = getFilterMaskValueToDctxtMap(existingFilterMasks);

		Collection<HOH> hohs = ctr.getHOHs();
		if (hohs != null) {
			for (HOH hoh : hohs) {
				// skip HOHs without PDUs
				if (hoh.getPDUs().size() == 0) {
					continue;
				}
				boolean isFilterMaskRefOptional = isFilterMaskConfiguredViaOptionalRef(hoh);
				int filterMaskValueCanonical = FilterMaskHelper.getCorrectedCanonicalFilterMask(hoh, isFilterMaskRefOptional);

				int filterMaskValueMCAL = filterMaskValueCanonical;
				// Only RX masks are converted to the MCAL format. For TX the
				// canonical value is passed on unchanged.
				if (hoh.getDirectionType() == PDU.DIRECTION_RX)
					filterMaskValueMCAL = FilterMaskHelper.convertFilterMaskCanonicalToMCAL(dontCareBitValue, filterMaskValueCanonical, hoh.getCanIdType(), shiftFilterMaskStd,
							shiftFilterMaskExt);

				writeHOHFilterMask(ctr, status, allFilterMasks, usedFilterMasks, hoh, isFilterMaskRefOptional, filterMaskValueMCAL, filterMaskValueCanonical);
			}
		}

		// delete unused filter masks
		removeUnusedFilterMasks(existingFilterMasks, usedFilterMasks);
	}

	private Map<Integer, DCtxt> getFilterMaskValueToDctxtMap(List<DCtxt> existingFilterMasks) {
		Map<Integer, DCtxt> allFilterMasks = new LinkedHashMap<>();
		for (DCtxt filterMask : existingFilterMasks) {
			try {
				// Broken/incompatible filter mask might exist -> continue on error
				Integer val = new Integer(filterMask.var.getString("CanFilterMaskValue"));
				// When two masks have the same value the later one wins, and the earlier one is
				// then deleted as unused unless it is referenced elsewhere.
				allFilterMasks.put(val, filterMask);
			} catch (NumberFormatException e) {

			}
		}
		return allFilterMasks;
	}

	private void removeUnusedFilterMasks(List<DCtxt> existingFilterMasks, Set<DCtxt> usedFilterMasks) {
		if (existingFilterMasks != null) {
			for (DCtxt fm : existingFilterMasks) {
				if (!usedFilterMasks.contains(fm)) {
					fm.ctr.delete();
				}
			}
		}
	}

	private boolean isFilterMaskConfiguredViaOptionalRef(HOH hoh) {
		boolean isFilterMaskRefOptional = false;
		// Side effect: when the reference is a list it is emptied here, so the caller has to write
		// it again.
		DCtxt filterMaskRef = hoh.getCanDCtxt().get("CanFilterMaskRef");
		if (filterMaskRef != null) {
			isFilterMaskRefOptional = filterMaskRef.attr.getBool("OPTIONAL", false);
			if (filterMaskRef.ctr.isLst()) {
				isFilterMaskRefOptional = true;
				filterMaskRef.ctr.deleteAll();
			}
		}
		return isFilterMaskRefOptional;
	}

	private void configureDependantHOHValues(APIOperationStatus status, boolean dontCareBit, int shiftFilterMaskStd, int shiftFilterMaskExt, HOH hoh) {
		// Read filter mask
		readFilterMask(hoh, dontCareBit, shiftFilterMaskStd, shiftFilterMaskExt, status);

		// Determine can id (-1 for TX HOHs with several PDU can ids)
		Integer canId = readHOHCanIdValue(hoh.getCanDCtxt());
		// Without a stored CAN id the HOH keeps the one its PDUs gave. A TX HOH whose PDUs carry
		// more than one distinct CAN id gets -1, meaning it has no single id.
		if (hoh.getDirectionType() == PDU.DIRECTION_TX) {
			if (BackendHelper.getCanIdsOfPdus(hoh.getPDUs()).size() > 1)
				canId = -1;
		}
		hoh.setCanId(canId != null ? canId : hoh.getCanId());
		FilterMaskHelper.adaptFilterMask(hoh);
	}

	private void readFilterMask(HOH dmHOH, boolean dontCareBitValue, int shiftFilterMaskStd, int shiftFilterMaskExt, APIOperationStatus status) {
		// filter mask : stored in MCAL format, save as GUI/Canonical
		Integer maskValMCAL = readHOHFilterMask(dmHOH, status);
		// When no mask is stored, the HOH keeps whatever filter mask it already had.
		if (maskValMCAL != null) {
			int maskValCanonical = FilterMaskHelper.convertFilterMaskMCALToCanonical(dontCareBitValue, maskValMCAL, dmHOH.getCanIdType(), shiftFilterMaskStd, shiftFilterMaskExt);
			dmHOH.setFilterMask(maskValCanonical);
		}
	}

	private void readHths(APIOperationStatus status, CanWizard canWizard, LinkedHashMap<String, HOH> hohs, LinkedHashMap<DCtxt, Controller> ccDCtxtToCCMap, List<DCtxt> hohCfgs) {
		readHohs(status, canWizard, hohs, ccDCtxtToCCMap, hohCfgs, "CanIfHthCfg", "CanIfHthCanCtrlIdRef", false);
	}

	private void readHrhs(APIOperationStatus status, CanWizard canWizard, LinkedHashMap<String, HOH> hohs, LinkedHashMap<DCtxt, Controller> ccDCtxtToCCMap, List<DCtxt> hohCfgs) {
		readHohs(status, canWizard, hohs, ccDCtxtToCCMap, hohCfgs, "CanIfHrhCfg", "CanIfHrhCanCtrlIdRef", true);
	}

	private void readHohs(APIOperationStatus status, CanWizard canWizard, LinkedHashMap<String, HOH> hohs, LinkedHashMap<DCtxt, Controller> ccDCtxtToCCMap, List<DCtxt> hohCfgs,
			String hohCfgListName, String canCCRefName, boolean isRx) {
		for (DCtxt hohCfg : hohCfgs) {
			List<DCtxt> hrhCfgs = getListEntries(hohCfg, hohCfgListName);
			for (DCtxt hrhCfg : hrhCfgs) {
				// Determine referenced CC
				DCtxt ctrRef = hrhCfg.get(canCCRefName);
				if (ctrRef != null) {
					DCtxt referencedCtr = ctrRef.ref.getRef();
					// A reference to a controller outside the selected set is reported and
					// skipped, not treated as fatal.
					if (!ccDCtxtToCCMap.containsKey(referencedCtr)) {
						status.addStatus(CanWizardOperationStatus.HOH_UNASSIGNED());
						continue;
					}
					Controller dmCtr = ccDCtxtToCCMap.get(referencedCtr);
					readHoh(isRx, dmCtr, hrhCfg, hohs, status, canWizard);
				}
			}
		}
	}

	private void readHoh(boolean isHrh, Controller dmCtr, DCtxt hohCfg, LinkedHashMap<String, HOH> hohs, APIOperationStatus status, CanWizard canWizard) {
		String ccRefPropName = isHrh ? "CanIfHrhIdSymRef" : "CanIfHthIdSymRef";
		// The direction is coded as 0 for RX (HRH) and 1 for TX (HTH) throughout this class.
		int directionType = isHrh ? 0 : 1;
		DCtxt ccRef = hohCfg.get(ccRefPropName);
		if (ccRef != null) {
			DCtxt referencedCtr = ccRef.ref.getRef();
			if (referencedCtr != null) {
				Integer canId = readHOHCanIdValue(referencedCtr);
				HOH dmHOH = new HOH(hohCfg, referencedCtr, hohCfg.ctr.getName(), directionType, canId != null ? canId : 0, dmCtr, canWizard);
				// The key is the CanIf node path, so it is unique across configs even when the
				// same name appears in different configs.
				hohs.put(hohCfg.getPath(), dmHOH);
			} else
				status.addStatus(CanWizardOperationStatus.HOH_NOT_ASSIGNED_TO_CTR(hohCfg.ctr.getName()));
		} else
			status.addStatus(CanWizardOperationStatus.HOH_NOT_ASSIGNED_TO_CTR(hohCfg.ctr.getName()));
	}

	private void writeHoh(HOH hoh, Controller ctr, APIOperationStatus status) {
		// Get or create the HOH in the list of its direction
		DCtxt hohList = ctr.getHrhCfgList();
		DCtxt hohListOtherDir = ctr.getHthCfgList();
		if (hoh.getDirectionType() == PDU.DIRECTION_TX) {
			hohList = ctr.getHthCfgList();
			hohListOtherDir = ctr.getHrhCfgList();
		}
		DCtxt hohDCtxt = hohList.ctr.get(hoh.getName());
		if (hohDCtxt == null) {
			// Check if DCtxt exists in the container holding the
			// hohs of the other direction
			DCtxt hohDCtxtOtherDir = hohListOtherDir.ctr.get(hoh.getName());
			if (hohDCtxtOtherDir != null) {
				hohDCtxtOtherDir.ctr.delete();
			}
			hohDCtxt = hohList.ctr.addCtr(hoh.getName());
		}

		if (hohDCtxt == null) {
			status.addStatus(CanWizardOperationStatus.COULD_NOT_WRITE_HOH_TO_CONFIG(hoh.getName()));
			return;
		}
		hoh.setCanIfDCtxt(hohDCtxt);

		writeHohProps(hoh, ctr, status);
	}

	private void writeHohProps(HOH hoh, Controller ctr, APIOperationStatus status) {
		// HOH props
		int dirType = hoh.getDirectionType();
		String controllerRefParam = dirType == PDU.DIRECTION_RX ? "CanIfHrhCanCtrlIdRef" : "CanIfHthCanCtrlIdRef";
		String canHOHRefParam = dirType == PDU.DIRECTION_RX ? "CanIfHrhIdSymRef" : "CanIfHthIdSymRef";
		DCtxt hohDCtxt = hoh.getCanIfDCtxt();
		DCtxt ctrRef = hohDCtxt.ref.get(controllerRefParam);
		DCtxt canRef = hohDCtxt.ref.get(canHOHRefParam);
		// This is computed before the rename below. Afterwards the comparison would always be
		// equal, and the Can object would never be renamed.
		boolean hohNameChanged = !hohDCtxt.ctr.getName().equals(hoh.getName());

		// write name
		hohDCtxt.ctr.setName(hoh.getName());

		if (ctrRef != null) {
			ctrRef.ref.setRef(ctr.getCanIfDCtxt());
		}

		// HOH can HW objects
		if (canRef != null) {
			DCtxt canHOH = canRef.ref.getRef();

			if (canHOH == null)
				canHOH = Writer.getOrCreateCanHWObject(hoh, ctr);
			else if (hohNameChanged)
				canHOH.ctr.setName(hoh.getName());

			if (canHOH != null) {

				hoh.setCanDCtxt(canHOH);
				canRef.ref.setRef(canHOH);

				// Object type from the HOH direction
				String canObjectType = "RECEIVE";
				if (hoh.getDirectionType() == PDU.DIRECTION_TX) {
					canObjectType = "TRANSMIT";
				}

				canHOH.var.setString("CanObjectType", canObjectType);

				// Set controller back reference
				if (ctr.getCanDCtxt() != null)
					canHOH.ref.setRef("CanControllerRef", ctr.getCanDCtxt());

				// Write can id type, can id and can Hardware Handle type
				Writer.writeCanIdType(hoh, canHOH);
				writeCanId(hoh, canHOH);
				Writer.writeCanHandleType(hoh, canHOH);

			} else {
				status.addStatus(CanWizardOperationStatus.COULD_NOT_WRITE_HOH_TO_CONFIG(hoh.getName()));
			}
		}
		if (dirType == PDU.DIRECTION_RX) {
			// Software filter is only off for a single PDU whose can ids are all processed by the hardware
			if (BackendHelper.getCanIdsOfPdus(hoh.getPDUs()).size() != hoh.getNumberOfProcessedCANIds() || hoh.getPDUs().size() != 1) {
				hohDCtxt.var.setBool("CanIfHrhSoftwareFilter", true);
			} else
				hohDCtxt.var.setBool("CanIfHrhSoftwareFilter", false);
		}
	}

	private void writeCanId(HOH hoh, DCtxt canHOH) {
		// TX can ID: the PDUs' can id, 0 if they have several
		int canId = hoh.getCanId();
		if (hoh.getDirectionType() == PDU.DIRECTION_TX) {
			Set<Integer> canIds = BackendHelper.getCanIdsOfPdus(hoh.getPDUs());
			// Several distinct ids are written as 0. A TX HOH is written only when it has PDUs, so
			// the iterator has at least one id.
			canId = (canIds.size() > 1 ? 0 : canIds.iterator().next());
		}
		writeHOHCanIdValue(hoh, canHOH, canId);
	}

	// hook for ASR versions specific write methods
	protected abstract void writeHOHCanIdValue(HOH hoh, DCtxt canHoh, int canId);

	// hook for ASR versions specific read methods
	protected abstract Integer readHOHCanIdValue(DCtxt canHoh);

	protected abstract void writeHOHFilterMask(Controller ctr, APIOperationStatus status, Map<Integer, DCtxt> allFilterMasks, Set<DCtxt> usedFilterMasks, HOH hoh,
			boolean isFilterMaskRefOptional, int filterMaskValueMCAL, int filterMaskValueCanonical);

	protected abstract Integer readHOHFilterMask(HOH dmHOH, APIOperationStatus status);

	/**
	 * Never returns null; a missing list becomes an immutable empty list.
	 */
	public static List<DCtxt> getListEntries(DCtxt parentCtr, String listName) {
		List<DCtxt> ret = parentCtr.ctr.getEntries(listName);
		return ret != null ? ret : Collections.<DCtxt> emptyList();
	}

}
