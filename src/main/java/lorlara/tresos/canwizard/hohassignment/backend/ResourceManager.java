/*
 * Hands out HOH groups from the MCU configuration and its controller configurations, one handle
 * per request, and counts how many handles each group has given out. The constructor first sorts
 * each configuration's groups into buckets by direction and filter mask kind. It then builds
 * ordered search lists of those buckets for each kind of request. Each checkout method searches
 * the controller's configuration first, charging the handle to that controller, and falls back to
 * the MCU's own groups, which are counted once for everyone. Shared filter masks are tracked per
 * controller and for the MCU, so that a basic RX request only takes a shared group while a mask
 * slot is free or its mask is already held. Counts only ever grow; the free-count queries report
 * what is left.
 */
package lorlara.tresos.canwizard.hohassignment.backend;

import lorlara.tresos.canwizard.hohassignment.datamodel.Controller;
import lorlara.tresos.canwizard.hohassignment.datamodel.PDU;
import lorlara.tresos.canwizard.hwconstraints.ControllerConfig;
import lorlara.tresos.canwizard.hwconstraints.HOHGroup;
import lorlara.tresos.canwizard.hwconstraints.MCUConfig;
import lorlara.tresos.lib2.api.util.Pair;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ResourceManager {
	/**
	 * Keyed by the ControllerConfig name, not by controller; controllers that share a
	 * configuration use the same buckets, but their usage is counted separately.
	 */
	private LinkedHashMap<String, HOHGroups> m_ccHOHGroups;
	private HOHGroups m_mcuHOHGroups;
	
	/**
	 * The inner lists are the same LinkedList objects held in m_ccHOHGroups, added by reference,
	 * so each group appears once however many search orders include its bucket.
	 */
	private LinkedHashMap<String, HOHCheckoutGroups> m_ccCheckoutGroups;
	private HOHCheckoutGroups m_mcuCheckoutGroups;

	
	/**
	 * Filter mask values already placed in a controller's shared filter slots; the set size is the
	 * number of slots in use.
	 */
	private LinkedHashMap<Controller, LinkedHashSet<Integer>> m_usedCCFilterMasks;
	/**
	 * Filter mask values holding the MCU's shared filter slots, counted across all controllers.
	 */
	private LinkedHashSet<Integer> m_usedMCUFilterMasks;
	
	
	private MCUConfig m_mcuConfig;
	/**
	 * Handles given out per group and controller; a missing key means zero. Lookups build a new
	 * Pair each time, so they depend on Pair's equality.
	 */
	private LinkedHashMap<Pair<HOHGroup, Controller>, Integer> m_usedCCHOHs;
	/**
	 * Handles given out from MCU-level groups; these are not split by controller.
	 */
	private LinkedHashMap<HOHGroup, Integer> m_usedMCUHOHs;
	
	private CanWizard m_logic;

	/**
	 * Seven buckets; configureHOHGroups puts each group into exactly one, chosen by its direction
	 * and filter mask kind.
	 */
	private class HOHGroups {
		public HOHGroups() {
			m_txHOHGroups = new LinkedList<HOHGroup>();
			m_rxFullHOHGroups = new LinkedList<HOHGroup>();
			m_rxBasicHOHGroups = new LinkedList<HOHGroup>();
			m_rxBasicHOHGroupsOwnMask = new LinkedList<HOHGroup>();
			m_bothFullHOHGroups = new LinkedList<HOHGroup>();
			m_bothBasicHOHGroups = new LinkedList<HOHGroup>();
			m_bothBasicHOHGroupsOwnMask = new LinkedList<HOHGroup>();
		}
		public LinkedList<HOHGroup> m_txHOHGroups;
		public LinkedList<HOHGroup> m_rxFullHOHGroups;
		public LinkedList<HOHGroup> m_rxBasicHOHGroups;
		public LinkedList<HOHGroup> m_rxBasicHOHGroupsOwnMask;
		public LinkedList<HOHGroup> m_bothFullHOHGroups;
		public LinkedList<HOHGroup> m_bothBasicHOHGroups;
		public LinkedList<HOHGroup> m_bothBasicHOHGroupsOwnMask;
	}
	
	/**
	 * Each field is the order in which buckets are searched for one kind of request; earlier
	 * buckets are used up before later ones.
	 */
	private class HOHCheckoutGroups {
		public HOHCheckoutGroups() {
			m_txCheckoutGroups = new LinkedList<LinkedList<HOHGroup>>();
			m_rxFullCheckoutGroups = new LinkedList<LinkedList<HOHGroup>>();
			m_rxBasicOwnFilterCheckoutGroups = new LinkedList<LinkedList<HOHGroup>>();
			m_rxBasicSharedFilterCheckoutGroups = new LinkedList<LinkedList<HOHGroup>>();
		}
		public LinkedList<LinkedList<HOHGroup>> m_txCheckoutGroups;
		public LinkedList<LinkedList<HOHGroup>> m_rxFullCheckoutGroups;
		public LinkedList<LinkedList<HOHGroup>> m_rxBasicOwnFilterCheckoutGroups;
		public LinkedList<LinkedList<HOHGroup>> m_rxBasicSharedFilterCheckoutGroups;
	}
	
	public ResourceManager(MCUConfig cfg, CanWizard canWiz) {
		m_mcuConfig = cfg;
		m_logic = canWiz;

		m_usedCCHOHs = new LinkedHashMap<Pair<HOHGroup, Controller>, Integer>();
		m_usedMCUHOHs = new LinkedHashMap<HOHGroup, Integer>();
		
		m_ccHOHGroups = new LinkedHashMap<String, HOHGroups>();
		m_mcuHOHGroups = new HOHGroups();
		m_ccCheckoutGroups = new LinkedHashMap<String, HOHCheckoutGroups>();
		m_mcuCheckoutGroups = new HOHCheckoutGroups();
		m_usedCCFilterMasks = new LinkedHashMap<Controller, LinkedHashSet<Integer>>();
		m_usedMCUFilterMasks = new LinkedHashSet<Integer>();

		// MCU groups are sorted first, then each controller configuration's groups go into their
		// own bucket set.
		configureHOHGroups(m_mcuConfig.getHohGroups(), m_mcuHOHGroups);

		for (ControllerConfig ccCfg : m_mcuConfig.getCcConfigs()) {
			HOHGroups ccHOHGroups = new HOHGroups();
			configureHOHGroups(ccCfg.getHohGroups(), ccHOHGroups);
			m_ccHOHGroups.put(ccCfg.getName(), ccHOHGroups);
		}

		HOHCheckoutGroups ccCheckoutGroups;
		for (Map.Entry<String, HOHGroups> entry : m_ccHOHGroups.entrySet()) {
			ccCheckoutGroups = new HOHCheckoutGroups();
			
			HOHGroups ccHOHGroups = entry.getValue();
			String ccConfigName = entry.getKey();
			
			// TX requests use dedicated TX groups first, then bidirectional groups of each filter
			// kind, so RX-capable groups are spent on TX only when TX groups run out.
			ccCheckoutGroups.m_txCheckoutGroups.add(ccHOHGroups.m_txHOHGroups);
			ccCheckoutGroups.m_txCheckoutGroups.add(ccHOHGroups.m_bothFullHOHGroups);
			ccCheckoutGroups.m_txCheckoutGroups.add(ccHOHGroups.m_bothBasicHOHGroups);
			ccCheckoutGroups.m_txCheckoutGroups.add(ccHOHGroups.m_bothBasicHOHGroupsOwnMask);
			
			// A full-filter RX request may also land in basic groups: full groups come first, then
			// shared-mask basic groups, and own-mask basic groups last.
			ccCheckoutGroups.m_rxFullCheckoutGroups.add(ccHOHGroups.m_rxFullHOHGroups);
			ccCheckoutGroups.m_rxFullCheckoutGroups.add(ccHOHGroups.m_bothFullHOHGroups);
			ccCheckoutGroups.m_rxFullCheckoutGroups.add(ccHOHGroups.m_rxBasicHOHGroups);
			ccCheckoutGroups.m_rxFullCheckoutGroups.add(ccHOHGroups.m_bothBasicHOHGroups);
			ccCheckoutGroups.m_rxFullCheckoutGroups.add(ccHOHGroups.m_rxBasicHOHGroupsOwnMask);
			ccCheckoutGroups.m_rxFullCheckoutGroups.add(ccHOHGroups.m_bothBasicHOHGroupsOwnMask);
			
			//only groups with their own filter mask;
			//shared CC and shared MCU filters are searched separately
			ccCheckoutGroups.m_rxBasicOwnFilterCheckoutGroups.add(ccHOHGroups.m_rxBasicHOHGroupsOwnMask);
			ccCheckoutGroups.m_rxBasicOwnFilterCheckoutGroups.add(ccHOHGroups.m_bothBasicHOHGroupsOwnMask);
		
			//all own HOHs that use a shared filter
			ccCheckoutGroups.m_rxBasicSharedFilterCheckoutGroups.add(ccHOHGroups.m_rxBasicHOHGroups);
			ccCheckoutGroups.m_rxBasicSharedFilterCheckoutGroups.add(ccHOHGroups.m_bothBasicHOHGroups);
		
			m_ccCheckoutGroups.put(ccConfigName, ccCheckoutGroups);
		}

		// Same search orders for the MCU-level groups, which serve as the fallback for every
		// controller.
		m_mcuCheckoutGroups.m_txCheckoutGroups.add(m_mcuHOHGroups.m_txHOHGroups);
		m_mcuCheckoutGroups.m_txCheckoutGroups.add(m_mcuHOHGroups.m_bothFullHOHGroups);
		m_mcuCheckoutGroups.m_txCheckoutGroups.add(m_mcuHOHGroups.m_bothBasicHOHGroups);
		m_mcuCheckoutGroups.m_txCheckoutGroups.add(m_mcuHOHGroups.m_bothBasicHOHGroupsOwnMask);
		
		m_mcuCheckoutGroups.m_rxFullCheckoutGroups.add(m_mcuHOHGroups.m_rxFullHOHGroups);
		m_mcuCheckoutGroups.m_rxFullCheckoutGroups.add(m_mcuHOHGroups.m_bothFullHOHGroups);
		m_mcuCheckoutGroups.m_rxFullCheckoutGroups.add(m_mcuHOHGroups.m_rxBasicHOHGroups);
		m_mcuCheckoutGroups.m_rxFullCheckoutGroups.add(m_mcuHOHGroups.m_bothBasicHOHGroups);
		m_mcuCheckoutGroups.m_rxFullCheckoutGroups.add(m_mcuHOHGroups.m_rxBasicHOHGroupsOwnMask);
		m_mcuCheckoutGroups.m_rxFullCheckoutGroups.add(m_mcuHOHGroups.m_bothBasicHOHGroupsOwnMask);
		
		m_mcuCheckoutGroups.m_rxBasicOwnFilterCheckoutGroups.add(m_mcuHOHGroups.m_rxBasicHOHGroupsOwnMask);
		m_mcuCheckoutGroups.m_rxBasicOwnFilterCheckoutGroups.add(m_mcuHOHGroups.m_bothBasicHOHGroupsOwnMask);

		m_mcuCheckoutGroups.m_rxBasicSharedFilterCheckoutGroups.add(m_mcuHOHGroups.m_rxBasicHOHGroups);
		m_mcuCheckoutGroups.m_rxBasicSharedFilterCheckoutGroups.add(m_mcuHOHGroups.m_bothBasicHOHGroups);
	}
	
	/**
	 * Returns false when there is no MCU configuration.
	 */
	public boolean getDontCareBitValue(){
		if (m_mcuConfig != null) {
			return m_mcuConfig.getDontCareBitValue();
		}
		return false;
	}
	
	/**
	 * Shift for standard-ID filter masks, read from the MCU configuration; 0 when there is none.
	 */
	public int getShiftFilterMaskStd(){
		if (m_mcuConfig != null) {
			return m_mcuConfig.getShiftFilterMaskStd();
		}
		return 0;
	}

	/**
	 * Shift for extended-ID filter masks, read from the MCU configuration; 0 when there is none.
	 */
	public int getShiftFilterMaskExt(){
		if (m_mcuConfig != null) {
			return m_mcuConfig.getShiftFilterMaskExt();
		}
		return 0;
	}
	
	// direction: 1 = TX, 0 = RX, otherwise both; filter mask: 2 = full, 1 = basic shared, otherwise own mask
	private void configureHOHGroups(List<HOHGroup> groups, HOHGroups group) {
		LinkedList<HOHGroup> addList;
		
		for (HOHGroup grp : groups) {
			addList = null;
			// Any direction other than TX or RX falls to the both-directions buckets, and any
			// filter mask other than NONE or SHARED counts as an own mask, so every group is
			// placed.
			if (grp.getDirection() == PDU.DIRECTION_TX) {
				addList = group.m_txHOHGroups;
			}
			else 
			if (grp.getDirection() == PDU.DIRECTION_RX) {
				if (grp.getFilterMask() == HOHGroup.FILTER_MASK_NONE) {
					addList = group.m_rxFullHOHGroups;
				}
				else
				if (grp.getFilterMask() == HOHGroup.FILTER_MASK_SHARED) {
					addList = group.m_rxBasicHOHGroups;
				}
				else {
					addList = group.m_rxBasicHOHGroupsOwnMask;
				}
			}
			else {
				if (grp.getFilterMask() == HOHGroup.FILTER_MASK_NONE) {
					addList = group.m_bothFullHOHGroups;
				}
				else
				if (grp.getFilterMask() == HOHGroup.FILTER_MASK_SHARED) {
					addList = group.m_bothBasicHOHGroups;
				}
				else {
					addList = group.m_bothBasicHOHGroupsOwnMask;
				}				
			}
			if (addList != null) {
				addList.add(grp);
			}
		}
	}
	
	public HOHGroup checkoutTxHOHGroup(Controller cc) {
		// If the controller's configuration name is not in m_ccCheckoutGroups, get returns null
		// and the field access throws. The MCU fallback passes null so usage is counted in
		// m_usedMCUHOHs.
		HOHGroup ret = checkoutHOHGroup(m_ccCheckoutGroups.get(m_logic.getCcConfigNameForCtrlName(cc.getName())).m_txCheckoutGroups, cc);
		if (ret == null) {
			ret = checkoutHOHGroup(m_mcuCheckoutGroups.m_txCheckoutGroups, null);
		}
		return ret;
	}

	public HOHGroup checkoutRxFullHOHGroup(Controller cc) {
		// Same two-step search as TX, using the RX-full search order.
		HOHGroup ret = checkoutHOHGroup(m_ccCheckoutGroups.get(m_logic.getCcConfigNameForCtrlName(cc.getName())).m_rxFullCheckoutGroups, cc);
		if (ret == null) {
			ret = checkoutHOHGroup(m_mcuCheckoutGroups.m_rxFullCheckoutGroups, null);
		}
		return ret;
	}

	/**
	 * Returns the first group in search order that still has a spare handle, and records one more
	 * use for it. For a group with 2 handles, the first two calls return it with counts 1 and 2;
	 * the third call moves on to the next group. Returns null when every group is exhausted. A
	 * null cc counts the handle against the MCU.
	 */
	private HOHGroup checkoutHOHGroup(LinkedList<LinkedList<HOHGroup>> hohGroupListList, Controller cc) {
		for (LinkedList<HOHGroup> hohGroupList : hohGroupListList) {
			for (HOHGroup hohGroup : hohGroupList) {
				int availableHOHs = hohGroup.getNumberOfHandles();

				int usedHOHs = 0;

				if (cc != null) { 
					Pair<HOHGroup, Controller> allocKey = new Pair<HOHGroup, Controller>(hohGroup, cc);
					
					if (m_usedCCHOHs.containsKey(allocKey)) {
						usedHOHs = m_usedCCHOHs.get(allocKey);
					}
		
					if (availableHOHs > usedHOHs) {
						usedHOHs++;
						m_usedCCHOHs.put(allocKey, new Integer(usedHOHs));
						return hohGroup;
					}
				}
				else {
					if (m_usedMCUHOHs.containsKey(hohGroup)) {
						usedHOHs = m_usedMCUHOHs.get(hohGroup);
					}
		
					if (availableHOHs > usedHOHs) {
						usedHOHs++;
						m_usedMCUHOHs.put(hohGroup, new Integer(usedHOHs));
						return hohGroup;
					}				
				}
			}
		}
		return null;
	}

	/**
	 * Order of attempts: the controller's own-mask groups, the MCU's own-mask groups, then the
	 * shared controller path, then the shared MCU path. The filterMask value is only used once a
	 * shared path is reached.
	 */
	public HOHGroup checkoutRxBasicHOHGroupOwnFilter(Integer filterMask, Controller cc) {
		HOHGroup ret = checkoutHOHGroup(m_ccCheckoutGroups.get(m_logic.getCcConfigNameForCtrlName(cc.getName())).m_rxBasicOwnFilterCheckoutGroups, cc);
		if (ret == null) {
			ret = checkoutHOHGroup(m_mcuCheckoutGroups.m_rxBasicOwnFilterCheckoutGroups, null);
		}
		if (ret == null) {
			ret = checkoutRxBasicHOHGroupSharedCCFilter(filterMask, cc);
			if (ret == null) {
				ret = checkoutRxBasicHOHGroupSharedMCUFilter(filterMask, cc);
			}
		}
		return ret;
	}
	
	/**
	 * Counts free shared-mask slots on the controller, charging one slot unless the mask is
	 * already held. Example: 3 slots with masks {5, 9} used; a request for 5 leaves 3-2=1, a
	 * request for 11 leaves 0, and both proceed. With three masks held, a new mask gives -1 and
	 * this path is skipped.
	 */
	public HOHGroup checkoutRxBasicHOHGroupSharedCCFilter(Integer filterMask, Controller cc) {
		ControllerConfig ccConfig = m_logic.getCcConfigForCtrl(cc);
		HOHGroup ret = null;
		if (ccConfig != null) {
			int sharedCCFilterMasksAvail = ccConfig.getSharedFilterMasks();
			LinkedHashSet<Integer> usedFilterMasksCC = null;
			
			if (m_usedCCFilterMasks.containsKey(cc)) {
				usedFilterMasksCC = m_usedCCFilterMasks.get(cc);
				sharedCCFilterMasksAvail -= usedFilterMasksCC.size();
				//if our filter mask is not yet in the shared list, one more shared mask is needed
				if (!usedFilterMasksCC.contains(filterMask)){
					sharedCCFilterMasksAvail--;
				}
			}
			else {
				// This controller's first mask needs a slot; with zero shared slots configured
				// this gives -1.
				sharedCCFilterMasksAvail--;
			}
			if (sharedCCFilterMasksAvail >= 0) {
				ret = checkoutHOHGroup(m_ccCheckoutGroups.get(m_logic.getCcConfigNameForCtrlName(cc.getName())).m_rxBasicSharedFilterCheckoutGroups, cc);
				// The mask is recorded only after a group was actually checked out, so a failed
				// search uses no slot.
				if (ret != null) {
					if (usedFilterMasksCC == null) {
						usedFilterMasksCC = new LinkedHashSet<Integer>();
						m_usedCCFilterMasks.put(cc, usedFilterMasksCC);
					}					
					usedFilterMasksCC.add(filterMask);
				}
			}
		}
		// A missing configuration, no free slot or no free group all fall through to the MCU
		// shared filters.
		if (ret == null) {
			ret = checkoutRxBasicHOHGroupSharedMCUFilter(filterMask, cc);
		}
		return ret;
	}

	
	public HOHGroup checkoutRxBasicHOHGroupSharedMCUFilter(Integer filterMask, Controller cc) {
		HOHGroup ret = null;
		// The path proceeds while an MCU slot is free or the mask already holds one; a mask
		// already present costs no extra slot.
		if (m_usedMCUFilterMasks.size() < m_mcuConfig.getSharedFilterMasks() || m_usedMCUFilterMasks.contains(filterMask)){
			// The controller's shared-filter groups are tried first and are charged to cc, even
			// though the mask is taken from the MCU's pool.
			ret = checkoutHOHGroup(m_ccCheckoutGroups.get(m_logic.getCcConfigNameForCtrlName(cc.getName())).m_rxBasicSharedFilterCheckoutGroups, cc);
			if (ret == null) {
				//fall back to the MCU's shared-filter HOH groups
				ret = checkoutHOHGroup(m_mcuCheckoutGroups.m_rxBasicSharedFilterCheckoutGroups, null);
			}
			
			//only use a filter mask if HOHGroup checkout succeeded
			if (ret != null && !m_usedMCUFilterMasks.contains(filterMask)) {
				m_usedMCUFilterMasks.add(filterMask);
			}
		}
		return ret;
	}
	
	
	/**
	 * Returns a map with all HOHGroups and the free HOH count available for the given CC
	 * @param cc the cc for which the free HOHGroups should be calculated 
	 * @return the map with the HOHGroups and their free HOH count
	 */
	public LinkedHashMap<HOHGroup, Integer> getFreeHOHsForCC (Controller cc) {
		// Covers all seven buckets of the controller's configuration. Groups with no handles left
		// are omitted, and each group is counted against this controller only.
		LinkedHashMap<HOHGroup, Integer> ret = new LinkedHashMap<HOHGroup, Integer>();
		
		String ccConfigName = m_logic.getCcConfigNameForCtrlName(cc.getName());
		ret.putAll(getFreeHOHsForCCandHOHGroup(cc, m_ccHOHGroups.get(ccConfigName).m_txHOHGroups));
		ret.putAll(getFreeHOHsForCCandHOHGroup(cc, m_ccHOHGroups.get(ccConfigName).m_rxFullHOHGroups));
		ret.putAll(getFreeHOHsForCCandHOHGroup(cc, m_ccHOHGroups.get(ccConfigName).m_bothFullHOHGroups));
		ret.putAll(getFreeHOHsForCCandHOHGroup(cc, m_ccHOHGroups.get(ccConfigName).m_rxBasicHOHGroups));
		ret.putAll(getFreeHOHsForCCandHOHGroup(cc, m_ccHOHGroups.get(ccConfigName).m_bothBasicHOHGroups));
		ret.putAll(getFreeHOHsForCCandHOHGroup(cc, m_ccHOHGroups.get(ccConfigName).m_rxBasicHOHGroupsOwnMask));
		ret.putAll(getFreeHOHsForCCandHOHGroup(cc, m_ccHOHGroups.get(ccConfigName).m_bothBasicHOHGroupsOwnMask));
		return ret;
	}

	/**
	 * Returns a map with all HOHGroups and the free HOH count available for the MCU.
	 * @return the map with the HOHGroups and their free HOH count
	 */
	public LinkedHashMap<HOHGroup, Integer> getFreeHOHsForMCU() {
		// Same as getFreeHOHsForCC but for the MCU-level groups, using the global MCU counts.
		LinkedHashMap<HOHGroup, Integer> ret = new LinkedHashMap<HOHGroup, Integer>();
		
		ret.putAll(getFreeHOHsForMCUandHOHGroup(m_mcuHOHGroups.m_txHOHGroups));
		ret.putAll(getFreeHOHsForMCUandHOHGroup(m_mcuHOHGroups.m_rxFullHOHGroups));
		ret.putAll(getFreeHOHsForMCUandHOHGroup(m_mcuHOHGroups.m_bothFullHOHGroups));
		ret.putAll(getFreeHOHsForMCUandHOHGroup(m_mcuHOHGroups.m_rxBasicHOHGroups));
		ret.putAll(getFreeHOHsForMCUandHOHGroup(m_mcuHOHGroups.m_bothBasicHOHGroups));
		ret.putAll(getFreeHOHsForMCUandHOHGroup(m_mcuHOHGroups.m_rxBasicHOHGroupsOwnMask));
		ret.putAll(getFreeHOHsForMCUandHOHGroup(m_mcuHOHGroups.m_bothBasicHOHGroupsOwnMask));		
		return ret;
	}

	/**
	 * Free count is total minus used. For example, 4 handles with 1 checked out gives 3, and 4
	 * checked out leaves the group out of the map.
	 */
	private LinkedHashMap<HOHGroup, Integer> getFreeHOHsForCCandHOHGroup(Controller cc, LinkedList<HOHGroup> hohGroups) {
		LinkedHashMap<HOHGroup, Integer> ret = new LinkedHashMap<HOHGroup, Integer>();
		for (HOHGroup grp : hohGroups) {
			int usedHOHs = 0;
			int allHOHs = grp.getNumberOfHandles();
			Pair<HOHGroup, Controller> key = new Pair<HOHGroup, Controller>(grp, cc);
			if (m_usedCCHOHs.containsKey(key)) {
				usedHOHs = m_usedCCHOHs.get(key);
			}
			if (usedHOHs < allHOHs) {
				ret.put(grp, new Integer(allHOHs - usedHOHs));
			}
		}
		return ret;
	}

	/**
	 * Same calculation as getFreeHOHsForCCandHOHGroup, but reads m_usedMCUHOHs, which has no
	 * controller in its key.
	 */
	private LinkedHashMap<HOHGroup, Integer> getFreeHOHsForMCUandHOHGroup(LinkedList<HOHGroup> hohGroups) {
		LinkedHashMap<HOHGroup, Integer> ret = new LinkedHashMap<HOHGroup, Integer>();
		for (HOHGroup grp : hohGroups) {
			int usedHOHs = 0;
			int allHOHs = grp.getNumberOfHandles();
			if (m_usedMCUHOHs.containsKey(grp)) {
				usedHOHs = m_usedMCUHOHs.get(grp);
			}
			if (usedHOHs < allHOHs) {
				ret.put(grp, new Integer(allHOHs - usedHOHs));
			}
		}
		return ret;
	}
}
