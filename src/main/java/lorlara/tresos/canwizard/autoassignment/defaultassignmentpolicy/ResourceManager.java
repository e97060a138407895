package lorlara.tresos.canwizard.autoassignment.defaultassignmentpolicy;

import lorlara.tresos.canwizard.autoassignment.MaskValue;
import lorlara.tresos.canwizard.hohassignment.datamodel.HOH;
import lorlara.tresos.canwizard.hohassignment.datamodel.PDU;
import lorlara.tresos.canwizard.hwconstraints.HOHGroup;
import lorlara.tresos.lib2.api.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public class ResourceManager {
	private LinkedList<HOH> m_txHOHs;
	private LinkedList<HOH> m_rxFullHOHs;
	private LinkedList<HOH> m_rxBasicHOHs;
	private LinkedList<HOH> m_rxBasicHOHsOwnMask;
	private LinkedList<HOH> m_bothFullHOHs;
	private LinkedList<HOH> m_bothBasicHOHs;
	private LinkedList<HOH> m_bothBasicHOHsOwnMask;

	// the checkout sequence
	private LinkedList<LinkedList<HOH>> m_txCheckoutHOHs = new LinkedList<LinkedList<HOH>>();
	private LinkedList<LinkedList<HOH>> m_rxFullCheckoutHOHs = new LinkedList<LinkedList<HOH>>();
	private LinkedList<LinkedList<HOH>> m_rxBasicCheckoutHOHsOwnMask = new LinkedList<LinkedList<HOH>>();
	private LinkedList<LinkedList<HOH>> m_rxBasicCheckoutHOHsSharedMask = new LinkedList<LinkedList<HOH>>();

	private int m_maxFilterMasksCC;
	private int m_maxFilterMasksMCU;

	private LinkedHashSet<Integer> m_allocatedFilterMasksMCU;
	private LinkedHashSet<Integer> m_allocatedFilterMasksCC;

	public ResourceManager(Collection<HOH> hohs,
			Set<Integer> allocatedFilterMasksCC,
			Set<Integer> allocatedFilterMasksMCU, int maxFilterMasksCC,
			int maxFilterMasksMCU) {
		m_maxFilterMasksCC = maxFilterMasksCC;
		m_maxFilterMasksMCU = maxFilterMasksMCU;

		// The sets are copied so that allocations made here do not change the caller's sets.
		m_allocatedFilterMasksCC = new LinkedHashSet<Integer>(
				allocatedFilterMasksCC);
		m_allocatedFilterMasksMCU = new LinkedHashSet<Integer>(
				allocatedFilterMasksMCU);

		m_txHOHs = new LinkedList<HOH>();
		m_rxFullHOHs = new LinkedList<HOH>();
		m_rxBasicHOHs = new LinkedList<HOH>();
		m_rxBasicHOHsOwnMask = new LinkedList<HOH>();
		m_bothFullHOHs = new LinkedList<HOH>();
		m_bothBasicHOHs = new LinkedList<HOH>();
		m_bothBasicHOHsOwnMask = new LinkedList<HOH>();

		// define the checkout sequence here
		m_rxFullCheckoutHOHs.add(m_rxFullHOHs);
		m_rxFullCheckoutHOHs.add(m_bothFullHOHs);
		m_rxFullCheckoutHOHs.add(m_rxBasicHOHs);
		m_rxFullCheckoutHOHs.add(m_bothBasicHOHs);
		m_rxFullCheckoutHOHs.add(m_rxBasicHOHsOwnMask);
		m_rxFullCheckoutHOHs.add(m_bothBasicHOHsOwnMask);

		m_rxBasicCheckoutHOHsSharedMask.add(m_rxBasicHOHs);
		m_rxBasicCheckoutHOHsSharedMask.add(m_bothBasicHOHs);

		m_rxBasicCheckoutHOHsOwnMask.add(m_rxBasicHOHsOwnMask);
		m_rxBasicCheckoutHOHsOwnMask.add(m_bothBasicHOHsOwnMask);

		// TX may use any both-direction HOH. Full ones are used first, then basic ones.
		m_txCheckoutHOHs.add(m_txHOHs);
		m_txCheckoutHOHs.add(m_bothFullHOHs);
		m_txCheckoutHOHs.add(m_bothBasicHOHs);
		m_txCheckoutHOHs.add(m_bothBasicHOHsOwnMask);

		// arrange the hohs into lists according
		// to their type
		for (HOH hoh : hohs) {
			LinkedList<HOH> targetGroup = null;
			// Direction 1 goes to TX and 0 to RX. Any other value is treated as both directions.
			// Within RX and both, type 1 means full. For basic HOHs, filter-mask constraint 1
			// means a shared mask, and anything else means an own mask.
			if (hoh.getDirConstraint() == PDU.DIRECTION_TX) {
				targetGroup = m_txHOHs;
			} else if (hoh.getDirConstraint() == PDU.DIRECTION_RX) {
				if (hoh.getTypeConstraint() == HOH.HANDLE_TYPE_FULL) {
					targetGroup = m_rxFullHOHs;
				} else {
					if (hoh.getFilterMaskConstraint() == HOHGroup.FILTER_MASK_SHARED) {
						targetGroup = m_rxBasicHOHs;
					} else {
						targetGroup = m_rxBasicHOHsOwnMask;
					}
				}
			} else {
				if (hoh.getTypeConstraint() == HOH.HANDLE_TYPE_FULL) {
					targetGroup = m_bothFullHOHs;
				} else {
					if (hoh.getFilterMaskConstraint() == HOHGroup.FILTER_MASK_SHARED) {
						targetGroup = m_bothBasicHOHs;
					} else {
						targetGroup = m_bothBasicHOHsOwnMask;
					}
				}
			}
			targetGroup.add(hoh);
		}
	}

	/**
	 * Walks the lists in their priority order and removes the first HOH of the first non-empty
	 * list. Returns null when all lists are empty. The same list objects appear in several
	 * sequences, so a checkout through one sequence also removes the HOH from the others.
	 */
	private HOH checkoutHOH(LinkedList<LinkedList<HOH>> hohListList) {
		HOH ret = null;
		for (LinkedList<HOH> hohList : hohListList) {
			if (hohList.isEmpty() == false) {
				ret = hohList.removeFirst();
				break;
			}
		}
		return ret;
	}

	public HOH checkoutTxHOH() {
		return checkoutHOH(m_txCheckoutHOHs);
	}

	public HOH checkoutFullRxHOH() {
		return checkoutHOH(m_rxFullCheckoutHOHs);
	}

	public HOH checkoutBasicRxHOH(int filterMask, int filterMaskUseHint) {
		Integer fm = new Integer(filterMask);
		HOH ret = null;
		// A hint above 1, or a mask that is already allocated, prefers a shared-mask HOH, so the
		// mask is reused. Otherwise an own-mask HOH is tried first, so that a shared mask slot is
		// not used up.
		if (filterMaskUseHint > 1 || m_allocatedFilterMasksCC.contains(fm)
				|| m_allocatedFilterMasksMCU.contains(fm)) {
			// try shared Filtermask
			ret = checkoutBasicRxHOHSharedFilterMask(filterMask);

			// try individual Filtermask
			if (ret == null) {
				ret = checkoutBasicRxHOHOwnFilterMask();
			}
		} else {
			// try individual Filtermask
			ret = checkoutBasicRxHOHOwnFilterMask();

			if (ret == null) {
				// try shared Filtermask
				ret = checkoutBasicRxHOHSharedFilterMask(filterMask);
			}
		}
		return ret;
	}

	public HOH checkoutBasicRxHOHSharedFilterMask(int fm) {
		HOH ret = null;
		boolean filterMaskAvailable = true;

		// check whether the requested filter mask is new and whether it can be
		// also used
		LinkedHashSet<Integer> fmRepositoryForCheckout = null;
		// Only a mask that is not yet allocated costs a slot. The CC set is filled before the MCU
		// set. If both are full, no shared HOH is handed out, even when one is free.
		if (m_allocatedFilterMasksCC.contains(fm) == false
				&& m_allocatedFilterMasksMCU.contains(fm) == false) {
			// choose which of the shared filter mask sets can be used

			if (m_allocatedFilterMasksCC.size() < m_maxFilterMasksCC) {
				fmRepositoryForCheckout = m_allocatedFilterMasksCC;
			} else if (m_allocatedFilterMasksMCU.size() < m_maxFilterMasksMCU) {
				fmRepositoryForCheckout = m_allocatedFilterMasksMCU;
			}

			if (fmRepositoryForCheckout == null) {
				filterMaskAvailable = false;
			}
		}

		if (filterMaskAvailable == true) {
			ret = checkoutHOH(m_rxBasicCheckoutHOHsSharedMask);

			// The new mask is recorded only after a HOH was actually checked out, so a failed
			// checkout does not consume a slot.
			if (ret != null && fmRepositoryForCheckout != null) {
				fmRepositoryForCheckout.add(fm);
			}
		}
		return ret;
	}

	public HOH checkoutBasicRxHOHOwnFilterMask() {
		return checkoutHOH(m_rxBasicCheckoutHOHsOwnMask);
	}

	public boolean canHandleRequiredResources(int reqRxHOHs,
			int reqRxFullHOHs, Map<Integer, Integer> reqFMs) {

		// check number of RX and FULL_RX HOHs

		// get free RX basic HOHs
		int availBasicRxHOHs = getFreeRxBasicHOHs();

		// get free RX full HOHs
		int availFullRxHOHs = m_rxFullHOHs.size() + m_bothFullHOHs.size();

		// the original number of basic HOHs
		int reqRxBasicHOHs = reqRxHOHs - reqRxFullHOHs;

		// if there are fewer full HOHs available than required,
		// the missing ones have to be taken from the basic HOHs
		if (availFullRxHOHs < reqRxFullHOHs) {
			// Full requests that the full HOHs cannot cover fall back to basic HOHs. Example: 2
			// full required with 1 available adds 1 to the basic requirement.
			reqRxBasicHOHs += (reqRxFullHOHs - availFullRxHOHs);
		}

		if (availBasicRxHOHs < reqRxBasicHOHs) {
			return false;
		}

		// check the free filter masks
		int reqNewFilterMasks = getRequiredFilterMasks(reqFMs);
		// HOHs with their own mask count as free masks, because each of them brings its own mask.
		int availFMs = getFreeFilterMasks();
		if (availFMs < reqNewFilterMasks) {
			return false;
		}

		// check whether filter masks and HOHs fit together:
		// - get the number of HOHs which are configured basic and have an own
		// filter mask
		int numberIndividualFilterMaskHOHs = m_rxBasicHOHsOwnMask.size()
				+ m_bothBasicHOHsOwnMask.size();

		// - get the number of HOHs which are configured basic and can be
		// assigned to shared filter masks
		int numberSharedFilterMaskHOHs = m_rxBasicHOHs.size()
				+ m_bothBasicHOHs.size();

		/*
		 * The requested filter masks are split into shared and individual
		 * ones; each group must fit into the free HOHs of the matching kind.
		 */
		{
			// if there are shared filter masks
			int numberSharedFilterMasks = (m_maxFilterMasksCC + m_maxFilterMasksMCU);
			// With no shared mask slots, this split check is skipped, and only the totals above
			// decide.
			if (numberSharedFilterMasks > 0) {
				// get values assignable to shared/individual filter masks
				Pair<LinkedHashMap<Integer, Integer>, LinkedHashMap<Integer, Integer>> shIndFMs = getSharedIndividualFilterMasks(reqFMs);

				LinkedHashMap<Integer, Integer> sharedFMs = shIndFMs.getFirst();
				LinkedHashMap<Integer, Integer> individFMs = shIndFMs
						.getLast();

				// count the number of the corresponding HOHs and compare this
				// to the already gathered
				// amount of free HOHs
				int reqSharedFMHOHs = 0;
				for (Integer sharedMask : sharedFMs.keySet()) {
					reqSharedFMHOHs += sharedFMs.get(sharedMask);
				}
				if (numberSharedFilterMaskHOHs < reqSharedFMHOHs) {
					// this does not mean that it is definitely, that there was
					// no valid assignment at all...
					return false;
				}

				int reqIndivFMHOHs = 0;
				for (Integer indivMask : individFMs.keySet()) {
					reqIndivFMHOHs += individFMs.get(indivMask);
				}
				if (numberIndividualFilterMaskHOHs < reqIndivFMHOHs) {
					// this does not mean that it is definitely, that there was
					// no valid assignment at all...
					return false;
				}
			}
		}

		return true;
	}

	public Pair<LinkedHashMap<Integer, Integer>, LinkedHashMap<Integer, Integer>> getSharedIndividualFilterMasks(
			Map<Integer, Integer> reqFMs) {
		LinkedHashMap<Integer, Integer> individualFMs = new LinkedHashMap<Integer, Integer>();
		LinkedHashMap<Integer, Integer> sharedFMs = new LinkedHashMap<Integer, Integer>();

		// Idea: split the requested filter masks into individual and shared
		// filter masks:
		// the most used filter masks are assigned to shared filter masks,
		// as far as shared filter masks and shared filter mask HOHs suffice
		int numberSharedFilterMaskHOHs = m_rxBasicHOHs.size()
				+ m_bothBasicHOHs.size();
		int numberSharedFilterMasks = (m_maxFilterMasksCC + m_maxFilterMasksMCU);
		if (numberSharedFilterMasks > 0) {

			ArrayList<Pair<Integer, Integer>> sortedFilterMaskList = new ArrayList<Pair<Integer, Integer>>(
					reqFMs.size());
			for (Integer maskVal : reqFMs.keySet()) {
				// the filter masks 'All' and 'None' do not have
				// to be considered at all as they are not assigned to HOHS
				if (maskVal != MaskValue.NO_DONTCARE_STD
						&& maskVal != MaskValue.NO_DONTCARE_EXT) {
					sortedFilterMaskList.add(new Pair<Integer, Integer>(
							maskVal, reqFMs.get(maskVal)));
				}
			}
			Collections.sort(sortedFilterMaskList,
					new Comparator<Pair<Integer, Integer>>() {
						@Override
						public int compare(Pair<Integer, Integer> o1,
								Pair<Integer, Integer> o2) {
							// Sorts by usage count in descending order, so the most-used masks are
							// considered first for the shared masks. The subtraction assumes
							// counts are small enough not to overflow.
							return o2.getLast() - o1.getLast();
						}
					});

			LinkedHashSet<Pair<Integer, Integer>> filterMasksShared = new LinkedHashSet<Pair<Integer, Integer>>();
			int takenSharedFilterMasks = 0;
			for (Pair<Integer, Integer> fmAndUsage : sortedFilterMaskList) {
				// A mask goes to the shared side only if its usage count is strictly below the
				// number of shared-mask HOHs. At most maxCC + maxMCU masks are taken. Example:
				// with 3 shared HOHs and 2 shared slots, usages 5, 2, 1, 1 put the masks with 2
				// and 1 on the shared side. The mask with 5 goes to the individual side.
				if (fmAndUsage.getLast() < numberSharedFilterMaskHOHs
						&& takenSharedFilterMasks < numberSharedFilterMasks) {
					filterMasksShared.add(fmAndUsage);
					sharedFMs
							.put(fmAndUsage.getFirst(), fmAndUsage.getLast());
					takenSharedFilterMasks++;
				}
			}

			// determine the individual filter masks
			sortedFilterMaskList.removeAll(filterMasksShared);
			for (Pair<Integer, Integer> fmAndUsage : sortedFilterMaskList) {
				individualFMs.put(fmAndUsage.getFirst(), fmAndUsage.getLast());
			}
		} else {
			// assign everything to the individual filter masks
			individualFMs.putAll(reqFMs);
		}

		return new Pair<LinkedHashMap<Integer, Integer>, LinkedHashMap<Integer, Integer>>(
				sharedFMs, individualFMs);
	}

	private int getRequiredFilterMasks(Map<Integer, Integer> reqFMs) {
		int reqNewFilterMasks = 0;

		for (Integer reqFM : reqFMs.keySet()) {
			if (m_allocatedFilterMasksCC.contains(reqFM) == false
					&& m_allocatedFilterMasksMCU.contains(reqFM) == false) {
				// These two mask values never need a new mask.
				if (reqFM != MaskValue.NO_DONTCARE_STD
						&& reqFM != MaskValue.NO_DONTCARE_EXT) {
					reqNewFilterMasks++;
				}
			}
		}
		return reqNewFilterMasks;
	}

	public int getFreeFilterMasks() {
		// The result can be negative if more masks are allocated than the maximum allows.
		int availFMs = m_maxFilterMasksCC - m_allocatedFilterMasksCC.size()
				+ (m_maxFilterMasksMCU - m_allocatedFilterMasksMCU.size())
				+ m_rxBasicHOHsOwnMask.size() + m_bothBasicHOHsOwnMask.size();

		return availFMs;
	}

	public int getFreeRxBasicHOHs() {
		return m_rxBasicHOHs.size() + m_bothBasicHOHs.size()
				+ m_rxBasicHOHsOwnMask.size() + m_bothBasicHOHsOwnMask.size();
	}

	public int getFreeRxFullHOHs() {
		return m_rxFullHOHs.size() + m_bothFullHOHs.size();
	}
}
