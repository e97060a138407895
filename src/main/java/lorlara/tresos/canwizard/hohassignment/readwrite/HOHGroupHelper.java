package lorlara.tresos.canwizard.hohassignment.readwrite;

import lorlara.tresos.canwizard.generated.operationstatus.CanWizardOperationStatus;
import lorlara.tresos.canwizard.hohassignment.backend.CanWizard;
import lorlara.tresos.canwizard.hohassignment.backend.ResourceManager;
import lorlara.tresos.canwizard.hohassignment.datamodel.Controller;
import lorlara.tresos.canwizard.hohassignment.datamodel.HOH;
import lorlara.tresos.canwizard.hohassignment.datamodel.PDU;
import lorlara.tresos.canwizard.hwconstraints.HOHGroup;
import lorlara.tresos.lib2.api.log.APIOperationStatus;
import lorlara.tresos.lib2.api.util.Pair;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;

public class HOHGroupHelper {
	
	private HOHGroupHelper() {
		// helper class should never be instanciated
	}
	
	/**
	 * The call order sets priority. Masks shared across controllers are checked out first, then
	 * masks shared within one controller, then own masks, then Full RX, then TX. Earlier lists get
	 * first pick of the limited HOH groups.
	 */
	public static void assignHOHsToHOHGroups(final Collection<Controller> controllers, final ResourceManager mgr, final APIOperationStatus status) {
		/*
		 * Determine for each Filter Mask, how many CCs refer to this Filter Mask
		 */
		final LinkedHashMap<Integer, LinkedHashSet<Controller>> filterMaskToCCMap = new LinkedHashMap<Integer, LinkedHashSet<Controller>>();
		/*
		 * Usage count of each Filter Mask within each CC, keyed by the pair of Filter Mask value and CC instance
		 */
		final LinkedHashMap<Pair<Integer, Controller>, Integer> filterMaskCCToUsageMap = new LinkedHashMap<Pair<Integer, Controller>, Integer>();
		// Both maps must be filled before grouping. groupHOHsByFMreqs only reads them and reports
		// an error when a mask/controller pair is missing.
		getSharedFMs(controllers, filterMaskToCCMap, filterMaskCCToUsageMap);

		/*
		 * HOHs are assigned with the following priorities 
		 * - first: HOHs with Filter Mask shared among several CCs
		 * - second: HOHs with Filter Mask shared within a CC
		 * Within these lists the HOHs are sorted by the usage count of their Filter Mask within the CC
		 */
		final LinkedHashMap<Controller, LinkedList<HOH>> rxBasicSharedFilterMCUHOHList = new LinkedHashMap<Controller, LinkedList<HOH>>();
		final LinkedHashMap<Controller, LinkedList<HOH>> rxBasicSharedFilterCCHOHList = new LinkedHashMap<Controller, LinkedList<HOH>>();
		final LinkedHashMap<Controller, LinkedList<HOH>> rxBasicOwnFilterHOHList = new LinkedHashMap<Controller, LinkedList<HOH>>();
		final LinkedHashMap<Controller, LinkedList<HOH>> rxFullHOHList = new LinkedHashMap<Controller, LinkedList<HOH>>();
		final LinkedHashMap<Controller, LinkedList<HOH>> txHOHList = new LinkedHashMap<Controller, LinkedList<HOH>>();
		
		groupHOHsByFMreqs(controllers, status, filterMaskToCCMap, filterMaskCCToUsageMap, rxBasicSharedFilterMCUHOHList, rxBasicSharedFilterCCHOHList, rxBasicOwnFilterHOHList, rxFullHOHList, txHOHList);
		
		/* sort lists of Rx Basic with shared Filters to optimize HOH to HOHGroup Assignment*/
		sortHOHListsAccordingToFMRefCount(rxBasicSharedFilterMCUHOHList, filterMaskCCToUsageMap);
		// The own-filter, Full and TX lists keep their insertion order. Only the shared lists are
		// sorted.
		sortHOHListsAccordingToFMRefCount(rxBasicSharedFilterCCHOHList, filterMaskCCToUsageMap);
		
		/* do actual HOH to HOH Group assignment */
		assignHOHsToHOHGroups(rxBasicSharedFilterMCUHOHList, mgr, PDU.DIRECTION_RX, HOHGroup.FILTER_MASK_SHARED, true, status);
		assignHOHsToHOHGroups(rxBasicSharedFilterCCHOHList, mgr, PDU.DIRECTION_RX, HOHGroup.FILTER_MASK_SHARED, false, status);
		assignHOHsToHOHGroups(rxBasicOwnFilterHOHList, mgr, PDU.DIRECTION_RX, HOHGroup.FILTER_MASK_OWN, false, status);
		assignHOHsToHOHGroups(rxFullHOHList, mgr, PDU.DIRECTION_RX, HOHGroup.FILTER_MASK_NONE, false, status);
		assignHOHsToHOHGroups(txHOHList, mgr, PDU.DIRECTION_TX, HOHGroup.FILTER_MASK_NONE, false, status);
	}
	
	private static void groupHOHsByFMreqs(final Collection<Controller> controllers, final APIOperationStatus status,
			final LinkedHashMap<Integer, LinkedHashSet<Controller>> filterMaskToCCMap,
			final LinkedHashMap<Pair<Integer, Controller>, Integer> filterMaskCCToUsageMap,
			final LinkedHashMap<Controller, LinkedList<HOH>> rxBasicSharedFilterMCUHOHList,
			final LinkedHashMap<Controller, LinkedList<HOH>> rxBasicSharedFilterCCHOHList,
			final LinkedHashMap<Controller, LinkedList<HOH>> rxBasicOwnFilterHOHList,
			final LinkedHashMap<Controller, LinkedList<HOH>> rxFullHOHList,
			final LinkedHashMap<Controller, LinkedList<HOH>> txHOHList) {
		
		for (final Controller cc : controllers) {
			final Collection<HOH> hohs = cc.getHOHs();
			
			for (final HOH hoh : hohs) {
				LinkedHashMap<Controller, LinkedList<HOH>> currHOHMap = null;
				
				/* check for FullTx */
				if (hoh.getDirectionType() == PDU.DIRECTION_TX)
					currHOHMap = txHOHList;
				/* check for FullRx */
				else if (!hoh.isFilterMaskValid())
					currHOHMap = rxFullHOHList;
				else {
					final Integer filterMask = new Integer(hoh.getFilterMask());
					/* check how often, this FM is used in all CCs */
					int filterMaskUsedInCCs = 0;
					/* check how often, this FM is used in the current CC */
					int filterMaskUsedInCurrentCC = 0;
					if (filterMaskToCCMap.containsKey(filterMask))
						filterMaskUsedInCCs = filterMaskToCCMap.get(filterMask).size();
					
					final Pair<Integer, Controller> filterUsageKey = new Pair<Integer, Controller>(filterMask, cc);
					if (filterMaskCCToUsageMap.containsKey(filterUsageKey))
						filterMaskUsedInCurrentCC = filterMaskCCToUsageMap.get(filterUsageKey).intValue();
					else
						/* should not happen */
						status.addStatus(CanWizardOperationStatus.HOH_TO_GROUP_ASSIGNMENT_ERROR());
					
					/* check if FM is used in multiple CCs */
					if (filterMaskUsedInCCs > 1)
						currHOHMap = rxBasicSharedFilterMCUHOHList;
					/* check if current CC uses this FM more than once */
					else if (filterMaskUsedInCurrentCC > 1)
						currHOHMap = rxBasicSharedFilterCCHOHList;
					else
						currHOHMap = rxBasicOwnFilterHOHList;
				}
				
				if (currHOHMap != null) {
					LinkedList<HOH> hohAddList = null;
					
					if (currHOHMap.containsKey(cc))
						hohAddList = currHOHMap.get(cc);
					else {
						hohAddList = new LinkedList<HOH>();
						currHOHMap.put(cc, hohAddList);
					}
					hohAddList.add(hoh);
				} else
					// should not happen
					status.addStatus(CanWizardOperationStatus.HOH_TO_GROUP_ASSIGNMENT_ERROR());
			}
		}
	}
	
	/**
	 * Only HOHs with a valid filter mask are counted. Full RX and TX masks never count as shared.
	 */
	private static void getSharedFMs(final Collection<Controller> controllers, 
			final LinkedHashMap<Integer, LinkedHashSet<Controller>> filterMaskToCCMap,
			final LinkedHashMap<Pair<Integer, Controller>, Integer> filterMaskCCToUsageMap) {
		/* collect the usage of each Filter Mask among all CCs and within each CC */
		for (final Controller cc : controllers) {
			final Collection<HOH> hohs = cc.getHOHs();
			
			for (final HOH hoh : hohs) {
				/*
				 * Determination of shared Filter Mask only makes sense, if 
				 * the Filter Mask is physically valid in the considered HOH
				 */
				if(hoh.isFilterMaskValid()) {
					Integer fm = new Integer(hoh.getFilterMask());
					LinkedHashSet<Controller> ccSet = null;
					
					/* See if we already know this Filter Mask Value */
					if (filterMaskToCCMap.containsKey(fm))
						ccSet = filterMaskToCCMap.get(fm);
					else {
						ccSet = new LinkedHashSet<Controller>();
						filterMaskToCCMap.put(fm, ccSet);
					}
					
					// This is a set, so a controller counts once per mask however many of its HOHs
					// use it.
					ccSet.add(cc);
					
					/* Check how often this Filter Mask is used within the current CC */
					final Pair<Integer, Controller> fmCCPair = new Pair<Integer, Controller>(fm, cc);
					if (filterMaskCCToUsageMap.containsKey(fmCCPair)) {
						Integer oldUsage = filterMaskCCToUsageMap.get(fmCCPair);
						filterMaskCCToUsageMap.put(fmCCPair, new Integer(oldUsage.intValue() + 1));
					}
					else
						filterMaskCCToUsageMap.put(fmCCPair, new Integer(1));
				}
			}
		}
	}

	/**
	 * This is a descending sort by how often the mask is used within the same controller, so
	 * groups for heavily shared masks are requested first. Collections.sort is stable, so equal
	 * counts keep their insertion order. A missing count is treated as 0.
	 */
	private static void sortHOHListsAccordingToFMRefCount(final LinkedHashMap<Controller, LinkedList<HOH>> hohLists, final LinkedHashMap<Pair<Integer, Controller>, Integer> filterMaskCCToUsageMap) {
		for (final Controller cc : hohLists.keySet()) {
			final LinkedList<HOH> listToSort = hohLists.get(cc);
			/* sort descending according to usage of a Filter Mask */
			Collections.sort(listToSort, new Comparator<HOH>() {
				@Override
				public int compare(HOH o1, HOH o2) {
					final Integer fmUsageCountHOH1 = filterMaskCCToUsageMap.get(new Pair<Integer, Controller>(o1.getFilterMask(), cc));
					final Integer fmUsageCountHOH2 = filterMaskCCToUsageMap.get(new Pair<Integer, Controller>(o2.getFilterMask(), cc));
					
					int count1 = (fmUsageCountHOH1 != null) ? fmUsageCountHOH1.intValue() : 0;
					int count2 = (fmUsageCountHOH2 != null) ? fmUsageCountHOH2.intValue() : 0;
					
					// Counts are non-negative usage totals, so the subtraction cannot overflow.
					return count2 - count1;
				}
			});
		}
	}
	
	/**
	 * This creates placeholder HOHs, each with filter mask -1, for every HOH group slot still
	 * free. MCU-wide slots are handled first. They are bound to the controller only when exactly
	 * one exists; otherwise they are also collected in unassignedMCUHOHs. Each new name is added
	 * to allocatedNames at once, so the next call cannot reuse it.
	 */
	public static void createUnAssignedHOHs(final Collection<Controller> controllers, final Collection<HOH> unassignedMCUHOHs, final ResourceManager mgr, final LinkedHashMap<String, HOH> hohs, final CanWizard canWizard) {
		final LinkedHashMap<HOHGroup, Integer> freeHOHsMCU = mgr.getFreeHOHsForMCU();
		final LinkedHashSet<String> allocatedNames = new LinkedHashSet<String>();
		
		for (final HOH hoh : hohs.values())
			allocatedNames.add(hoh.getName());
		
		final Controller singleCC = (controllers.size() == 1) ? controllers.iterator().next() : null; 
		
		for (HOHGroup grp : freeHOHsMCU.keySet()) {
			int availHOHs = freeHOHsMCU.get(grp).intValue();
			for (int i = 0; i < availHOHs; i++) {
				final HOH hoh = new HOH(null, null, getNextFreeHOHGroupName(allocatedNames, grp.getName(), null), grp.getDirection(), -1, singleCC, canWizard);
				hoh.setHOHGroup(grp);
				allocatedNames.add(hoh.getName());
				if (singleCC == null)
					unassignedMCUHOHs.add(hoh);
			}
		}
		
		for (final Controller cc : controllers) {
			final LinkedHashMap<HOHGroup, Integer> freeHOHs = mgr.getFreeHOHsForCC(cc);
			for (final HOHGroup grp : freeHOHs.keySet()) {
				final int availHOHs = freeHOHs.get(grp).intValue();
				for (int i = 0; i < availHOHs; i++) {
					final HOH hoh = new HOH(null, null, getNextFreeHOHGroupName(allocatedNames, grp.getName(), cc), grp.getDirection(), -1, cc, canWizard);
					hoh.setHOHGroup(grp);
					allocatedNames.add(hoh.getName());
				}
			}
		}
	}
	
	/**
	 * This returns the lowest free index, e.g. prefix "G" and controller "C0" give "G_0_C0", then
	 * "G_1_C0". The loop ends because each call adds at most one name.
	 */
	private static String getNextFreeHOHGroupName(final LinkedHashSet<String> allocatedNames, final String hohPrefix, final Controller cc) {
		final String ccSufffix = (cc != null) ? ("_" + cc.getName()) : "";
		int i = 0;
		while(true) {
			final String name = hohPrefix + "_" + i + ccSufffix;
			if (!isContainedInNameList(name, allocatedNames)) return name;
			i++;
		}
	}
	
	private static boolean isContainedInNameList(final String name, final LinkedHashSet<String> allocatedNames) {
		for (final String allocatedName : allocatedNames) {
			if (allocatedName.equals(name)) return true;
		}
		return false;
	}
	
	/**
	 * direction is 0 for RX and 1 for TX. filterMaskMode is 0 for own, 1 for shared and 2 for
	 * full. shareFilterOverMCU matters only in mode 1.
	 */
	private static void assignHOHsToHOHGroups(final LinkedHashMap<Controller, LinkedList<HOH>> hohs, final ResourceManager mgr, final int direction, final int filterMaskMode, final boolean shareFilterOverMCU, final APIOperationStatus status) {
		for (final Controller cc : hohs.keySet()) {
			final LinkedList<HOH> hohList = hohs.get(cc);
			
			for (final HOH hoh : hohList) {
				HOHGroup hohGrp = null;
				
				/* checkout of HOH groups of direction TX */
				if (direction == PDU.DIRECTION_TX)
					hohGrp = mgr.checkoutTxHOHGroup(cc);
				/* checkout of Filter Mask agnostic RX HOHGroups */
				else if (filterMaskMode == HOHGroup.FILTER_MASK_NONE) 
					hohGrp = mgr.checkoutRxFullHOHGroup(cc);
				/* checkout of RX HOHGroups with own Filter Mask */
				else if (filterMaskMode == HOHGroup.FILTER_MASK_OWN) 
					hohGrp = mgr.checkoutRxBasicHOHGroupOwnFilter(new Integer(hoh.getFilterMask()), cc);
				/* checkout of RX HOHGroups with shared Filter Mask, falling back to own Filter Mask */
				else {
					if (shareFilterOverMCU)
						hohGrp = mgr.checkoutRxBasicHOHGroupSharedMCUFilter(new Integer(hoh.getFilterMask()), cc);
					else
						hohGrp = mgr.checkoutRxBasicHOHGroupSharedCCFilter(new Integer(hoh.getFilterMask()), cc);
					// When no group with a shared mask is available, the HOH still gets a group of
					// its own instead of failing.
					if (hohGrp == null)
						hohGrp = mgr.checkoutRxBasicHOHGroupOwnFilter(new Integer(hoh.getFilterMask()), cc);
				}
				
				if (hohGrp != null)
					hoh.setHOHGroup(hohGrp);
				else {
					// A HOH without a group releases its PDUs and disposes of its memento.
					// Processing continues with the remaining HOHs.
					status.addStatus(CanWizardOperationStatus.ASSIGNMENT_ERROR_NOT_ENOUGH_RESSOURCES(hoh.getName()));
					// unassign all PDUs if a HOH could not be accomodated with
					// hoh group instances
					for (PDU pdu : hoh.getPDUs())
						pdu.setHOH(null);
					
					hoh.disposeMemento();
				}
			}
		}
	}
}
