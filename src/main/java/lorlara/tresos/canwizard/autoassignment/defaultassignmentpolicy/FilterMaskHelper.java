package lorlara.tresos.canwizard.autoassignment.defaultassignmentpolicy;

import lorlara.tresos.canwizard.autoassignment.MaskValue;
import lorlara.tresos.lib2.api.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;

/**
 * This class contains helper methods to facilitate the creation of filter masks
 */
public class FilterMaskHelper {

    /**
     * stores the fact that joining candidates only from those MaskValues which have no dont care bits is preferred to
     * only have a small number of final MaskValues
     */
    public static final Integer NO_DONTCARE_STD = 2047;

    /**
     * stores the fact that joining candidates only from those MaskValues which have no dont care bits is preferred to
     * only have a small number of final MaskValues
     */
    public static final Integer NO_DONTCARE_EXT = 536870911;

    /**
     * sorts a list of MaskValue elements in descending order according to their penalty values
     */
    public static final Comparator<MaskValue> MASKVALUE_PENALTY_SORTER_DESCENDING = new Comparator<MaskValue>() {

        @Override
        public int compare(final MaskValue o1, final MaskValue o2) {
            return o2.getPenalty() - o1.getPenalty();
        }
    };

    /**
     * sorts a list of MaskValue elements in ascending order according to their penalty values
     */
    public static final Comparator<MaskValue> MASKVALUE_PENALTY_SORTER_ASCENDING = new Comparator<MaskValue>() {

        @Override
        public int compare(final MaskValue o1, final MaskValue o2) {
            return o1.getPenalty() - o2.getPenalty();
        }
    };

    /**
     * constructor
     */
    private FilterMaskHelper() {

    }

    /**
     * @param currentCanIdsPerSameMask stores the grouped {@link MaskValue} elements identified by their mask value
     * @return the processable candidate {@link MaskValue} list for an attempt to reduce {@link MaskValue} elements
     */
    public static List<MaskValue> getMaskValueJoinCandidates(final LinkedHashMap<Integer, LinkedHashSet<MaskValue>> currentCanIdsPerSameMask) {

        // Stays empty when neither the 11-bit nor the 29-bit all-ones mask is a key, which forces
        // the fallback below.
        List<MaskValue> mvsToProcess = Collections.emptyList();

        if (currentCanIdsPerSameMask.containsKey(NO_DONTCARE_STD)) {

            mvsToProcess = new ArrayList<MaskValue>(currentCanIdsPerSameMask.get(NO_DONTCARE_STD));

        } else if (currentCanIdsPerSameMask.containsKey(NO_DONTCARE_EXT)) {

            mvsToProcess = new ArrayList<MaskValue>(currentCanIdsPerSameMask.get(NO_DONTCARE_EXT));

        }

        // Fewer than two exact-ID entries cannot form a pair, so every group is pooled instead.
        // Pooling follows the map's insertion order.
        if (mvsToProcess == null || mvsToProcess.size() < 2) {

            mvsToProcess = new ArrayList<MaskValue>();
            for (final LinkedHashSet<MaskValue> mvsCurrent : currentCanIdsPerSameMask.values()) {
                mvsToProcess.addAll(mvsCurrent);
            }

        }

        return mvsToProcess;

    }

    /**
     * @param mvsToProcess is the list of {@link MaskValue} processable elements
     * @return association per paired {@link MaskValue} elements and their overall number of different bits
     */
    public static LinkedList<Pair<Integer, Pair<MaskValue, MaskValue>>> generateSortedJoinPairs(final List<MaskValue> mvsToProcess) {

        LinkedList<Pair<Integer, Pair<MaskValue, MaskValue>>> joinMvs = new LinkedList<Pair<Integer, Pair<MaskValue, MaskValue>>>();
        // Builds every unordered pair once (i < j). n entries give n*(n-1)/2 pairs, e.g. 4 entries
        // give 6 pairs.
        for (int i = 0; i < mvsToProcess.size() - 1; i++) {

            final MaskValue mv1 = mvsToProcess.get(i);
            for (int j = i + 1; j < mvsToProcess.size(); j++) {

                final MaskValue mv2 = mvsToProcess.get(j);

                final Pair<MaskValue, MaskValue> mvs = new Pair<MaskValue, MaskValue>(mv1, mv2);
                final int diffBits = MaskValue.getNumberOfDifferentCanIdBits(mv1, mv2);
                final Pair<Integer, Pair<MaskValue, MaskValue>> entry = new Pair<Integer, Pair<MaskValue, MaskValue>>(new Integer(diffBits), mvs);
                joinMvs.add(entry);

            }

        }

        // Sorted ascending by differing CAN ID bit count, so the cheapest joins come first.
        // Collections.sort is stable, so pairs with equal counts keep their generation order.
        Collections.sort(joinMvs, new Comparator<Pair<Integer, Pair<MaskValue, MaskValue>>>() {

            @Override
            public int compare(final Pair<Integer, Pair<MaskValue, MaskValue>> o1, final Pair<Integer, Pair<MaskValue, MaskValue>> o2) {
                return o1.getFirst().intValue() - o2.getFirst().intValue();
            }

        });

        return joinMvs;

    }

    /**
     * @param currentMaskValues are the {@link MaskValue} elements whose overlapping CAN IDs should be reduced
     * @param mayChangeFilterMask indicates when the containing {@link MaskValue} element could change its mask
     * @return the set of {@link MaskValue} elements which have been modified by reducing IDs
     */
    public static LinkedHashSet<MaskValue> reduceOverlaps(final Collection<MaskValue> currentMaskValues, final boolean mayChangeFilterMask) {

        final LinkedHashSet<MaskValue> ret = new LinkedHashSet<MaskValue>();

        for (final MaskValue mv : currentMaskValues) {

            // The result holds new MaskValue objects, so the mask and value changes below do not
            // touch the input elements. The input collection itself can still lose elements
            // further down.
            ret.add(MaskValue.createMaskValue(mv.getValue(), mv.getMask(), mv.getMaskBitCount(), mv.getProcessedCanIds()));

        }

        final List<MaskValue> mvListSorted = new LinkedList<MaskValue>(ret);
        // Sorted ascending by CAN ID count, so the smallest entries are reduced first against all
        // larger ones.
        Collections.sort(mvListSorted, new Comparator<MaskValue>() {

            @Override
            public int compare(final MaskValue o1, final MaskValue o2) {

                return o1.getProcessedCanIds().size() - o2.getProcessedCanIds().size();

            }

        });

        // With two or fewer entries nothing is reduced, and the copies are returned unchanged.
        if (mvListSorted.size() > 2) {

            for (int i = 0; i < mvListSorted.size() - 1; i++) {

                // Unless the mask may change, the loop stops at the first entry holding more than
                // two CAN IDs. All later entries are at least as large, so they are skipped too.
                if (mvListSorted.get(i).getProcessedCanIds().size() > 2 && !mayChangeFilterMask) {

                    break;

                }

                // Only entries after position i are compared. An entry is never reduced against a
                // smaller entry that comes before it.
                final MaskValue mvToReduce = mvListSorted.get(i);
                final LinkedHashSet<Integer> mvToReduceCanIds = mvToReduce.getProcessedCanIds();
                for (int j = i + 1; j < mvListSorted.size(); j++) {

                    // Iterates over a snapshot because the live set is modified inside the loop.
                    final ArrayList<Integer> canIdsOfMvToReduce = new ArrayList<Integer>(mvToReduceCanIds);
                    final MaskValue otherMv = mvListSorted.get(j);
                    for (final Integer canIdOfMvToReduce : canIdsOfMvToReduce) {

                        if (otherMv.getProcessedCanIds().contains(canIdOfMvToReduce)) {

                            // remove the CAN ID from <code>mvToReduce</code>:
                            mvToReduceCanIds.remove(canIdOfMvToReduce);

                        }

                    }

                    // Once every ID is covered elsewhere, there is nothing left to check against
                    // further entries.
                    if (mvToReduceCanIds.isEmpty()) {

                        break;

                    }

                }

                // This removal acts on the caller's collection, not on the returned copies.
                // Removing a copy from a collection of originals only succeeds if MaskValue
                // equality matches them.
                if (mvToReduceCanIds.isEmpty()) {

                    // strange: the current <code>mvToReduce</code> can be completely replaced by <code>otherMv</code>
                    currentMaskValues.remove(mvToReduce);

                } else if (mvToReduceCanIds.size() == 1) {// modify mask value

                    final int newMask = mvToReduce.getMaskBitCount() == MaskValue.MASK_BITS_STD ? NO_DONTCARE_STD : NO_DONTCARE_EXT;
                    mvToReduce.setMask(newMask);
                    mvToReduce.setValue(mvToReduceCanIds.iterator().next());

                }

            }

        }

        return ret;

    }

    /**
     * the sets are copied so that the source data is not modified
     * @param grpdMVs is the source to be cloned
     * @return the grouped <code>grpdMVs</code> copy
     */
    public static LinkedHashMap<Integer, LinkedHashSet<MaskValue>> cloneGroupedMaskValues(final LinkedHashMap<Integer, LinkedHashSet<MaskValue>> grpdMVs) {

        final LinkedHashMap<Integer, LinkedHashSet<MaskValue>> ret = new LinkedHashMap<Integer, LinkedHashSet<MaskValue>>();

        for (final Integer mask : grpdMVs.keySet()) {

            ret.put(mask, new LinkedHashSet<MaskValue>(grpdMVs.get(mask)));

        }

        return ret;

    }

    /**
     * @param srcMvs stores the {@link MaskValue} elements which are still to be joined
     * @param fullyProcMVs will contain the {@link MaskValue} elements which would be fully handled by
     *            <code>joinMask</code>
     * @param overlapCanIds will contain the CAN IDs which overlap with the handled MaskValues but represent overlaps
     *            necessary by OTHER joins
     * @param joinMask is the filter mask to calculate the containment status
     */
    public static void getMaskValuesProcessedByJoinMask(final Collection<MaskValue> srcMvs, final LinkedHashSet<MaskValue> fullyProcMVs,
            final LinkedHashSet<Integer> overlapCanIds, final MaskValue joinMask) {

        for (final MaskValue mv : srcMvs) {

            int unprocessedCanIds = 0;
            final LinkedHashSet<Integer> processedCanIdsOfMv = new LinkedHashSet<Integer>();

            for (final Integer canId : mv.getProcessedCanIds()) {

                if (joinMask.processesCanId(canId)) {

                    processedCanIdsOfMv.add(canId);

                } else {

                    unprocessedCanIds++;

                }

            }

            if (unprocessedCanIds > 0) {

                overlapCanIds.addAll(processedCanIdsOfMv);

            } else {

                // fully processable MV
                fullyProcMVs.add(mv);

            }

        }

    }

    /**
     * @param joinedMasks are the already joined masks
     * @param grpdMVs is the overall {@link MaskValue} set
     * @param allowHRHOverlaps is the fact to allow Hardware-Receive-Handler (HRH) overlaps if they physically exist
     *            (overlaps are CAN IDs implied by multiple HRHs)
     * @return the possibly bigger {@link java.util.Set} of masks hull if the given <code>joinedMasks</code> is
     *         modified
     */
    public static LinkedHashSet<Integer> getFilterMaskHull(final LinkedHashSet<Integer> joinedMasks, final LinkedHashMap<Integer, LinkedHashSet<MaskValue>> grpdMVs,
            final boolean allowHRHOverlaps) {

        final LinkedHashSet<Integer> ret = new LinkedHashSet<Integer>(joinedMasks);

        // Bitwise AND of all hull masks. A bit stays significant only where every joined mask
        // keeps it.
        final int jm = getJoinedMask(joinedMasks);

        boolean otherMaskFound = false;
        // Masks already in the hull are skipped. This makes the recursion terminate: each round
        // either adds a new key or stops.
        for (final Integer mask : grpdMVs.keySet()) {

            if (!joinedMasks.contains(mask)) {

                // candidate mask
                if (MaskValue.isMaskContainedInOtherMask(jm, mask)) {
                    // all CAN IDs definitely represented:
                    ret.add(mask);
                    otherMaskFound = true;

                } else if (!MaskValue.isMaskContainedInOtherMask(mask, jm) && !allowHRHOverlaps) {

                    // check each combination of {@link MaskValue} elements for containment:
                    for (final Integer joinedMask : joinedMasks) {
                        for (final MaskValue joinedMv : grpdMVs.get(joinedMask)) {

                            for (final MaskValue otherMv : grpdMVs.get(mask)) {

                                // Any status other than 2 means the joined value would reach IDs
                                // of otherMv, so that mask must join the hull.
                                if (MaskValue.getContainmentStatus(jm, joinedMv.getValue(), otherMv) != MaskValue.NOT_CONTAINED) {

                                    // current <code>mask</code> contains at least one other CAN ID so it makes sense to filter for it
                                    ret.add(mask);
                                    otherMaskFound = true;

                                }

                            }

                        }

                    }

                }

            }

        }

        // Each added mask weakens the joined mask, which can pull further masks into the hull. The
        // recursion repeats until no new mask is added.
        if (otherMaskFound) {

            // adding another mask to the hull may result in additional strong containment so call recursively:
            return getFilterMaskHull(ret, grpdMVs, allowHRHOverlaps);

        }

        return ret;

    }

    /**
     * @param masksToJoin is the collection of masks to be joined
     * @return the bitwise <code>AND</code> compare of the given <code>masks</code>
     */
    public static int getJoinedMask(final LinkedHashSet<Integer> masksToJoin) {

        // An empty set returns -1, i.e. all bits set.
        int ret = -1;

        for (final Integer mask : masksToJoin) {

            if (ret == -1) {

                ret = mask.intValue();

            } else {

                ret &= mask.intValue();

            }

        }

        return ret;

    }

    /**
     * @param mvsToJoin is the {@link MaskValue} set to be joined
     * @param joinedMask is the joined filter mask
     * @return the joined {@link MaskValue} elements
     */
    private static LinkedHashMap<Integer, MaskValue> getJoinedMaskValues(final LinkedHashSet<MaskValue> mvsToJoin, final int joinedMask) {

        final LinkedHashMap<Integer, MaskValue> joinedMaskValues = new LinkedHashMap<Integer, MaskValue>();

        for (final MaskValue mvToJoin : mvsToJoin) {

            // Entries are grouped by their value under the joined mask. For example, with mask
            // 0x7FE the values 0x100 and 0x101 both give 0x100 and share one joined entry.
            final Integer joinedVal = new Integer(joinedMask & mvToJoin.getValue());
            if (joinedMaskValues.containsKey(joinedVal)) {

                final MaskValue joinedMv = joinedMaskValues.get(joinedVal);
                joinedMv.addCanIdsOfOtherMaskValue(mvToJoin);

                // Once any merged entry is 29-bit, the joined entry is marked 29-bit. Otherwise it
                // would be filed as standard by getMinimalDNF.
                if (mvToJoin.getMaskBitCount() == MaskValue.MASK_BITS_EXT) {

                    joinedMv.setMaskBitCount(MaskValue.MASK_BITS_EXT);

                }

            } else { // new <code>ret</code> element

                // The joined entry starts with this element's CAN IDs. Later elements with the
                // same key add theirs.
                final MaskValue joinedMv = MaskValue.createMaskValue(joinedVal.intValue() & joinedMask, joinedMask, mvToJoin.getMaskBitCount(), mvToJoin.getProcessedCanIds());
                joinedMaskValues.put(joinedVal, joinedMv);

            }

        }

        return joinedMaskValues;

    }

    /**
     * @param reducedMaskValues stores <code>mvsToKeep</code> elements which are absolutely necessary for the containment
     *            status calculation between <code>joinedMv</code> and <code>mvsToKeep</code>
     * @param joinedMv is the current {@link MaskValue} implicitely containing the effect of joined filter mask
     * @param mvsToKeep are the {@link MaskValue} elements which had been separated in the joining process
     * @param joinedMask is the joined filter mask
     * @return <code>false</code> if this attempt has not been successful because a collision of {@link MaskValue}
     *         elements has been identified, <code>true</code> otherwise; <code>joinedMv</code> is extended by the
     *         processed CAN IDs of the kept objects
     * @implNote NPE safety not guaranteed, has to be handled from calling routines
     */
    private static boolean mergeKeepMaskValuesIntoJoinedMaskValue(final LinkedHashSet<MaskValue> reducedMaskValues, final MaskValue joinedMv, final LinkedHashSet<MaskValue> mvsToKeep,
            final int joinedMask) {

        for (final MaskValue keepMv : mvsToKeep) {

            // Status 0 takes the kept entry over entirely. Status 1 adopts only the IDs the joined
            // entry already processes. Any other status leaves both entries apart.
            final int contStat = MaskValue.getContainmentStatus(joinedMask, joinedMv.getValue(), keepMv);
            if (contStat == MaskValue.COMPLETELY_CONTAINED) {

                // A kept entry absorbed by two different joined entries is a collision, and the
                // whole hull attempt is rejected.
                if (reducedMaskValues.contains(keepMv)) {

                    // this attempt leads to a collision of {@link MaskValue} elements
                    // another join representation should be used:
                    return false;

                }

                reducedMaskValues.add(keepMv);
                joinedMv.addCanIdsOfOtherMaskValue(keepMv);

            } else if (contStat == MaskValue.PARTLY_CONTAINED) {

                for (final Integer overlapCanId : keepMv.getProcessedCanIds()) {

                    if (joinedMv.processesCanId(overlapCanId)) {

                        // add the processed CAN ID
                        joinedMv.addProcessedCanId(overlapCanId);

                    }

                }

            }

        }

        return true;

    }

    /**
     * @param fmHull is the filter mask hull
     * @param grpdMVs is the overall {@link MaskValue} set
     * @param avoidedCanIds are the CAN IDs which should not be represented by the given filter mask hull and overall
     *            mask value set
     * @return <br/>
     *         i) the new MaskValue set, <br/>
     *         ii) the <code>null</code> value implying that the given <code>fmHull</code> leads to at least one
     *         FORBIDDEN CAN ID collision
     */
    public static LinkedHashSet<MaskValue> joinFilterMasks(final LinkedHashSet<Integer> fmHull,
            final LinkedHashMap<Integer, LinkedHashSet<MaskValue>> grpdMVs, final LinkedHashSet<Integer> avoidedCanIds) {

        final LinkedHashSet<MaskValue> mvsToJoin = new LinkedHashSet<MaskValue>();
        final LinkedHashSet<MaskValue> mvsToCheck = new LinkedHashSet<MaskValue>();
        final LinkedHashSet<MaskValue> mvsToKeep = new LinkedHashSet<MaskValue>();

        // Every group lands in exactly one of mvsToJoin or mvsToKeep, depending on whether its
        // mask is in the hull.
        for (final Integer fm : grpdMVs.keySet()) {

            final LinkedHashSet<MaskValue> mvs = grpdMVs.get(fm);
            mvsToCheck.addAll(mvs);
            if (fmHull.contains(fm)) {

                mvsToJoin.addAll(mvs);

            } else {

                mvsToKeep.addAll(mvs);

            }

        }

        final int jm = getJoinedMask(fmHull);

        final LinkedHashMap<Integer, MaskValue> joinedMaskValues = getJoinedMaskValues(mvsToJoin, jm);

        // check whether avoided CAN IDs have been identified, return <code>null</code> in that case
        for (final MaskValue joinedMv : joinedMaskValues.values()) {

            // A null result means the hull is unusable, and the caller must try another one.
            for (final Integer canId : avoidedCanIds) {

                if (joinedMv.processesCanId(canId)) {

                    return null;

                }

            }

        }

        final LinkedHashSet<MaskValue> reducedMaskValues = new LinkedHashSet<MaskValue>();
        for (final MaskValue joinedMv : joinedMaskValues.values()) {

            // Absorptions recorded in reducedMaskValues are shared across all joined entries. This
            // is how a second absorption of the same kept entry is detected.
            if (!mergeKeepMaskValuesIntoJoinedMaskValue(reducedMaskValues, joinedMv, mvsToKeep, jm)) {

                return null;

            }

        }

        // The result is the joined entries plus the kept entries that no joined entry absorbed.
        final LinkedHashSet<MaskValue> newMaskValues = new LinkedHashSet<MaskValue>(joinedMaskValues.values());
        for (final MaskValue mv : mvsToKeep) {

            if (!reducedMaskValues.contains(mv)) {

                newMaskValues.add(mv);

            }

        }

        return newMaskValues;

    }

    /**
     * computes the minimal DNF separately for standard and extended {@link MaskValue} elements and combines the results
     * @param mvs are the {@link MaskValue} elements to be minimized
     * @param allowNodeCanOverlaps is the fact to allow HRH overlaps
     * @return the combined minimal DNF
     */
    public static LinkedHashSet<MaskValue> getMinimalDNF(final ArrayList<MaskValue> mvs, final boolean allowNodeCanOverlaps) {

        final ArrayList<MaskValue> mvsStd = new ArrayList<MaskValue>();
        final ArrayList<MaskValue> mvsExt = new ArrayList<MaskValue>();
        for (final MaskValue mv : mvs) {

            // Any bit count other than 11 is treated as extended. The two kinds are minimized
            // separately, so they are never merged with each other.
            if (mv.getMaskBitCount() == MaskValue.MASK_BITS_STD) {

                mvsStd.add(mv);

            } else {

                mvsExt.add(mv);

            }

        }

        final LinkedHashSet<MaskValue> minimalDNFStd = DNFCreator.getMinimalDNF(mvsStd, allowNodeCanOverlaps);
        final LinkedHashSet<MaskValue> minimalDNFExt = DNFCreator.getMinimalDNF(mvsExt, allowNodeCanOverlaps);

        // Standard results come first in the combined set, followed by extended ones.
        final LinkedHashSet<MaskValue> minimalDNF = new LinkedHashSet<MaskValue>(minimalDNFStd);
        minimalDNF.addAll(minimalDNFExt);

        return minimalDNF;

    }

}
