/*
 * Represents one candidate assignment of CAN filter mask/value entries and derives its cost from
 * them: the total penalty, how often each mask is used, and how many entries need a masked basic
 * Rx HOH versus a full one. All of these are computed once in the constructor, so each new
 * arrangement of entries is built as a new Solution. Neighbouring candidates come from joining
 * masks or entries of one CAN id type while the other type's entries are carried over unchanged.
 * Relaxed candidates come from splitting an entry or spreading a multi-id entry over single-id
 * entries, guided by the available resource counts. Static helpers build the start point: one
 * exact entry per PDU, reduced to a minimal DNF.
 */
package lorlara.tresos.canwizard.autoassignment.defaultassignmentpolicy;

import lorlara.tresos.canwizard.autoassignment.MaskValue;
import lorlara.tresos.canwizard.hohassignment.datamodel.PDU;
import lorlara.tresos.lib2.api.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;

public class Solution {

	/**
	 * Distinct entries in insertion order; every count below is derived from this set in the
	 * constructor.
	 */
	private LinkedHashSet<MaskValue> m_maskValues;
	/**
	 * Maps each mask to the number of entries using it, e.g. entries with masks A, A, B give {A=2,
	 * B=1}.
	 */
	private LinkedHashMap<Integer, Integer> m_filterMasks;
	private int m_penalty;
	/**
	 * Entries whose needsMask() is true count here; all others count in m_requiredFullRxHOHs, so
	 * the two fields sum to the number of entries.
	 */
	private int m_requiredBasicRxHOHs;
	private int m_requiredFullRxHOHs;
	
	/**
	 * Copying into a LinkedHashSet first collapses equal entries, so duplicates in mvs add neither
	 * penalty nor HOH counts.
	 */
	public Solution(Collection<MaskValue> mvs) {
		m_maskValues = new LinkedHashSet<MaskValue>(mvs);
		m_filterMasks = new LinkedHashMap<Integer, Integer>();
		m_penalty = 0;
		for (MaskValue mv : m_maskValues) {
			int usedFilterMask = 0;
			Integer mask = new Integer(mv.getMask());
			if (m_filterMasks.containsKey(mask))
				usedFilterMask = m_filterMasks.get(mask);
			m_filterMasks.put(mask, new Integer(usedFilterMask + 1));
			m_penalty += mv.getPenalty();
			if (mv.needsMask())
				m_requiredBasicRxHOHs++;
			else
				m_requiredFullRxHOHs++;
		}
	}
	
	public int getPenalty() {
		return m_penalty;
	}
	
	public LinkedHashMap<Integer, Integer> getRequiredMasks() {
		return m_filterMasks;
	}
	
	/**
	 * Gets the number of filter masks required by the solution which do not represent full processed canIDs.
	 * 
	 * @return  The number of filter masks required by the solution which do not represent full processed canIDs.
	 */
	public int getRequiredMaskCount() {
		// Counts distinct masks, then drops the exact no-don't-care masks, e.g. keys {A, B,
		// NO_DONTCARE_STD} give 2.
		int reqMasks = m_filterMasks.keySet().size();
		if (m_filterMasks.containsKey(FilterMaskHelper.NO_DONTCARE_STD))
			reqMasks--;
		if (m_filterMasks.containsKey(FilterMaskHelper.NO_DONTCARE_EXT))
			reqMasks--;
		
		return reqMasks;
	}
	
	public int getRequiredBasicRxHOHs() {
		return m_requiredBasicRxHOHs;
	}
	
	public int getRequiredFullRxHOHs() {
		return m_requiredFullRxHOHs;
	}
	
	public Collection<MaskValue> getMaskValues() {
		return m_maskValues;
	}
	
	@Override
	public boolean equals(Object obj) {
		boolean equals = false;
		if (obj instanceof Solution) {
			Solution other = (Solution) obj;
			// Compares penalty, the set of masks (not their usage counts) and the entry sets in
			// both directions; the HOH counts are not compared directly.
			equals = ((m_penalty == other.m_penalty) && 
					m_filterMasks.keySet().containsAll(other.m_filterMasks.keySet()) &&
					other.m_filterMasks.keySet().containsAll(m_filterMasks.keySet()) &&
					other.m_maskValues.containsAll(m_maskValues) &&
					m_maskValues.containsAll(other.m_maskValues));
		}
		return equals;
	}
	
	@Override
	public int hashCode() {
		// XOR of the distinct mask keys only, e.g. masks 0x7F0 and 0x7FF give 0x00F; equal
		// solutions share their key set and so their hash.
		int ret = 0;
		for (Integer mask : m_filterMasks.keySet())
			ret ^= mask.intValue();
		
		return ret;
	}

	/**
	 * Filter-mask-join candidates come first, then at most two entry-join candidates, one for
	 * standard and one for extended ids.
	 */
	public List<Solution> generateSubSolutions(LinkedHashSet<Integer> avoidedStdCanIds, LinkedHashSet<Integer> avoidedExtCanIds, boolean allowHRHOverlaps) {
		LinkedList<Solution> ret = new LinkedList<Solution>(generateFilterMaskJoinSolutions(avoidedStdCanIds, avoidedExtCanIds, allowHRHOverlaps));
		ret.addAll(generateMaskValueJoinSolutions(avoidedStdCanIds, avoidedExtCanIds, allowHRHOverlaps));
		return ret;
	}

	public Solution generateRelaxedSubSolution(int availableFilterMasks, int availableBasicRxHOHs, int availableFullRxHOHs, boolean allowHRHOverlaps) {
		// Remaining counts may be negative when the solution is over budget; only the comparisons
		// below decide the branch.
		int remainBasicRxHOHsSol = availableBasicRxHOHs - getRequiredBasicRxHOHs();
		int remainFilterMasksSol = availableFilterMasks - getRequiredMaskCount();
		// Total HOHs left if every entry takes exactly one HOH of either kind, e.g. 3 basic + 2
		// full available and 2 + 1 required leaves 2.
		int remainSingleCanIdHOHs = (availableBasicRxHOHs + availableFullRxHOHs) - (getRequiredBasicRxHOHs() + getRequiredFullRxHOHs());
		// perfect fit or total overcommitment?
		if ((remainFilterMasksSol == 0 || remainBasicRxHOHsSol == 0) && remainSingleCanIdHOHs == 0) {
			return null; 
		}
		else {
			ArrayList<MaskValue> mvListSortPenalty = new ArrayList<MaskValue>(getMaskValues());
			// Highest penalty first, so the costliest entry that can be relaxed is chosen and the
			// first success is returned.
			Collections.sort(mvListSortPenalty, FilterMaskHelper.MASKVALUE_PENALTY_SORTER_DESCENDING);
			// Splitting is attempted only with at least one spare filter mask and one spare basic
			// HOH; if this branch is entered and no split works, the full-HOH branch below is not
			// tried.
			if (remainFilterMasksSol >= 1 && remainBasicRxHOHsSol >= 1) {
				// try to break up one MV 
				for (MaskValue mv : mvListSortPenalty) {
					Solution subSol = getBestSplitSubSolution(mv, availableFilterMasks, availableBasicRxHOHs, availableFullRxHOHs, allowHRHOverlaps);
					if (subSol != null)
						return subSol;
				}
			}
			else if (remainSingleCanIdHOHs >= 1) {
				// try to allocate a full HOH for a MV with multiple canIDs
				for (MaskValue mv : mvListSortPenalty) {
					Solution subSol = getAllocateFullHOHsSubSolution(mv, availableFilterMasks, availableBasicRxHOHs, availableFullRxHOHs, allowHRHOverlaps, remainSingleCanIdHOHs, mvListSortPenalty);
					if (subSol != null)
						return subSol;
				}
			}
			return null;
		}
	}

	/**
	 * Replaces one multi-id entry by one exact entry per processed CAN id; mv's own HOH is freed,
	 * so n ids need n-1 spare HOHs, e.g. 3 ids with 2 spare passes.
	 */
	private Solution getAllocateFullHOHsSubSolution(MaskValue mv, int availableFilterMasks, int availableBasicRxHOHs, int availableFullRxHOHs, boolean allowHRHOverlaps, int remainSingleCanIdHOHs, ArrayList<MaskValue> mvListSortPenalty) {
		int processedCanIdsMv = mv.getProcessedCanIds().size();
		if (processedCanIdsMv > 1 && processedCanIdsMv <= (remainSingleCanIdHOHs + 1)) {
			// Built from the penalty-sorted list, so the new entry set follows descending penalty
			// rather than the original order.
			LinkedHashSet<MaskValue> newMVs = new LinkedHashSet<MaskValue>(mvListSortPenalty);
			newMVs.remove(mv);
			int maskBits = mv.getMaskBitCount(); 
			// The exact mask is chosen from the entry's bit count, so standard and extended ids
			// keep their width.
			int mask = (maskBits == MaskValue.MASK_BITS_STD) ? MaskValue.NO_DONTCARE_STD : MaskValue.NO_DONTCARE_EXT;
			for (Integer canId : mv.getProcessedCanIds()) {
				LinkedHashSet<Integer> processedCanIds = new LinkedHashSet<Integer>();
				processedCanIds.add(canId);
				MaskValue newMV = MaskValue.createMaskValue(canId, mask, maskBits, processedCanIds);
				newMVs.add(newMV);
			}
			if (allowHRHOverlaps) 
				newMVs = FilterMaskHelper.reduceOverlaps(newMVs, true);
			// No fitsIntoResources check is made here; the recursive call relaxes the result
			// further when it can, otherwise this solution itself is returned.
			Solution relaxedSol = new Solution(newMVs);
			Solution relaxedSubSubSol = relaxedSol.generateRelaxedSubSolution(availableFilterMasks, availableBasicRxHOHs, availableFullRxHOHs, allowHRHOverlaps);
			return (relaxedSubSubSol != null) ? relaxedSubSubSol : relaxedSol;
		}
		return null;
	}

	/**
	 * The split is used only when the two halves together cost no more than the original entry.
	 */
	private Solution getBestSplitSubSolution(MaskValue mv, int availableFilterMasks, int availableBasicRxHOHs, int availableFullRxHOHs, boolean allowHRHOverlaps) {
		Pair<Integer, Pair<MaskValue, MaskValue>> bestSplit = MaskValue.getBestSplit(mv);
		if (bestSplit != null) {
			Pair<MaskValue, MaskValue> splitMvs = bestSplit.getLast();
			int penalty1 = splitMvs.getFirst().getPenalty(); 
			int penalty2 = splitMvs.getLast().getPenalty();
			if (mv.getPenalty() >= (penalty1 + penalty2)) {
				Collection<MaskValue> newMVs = new LinkedHashSet<MaskValue>(getMaskValues());
				newMVs.remove(mv);
				// A half with no processed CAN ids is dropped rather than added as an entry.
				if (splitMvs.getFirst().getProcessedCanIds().size() > 0)
					newMVs.add(splitMvs.getFirst());
				if (splitMvs.getLast().getProcessedCanIds().size() > 0)
					newMVs.add(splitMvs.getLast());
				if (allowHRHOverlaps)
					newMVs = FilterMaskHelper.reduceOverlaps(newMVs, true);
				Solution relaxedSol = new Solution(newMVs);
				// Only a split that fits all three resource limits is accepted and then relaxed
				// further; otherwise null lets the caller try the next entry.
				if (relaxedSol.fitsIntoResources(availableFilterMasks, availableBasicRxHOHs, availableFullRxHOHs)) {
					Solution relaxedSubSubSol = relaxedSol.generateRelaxedSubSolution(availableFilterMasks, availableBasicRxHOHs, availableFullRxHOHs, allowHRHOverlaps);
					return (relaxedSubSubSol != null) ? relaxedSubSubSol : relaxedSol;
				}
			}
		}
		return null;
	}

	/**
	 * Standard masks are joined with the extended entries carried over unchanged, then the
	 * reverse, giving two independent lists of candidates.
	 */
	private LinkedList<Solution> generateFilterMaskJoinSolutions(LinkedHashSet<Integer> avoidedStdCanIds, LinkedHashSet<Integer> avoidedExtCanIds, boolean allowHRHOverlaps) {
		LinkedHashMap<Integer, LinkedHashSet<MaskValue>> groupedMaskValuesStd = new LinkedHashMap<Integer, LinkedHashSet<MaskValue>>();
		LinkedHashMap<Integer, LinkedHashSet<MaskValue>> groupedMaskValuesExt = new LinkedHashMap<Integer, LinkedHashSet<MaskValue>>();
		LinkedHashSet<Integer> masksStd = new LinkedHashSet<Integer>();
		LinkedHashSet<Integer> masksExtd = new LinkedHashSet<Integer>();
		LinkedHashSet<MaskValue> maskValuesStd = new LinkedHashSet<MaskValue>();
		LinkedHashSet<MaskValue> maskValuesExt = new LinkedHashSet<MaskValue>();
		groupMaskValuesStdExt(groupedMaskValuesStd, groupedMaskValuesExt, masksStd, masksExtd, maskValuesStd, maskValuesExt);
		LinkedList<Solution> ret = generateFilterMaskJoinForMaskValues(avoidedStdCanIds, groupedMaskValuesStd, maskValuesExt, masksStd, allowHRHOverlaps);
		ret.addAll(generateFilterMaskJoinForMaskValues(avoidedExtCanIds, groupedMaskValuesExt, maskValuesStd, masksExtd, allowHRHOverlaps));
		return ret;
	}

	/**
	 * Same grouping as the filter-mask join, but each id type yields at most one candidate.
	 */
	private LinkedList<Solution> generateMaskValueJoinSolutions(
			LinkedHashSet<Integer> avoidedStdCanIds, LinkedHashSet<Integer> avoidedExtCanIds, boolean allowHRHOverlaps) {
		LinkedHashMap<Integer, LinkedHashSet<MaskValue>> groupedMaskValuesStd = new LinkedHashMap<Integer, LinkedHashSet<MaskValue>>();
		LinkedHashMap<Integer, LinkedHashSet<MaskValue>> groupedMaskValuesExt = new LinkedHashMap<Integer, LinkedHashSet<MaskValue>>();
		LinkedHashSet<Integer> masksStd = new LinkedHashSet<Integer>();
		LinkedHashSet<Integer> masksExtd = new LinkedHashSet<Integer>();
		LinkedHashSet<MaskValue> maskValuesStd = new LinkedHashSet<MaskValue>();
		LinkedHashSet<MaskValue> maskValuesExt = new LinkedHashSet<MaskValue>();
		groupMaskValuesStdExt(groupedMaskValuesStd, groupedMaskValuesExt, masksStd, masksExtd, maskValuesStd, maskValuesExt);
		LinkedList<Solution> ret = new LinkedList<Solution>();
		Solution subSolStd = generateMaskValueJoinForMaskValues(avoidedStdCanIds, groupedMaskValuesStd, maskValuesExt, allowHRHOverlaps);
		if (subSolStd != null)
			ret.add(subSolStd);
		Solution subSolExt = generateMaskValueJoinForMaskValues(avoidedExtCanIds, groupedMaskValuesExt, maskValuesStd, allowHRHOverlaps);
		if (subSolExt != null)
			ret.add(subSolExt);
		return ret;
	}

	/**
	 * Fills the six caller-supplied collections; an entry counts as standard only when its bit
	 * count equals MASK_BITS_STD, otherwise as extended, and each entry lands in one set and one
	 * group.
	 */
	private void groupMaskValuesStdExt(
			LinkedHashMap<Integer, LinkedHashSet<MaskValue>> groupedMaskValuesStd,
			LinkedHashMap<Integer, LinkedHashSet<MaskValue>> groupedMaskValuesExt,
			LinkedHashSet<Integer> masksStd, LinkedHashSet<Integer> masksExtd,
			LinkedHashSet<MaskValue> maskValuesStd,
			LinkedHashSet<MaskValue> maskValuesExt) {
		for (MaskValue mv : m_maskValues) {
			Integer mask = new Integer(mv.getMask());
			LinkedHashSet<Integer> masks = (mv.getMaskBitCount() == MaskValue.MASK_BITS_STD) ? masksStd : masksExtd;
			masks.add(mask);
			LinkedHashSet<MaskValue> maskValues = (mv.getMaskBitCount() == MaskValue.MASK_BITS_STD) ? maskValuesStd : maskValuesExt;
			maskValues.add(mv);
			LinkedHashMap<Integer, LinkedHashSet<MaskValue>> grpMaskVal = (mv.getMaskBitCount() == MaskValue.MASK_BITS_STD) ? groupedMaskValuesStd : groupedMaskValuesExt;
			LinkedHashSet<MaskValue> mvSet = null;
			if (grpMaskVal.containsKey(mask))
				mvSet = grpMaskVal.get(mask);
			else {
				mvSet = new LinkedHashSet<MaskValue>();
				grpMaskVal.put(mask, mvSet);
			}
			mvSet.add(mv);
		}
	}

	/**
	 * Tries every unordered pair of masks of one id type, e.g. three masks give pairs (0,1),
	 * (0,2), (1,2); with fewer than two masks the list stays empty.
	 */
	private LinkedList<Solution> generateFilterMaskJoinForMaskValues(LinkedHashSet<Integer> avoidedCanIds,
			LinkedHashMap<Integer, LinkedHashSet<MaskValue>> groupedMaskValuesCurrent, LinkedHashSet<MaskValue> maskValuesOther, LinkedHashSet<Integer> maskValueSet, boolean allowHRHOverlaps) {
		LinkedList<Solution> ret = new LinkedList<Solution>();
		ArrayList<Integer> maskValueList = new ArrayList<Integer>(maskValueSet);
		if (maskValueList.size() >= 2) {
			// iterate all combinations of i and j (where the full processed ids are additionally filtered)
			for (int i = 0; i < (maskValueList.size()-1); i++) {
				Integer maskValue1 = maskValueList.get(i);
				// ignore full processed ids for mask joining
				if (maskValue1.intValue() == MaskValue.NO_DONTCARE_EXT || maskValue1.intValue() == MaskValue.NO_DONTCARE_STD)
					continue;
				for (int j = (i+1); j < maskValueList.size(); j++) {
					Integer maskValue2 = maskValueList.get(j);
					// ignore full processed ids for mask joining
					if (maskValue2.intValue() == MaskValue.NO_DONTCARE_EXT || maskValue2.intValue() == MaskValue.NO_DONTCARE_STD)
						continue;
					LinkedHashSet<Integer> joinedMasks = new LinkedHashSet<Integer>();
					joinedMasks.add(maskValueList.get(i));
					joinedMasks.add(maskValueList.get(j));
					// The hull is computed from the current groups of this id type, with overlaps
					// permitted or not as the flag says.
					LinkedHashSet<Integer> fmHull = FilterMaskHelper.getFilterMaskHull(joinedMasks, groupedMaskValuesCurrent, allowHRHOverlaps);
					// now get all mask values which need to be modified
					LinkedHashSet<MaskValue> joinedMaskVals = FilterMaskHelper.joinFilterMasks(fmHull, groupedMaskValuesCurrent, avoidedCanIds);
					// A null result from joinFilterMasks discards this pair without a candidate.
					if (joinedMaskVals != null) {
						joinedMaskVals.addAll(maskValuesOther);
						if (allowHRHOverlaps)
							joinedMaskVals = FilterMaskHelper.reduceOverlaps(joinedMaskVals, false);
						ret.add(new Solution(joinedMaskVals));
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Joins two entries into one, absorbs the entries of mv1's mask group that the joined entry
	 * covers, then joins filter masks around the new mask; returns null when any step fails.
	 */
	private Solution getMaskValueJoinSubSolution(Pair<MaskValue, MaskValue> join, LinkedHashSet<Integer> avoidedCanIds, LinkedHashMap<Integer, LinkedHashSet<MaskValue>> groupedMaskValuesCurrent, LinkedHashSet<MaskValue> maskValuesOther, boolean allowHRHOverlaps) {
		MaskValue mv1 = join.getFirst();
		MaskValue mv2 = join.getLast();
		MaskValue mvJoined = MaskValue.join(mv1, mv2);
		if (mvJoined != null) {
			Integer joinedMask = new Integer(mvJoined.getMask());
			LinkedHashSet<Integer> joinedMasks = new LinkedHashSet<Integer>();
			joinedMasks.add(joinedMask);
			// Works on a copy of the grouping, so the groups passed in keep their current content.
			LinkedHashMap<Integer, LinkedHashSet<MaskValue>> groupedMaskValuesNew = FilterMaskHelper.cloneGroupedMaskValues(groupedMaskValuesCurrent);
			LinkedHashSet<MaskValue> srcMaskValues = groupedMaskValuesNew.get(new Integer(mv1.getMask()));
			LinkedHashSet<MaskValue> fullyProcMVs = new LinkedHashSet<MaskValue>();
			LinkedHashSet<Integer> overlapCanIds = new LinkedHashSet<Integer>();
			// Splits mv1's group into entries fully covered by the joined entry and CAN ids
			// covered only partly (overlaps).
			FilterMaskHelper.getMaskValuesProcessedByJoinMask(srcMaskValues, fullyProcMVs, overlapCanIds, mvJoined);
			// Partly covered ids are accepted only when HRH overlaps are allowed; otherwise this
			// join yields null.
			if (overlapCanIds.isEmpty() || allowHRHOverlaps) {
				// Fully covered entries leave their group, and their CAN ids move into the joined
				// entry so they stay processed.
				srcMaskValues.removeAll(fullyProcMVs);
				for (MaskValue mv : fullyProcMVs) {
					mvJoined.addCanIdsOfOtherMaskValue(mv);
				}
				for (Integer overlapCanId : overlapCanIds) {
					mvJoined.addProcessedCanId(overlapCanId);
				}
				LinkedHashSet<MaskValue> mvList = null;
				if (groupedMaskValuesNew.containsKey(joinedMask))
					mvList = groupedMaskValuesNew.get(joinedMask);
				else {
					mvList = new LinkedHashSet<MaskValue>();
					groupedMaskValuesNew.put(joinedMask, mvList);
				}
				// The joined entry goes into the group of its own mask, creating that group when
				// the mask is new.
				mvList.add(mvJoined);
				LinkedHashSet<Integer> fmHull = FilterMaskHelper.getFilterMaskHull(joinedMasks, groupedMaskValuesNew, allowHRHOverlaps);
				LinkedHashSet<MaskValue> joinedMaskVals = FilterMaskHelper.joinFilterMasks(fmHull, groupedMaskValuesNew, avoidedCanIds);
				if (joinedMaskVals != null) {
					joinedMaskVals.addAll(maskValuesOther);
					if (allowHRHOverlaps)
						joinedMaskVals = FilterMaskHelper.reduceOverlaps(joinedMaskVals, false);
					return new Solution(joinedMaskVals);
				}
			}
		}
		return null;
	}

	/**
	 * Returns null when fewer than two join candidates exist or no pair yields a join.
	 */
	private Solution generateMaskValueJoinForMaskValues(LinkedHashSet<Integer> avoidedCanIds, LinkedHashMap<Integer, LinkedHashSet<MaskValue>> groupedMaskValuesCurrent, LinkedHashSet<MaskValue> maskValuesOther, boolean allowHRHOverlaps) {
		Solution ret = null;
		List<MaskValue> mvsToProcess = FilterMaskHelper.getMaskValueJoinCandidates(groupedMaskValuesCurrent);
		if (mvsToProcess.size() >= 2) {
			// try the sorted join pairs in order, skipping those with a negative rating; first usable join wins
			LinkedList<Pair<Integer, Pair<MaskValue, MaskValue>>> joinMvs = FilterMaskHelper.generateSortedJoinPairs(mvsToProcess);
			for (Pair<Integer, Pair<MaskValue, MaskValue>> joinEntry : joinMvs) {
				if (joinEntry.getFirst().intValue() >= 0) {
					Pair<MaskValue, MaskValue> join = joinEntry.getLast();
					Solution subSol = getMaskValueJoinSubSolution(join, avoidedCanIds, groupedMaskValuesCurrent, maskValuesOther, allowHRHOverlaps);
					if (subSol != null) {
						ret = subSol;
						break;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * Starts from one exact entry per PDU and lets the helper reduce them to a minimal set of
	 * entries.
	 */
	public static List<MaskValue> getDisjunctiveNormalForm(LinkedHashSet<PDU> pdus, boolean allowHRHOverlaps) {
		return new ArrayList<MaskValue>(FilterMaskHelper.getMinimalDNF(getNoDontCareMaskValues(pdus), allowHRHOverlaps));
	}

	/**
	 * Each PDU yields an entry with its CAN id as value, the full mask of its id type, and a
	 * processed-id set holding just that id; the list is not deduplicated here.
	 */
	public static ArrayList<MaskValue> getNoDontCareMaskValues(LinkedHashSet<PDU> pdus) {
		ArrayList<MaskValue> filterMasks = new ArrayList<MaskValue>();
		for (PDU pdu : pdus) {
			int pduFilterMask = (pdu.getCanIdType() == PDU.CAN_ID_TYPE_STANDARD) ? MaskValue.NO_DONTCARE_STD : MaskValue.NO_DONTCARE_EXT;
			int filterMaskLength = (pdu.getCanIdType() == PDU.CAN_ID_TYPE_STANDARD) ? MaskValue.MASK_BITS_STD : MaskValue.MASK_BITS_EXT;
			LinkedHashSet<Integer> processedCanIds = new LinkedHashSet<Integer>();
			processedCanIds.add(new Integer(pdu.getCanId()));
			filterMasks.add(MaskValue.createMaskValue(pdu.getCanId(), pduFilterMask, filterMaskLength, processedCanIds));
		}
		return filterMasks;
	}

	/**
	 * Without HRH overlaps the solution is returned unchanged; otherwise each entry, cheapest
	 * first, is swapped for its minimal mask/value form when that lowers its penalty.
	 */
	public Solution minimizeMaskValues(int availableFilterMasks, int availableRxBasicHOHs, int availableRxFullHOHs, boolean allowHRHOverlaps) {
		if (!allowHRHOverlaps)
			return this;
		
		ArrayList<MaskValue> mvs = new ArrayList<MaskValue>(getMaskValues());
		Collections.sort(mvs, FilterMaskHelper.MASKVALUE_PENALTY_SORTER_ASCENDING);
		ArrayList<MaskValue> mvsMin = new ArrayList<MaskValue>(mvs);
		for (MaskValue mv : mvs) {
			Pair<Integer, Integer> minMaskVal = MaskValue.getMinimalFilterMaskAndValue(mv);
			// The pair holds the mask first and the value last, passed here in createMaskValue's
			// value-then-mask order.
			MaskValue mvNew = MaskValue.createMaskValue(minMaskVal.getLast(), minMaskVal.getFirst(), mv.getMaskBitCount(), mv.getProcessedCanIds());
			if (mvNew.getPenalty() < mv.getPenalty()) {
				mvsMin.add(mvNew);
				mvsMin.remove(mv);
				Solution testSol = new Solution(mvsMin);
				// A swap that breaks any resource limit is undone; the original entry is appended
				// at the end, so the list order can change.
				if (!testSol.fitsIntoResources(availableFilterMasks, availableRxBasicHOHs, availableRxFullHOHs)) {
					mvsMin.remove(mvNew);
					mvsMin.add(mv);
				}
			}
		}
		// Swaps are kept greedily, so earlier accepted swaps limit later ones.
		return new Solution(mvsMin);
	}

	/**
	 * Full-HOH demand may also use basic HOHs left over, e.g. 5 basic and 1 full available with 3
	 * basic and 3 full required fits, since 3 <= 1 + (5 - 3).
	 */
	private boolean fitsIntoResources(int availableFilterMasks,	int availableRxBasicHOHs, int availableRxFullHOHs) {
		int reqFilterMasks = getRequiredMaskCount();
		int reqBasicRxHOHs = getRequiredBasicRxHOHs();
		int reqFullRxHOHs = getRequiredFullRxHOHs();
		return 
			reqFilterMasks <= availableFilterMasks &&
			reqBasicRxHOHs <= availableRxBasicHOHs &&
			reqFullRxHOHs <= (availableRxFullHOHs + (availableRxBasicHOHs - reqBasicRxHOHs));
	}
}
