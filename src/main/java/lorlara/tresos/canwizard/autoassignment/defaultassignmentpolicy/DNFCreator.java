package lorlara.tresos.canwizard.autoassignment.defaultassignmentpolicy;

import lorlara.tresos.canwizard.autoassignment.MaskValue;
import lorlara.tresos.lib2.api.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

/**
 * Class that builds a minimal disjunctive normal form (minDNF) of a function which is
 * issued by its minterms (mask values).
 *
 * minDNF => disjunction of prime implicants of the function that covers all can ids.
 *
 * Prime implicants are built by repeatedly joining mask values whose values differ in the
 * number of zeroes by one and that can be joined losslessly. Prime implicants containing a
 * can id that no other prime implicant contains are core implicants and always part of the
 * result; the remaining can ids are covered by a minimal selection of the other prime
 * implicants.
 */
public class DNFCreator {

  /**
   * Upper bound on prime implicants for the exact cover search, which tries both branches for
   * every PI and so visits up to 2^n selections; 20 keeps this near one million leaves.
   */
  private final static int MAX_PRIME_IMPLICANTS_FOR_COVER = 20;

  /**
   * returns the minimal DNF for passed mask values mvs
   */
  public static LinkedHashSet<MaskValue> getMinimalDNF(ArrayList<MaskValue> mvs,
      boolean allowHRHOverlaps) {
    LinkedHashSet<MaskValue> ret = new LinkedHashSet<MaskValue>();
    LinkedHashSet<MaskValue> pis = getPrimeImplicants(new LinkedHashSet<MaskValue>(mvs));
    LinkedHashSet<MaskValue> cis = getCoreImplicants(pis);

    // get all PIs whose can ids are not fully covered by the core implicants
    // (needed for implementing the prime table)
    ArrayList<MaskValue> rpis = reducePrimeImplicants(pis, cis);

    // collect all can ids of the passed mask values
    LinkedHashSet<Integer> canIds = new LinkedHashSet<Integer>();
    for (MaskValue mv : mvs) {
      canIds.addAll(mv.getProcessedCanIds());
    }

    // the can ids covered by core implicants need no further cover
    for (MaskValue mv : cis) {
      canIds.removeAll(mv.getProcessedCanIds());
    }

    // core implicants are always minimal DNF terms, so add them always to the set
    ret.addAll(cis);

    // Above the bound, all but the last MAX_PRIME_IMPLICANTS_FOR_COVER PIs (after sorting) are
    // taken without search, e.g. 25 rpis means the 5 with the most dont care bits go straight into
    // the result.
    if (rpis.size() > MAX_PRIME_IMPLICANTS_FOR_COVER) {
      // too many PIs for an exact cover calculation: the PIs with the most dont care
      // bits are added directly and the cover is only calculated for the remaining ones.
      // The result is still a valid DNF, but may not be minimal.
      Collections.sort(rpis, new Comparator<MaskValue>() {

        @Override
        public int compare(MaskValue o1, MaskValue o2) {
          return o2.getDontCareBitCount() - o1.getDontCareBitCount();
        }
      });
      // The can ids of the directly added PIs must leave canIds before the search, otherwise the
      // search would try to cover them again with the remaining PIs.
      for (int i = 0; i < rpis.size() - MAX_PRIME_IMPLICANTS_FOR_COVER; i++) {
        canIds.removeAll(rpis.get(i).getProcessedCanIds());
      }

      ArrayList<MaskValue> removerpis = new ArrayList<MaskValue>(rpis.subList(0, rpis.size()
          - MAX_PRIME_IMPLICANTS_FOR_COVER));
      ret.addAll(removerpis);
      rpis.removeAll(removerpis);
    }

    // get minimum cover
    Pair<Integer, LinkedHashSet<MaskValue>> minCover = getMinimalPiCover(canIds, rpis,
        new LinkedHashSet<MaskValue>(), 0, 0);
    // A null cover means the remaining PIs cannot cover the leftover can ids; then only the core
    // and directly added PIs are returned.
    if (minCover != null) {
      ret.addAll(minCover.getLast());
    }

    // if the user does not want overlaps, resolve them
    if (!allowHRHOverlaps) {
      // Overlap removal runs last because it replaces terms of the finished DNF and calls
      // getMinimalDNF again for each difference.
      ret = removeOverlaps(ret);
    }
    return ret;
  }

  /**
   * Returns the list of prime implicants of mvs. The method performs no minimization
   * steps(no Core Implicant calculation and so on).
   */
  private static LinkedHashSet<MaskValue> getPrimeImplicants(LinkedHashSet<MaskValue> mvs) {
    LinkedHashSet<MaskValue> ret = new LinkedHashSet<MaskValue>();
    if (mvs.size() == 0) {
      return ret;
    }

    // mask values created by joins, processed in the next recursion step
    LinkedHashSet<MaskValue> nextMvs = new LinkedHashSet<MaskValue>();
    // joined mvs are removed from here, the remaining mvs are prime implicants
    LinkedHashSet<MaskValue> mvsTmp = new LinkedHashSet<MaskValue>(mvs);

    // group the mvs by the number of zeroes in their value
    LinkedHashMap<Integer, LinkedHashSet<MaskValue>> mvsGroupedToZeroes = new LinkedHashMap<Integer, LinkedHashSet<MaskValue>>();
    for (MaskValue mv : mvsTmp) {
      // Groups are keyed by the zero count so only values whose zero counts differ by exactly one
      // are tried as join partners below.
      Integer zeroes = new Integer(mv.getZeroesOfValue());
      LinkedHashSet<MaskValue> mvSet = null;
      if (mvsGroupedToZeroes.containsKey(zeroes)) {
        mvSet = mvsGroupedToZeroes.get(zeroes);
      } else {
        mvSet = new LinkedHashSet<MaskValue>();
        mvsGroupedToZeroes.put(zeroes, mvSet);
      }
      mvSet.add(mv);
    }

    // join next minterms
    for (int i = MaskValue.MASK_BITS_EXT; i > 0; i--) {
      Integer zeroes = new Integer(i);
      Integer zeroesMinusOne = new Integer(i - 1);
      if (mvsGroupedToZeroes.containsKey(zeroes) && mvsGroupedToZeroes.containsKey(zeroesMinusOne)) {
        LinkedHashSet<MaskValue> mvSet1 = mvsGroupedToZeroes.get(zeroes);
        LinkedHashSet<MaskValue> mvSet2 = mvsGroupedToZeroes.get(zeroesMinusOne);
        for (MaskValue mv1 : mvSet1) {
          for (MaskValue mv2 : mvSet2) {
            int joinPos = MaskValue.getLosslessJoinPos(mv1, mv2);
            if (joinPos >= 0) {
              MaskValue joinMV = MaskValue.joinLossless(mv1, mv2, joinPos);
              nextMvs.add(joinMV);
              // Both partners leave mvsTmp after a join even if they also join with other values;
              // a value that joins with nothing stays and is a prime implicant.
              mvsTmp.remove(mv1);
              mvsTmp.remove(mv2);
            }
          }
        }
      }
    }
    // Pi list = not joined mvs + prime implicants of the joined mvs
    ret.addAll(mvsTmp);
    // The recursion stops when a pass makes no joins, because nextMvs is then empty and the
    // empty-set case returns at once.
    ret.addAll(getPrimeImplicants(nextMvs));
    return ret;
  }

  /*
   * Postcondition: returns the minimum cover of the passed canIds by the PIs from index i
   * on, i.e. the selection with the minimum count of set mask bits, together with its
   * cost. If result is null then the function could not find a cover.
   */
  private static Pair<Integer, LinkedHashSet<MaskValue>> getMinimalPiCover(LinkedHashSet<Integer> canIds, ArrayList<MaskValue> allPis,
      LinkedHashSet<MaskValue> currentPis, int currentCost, int i) {
    // A cover is complete as soon as canIds is empty, even if PIs are left; running out of PIs
    // with can ids left yields null.
    if (i < allPis.size() || canIds.isEmpty()) {
      if (canIds.isEmpty()) {
        // currentPis is copied because the same set is changed again while the search goes back
        // up.
        return new Pair(new Integer(currentCost), new LinkedHashSet<MaskValue>(currentPis));
      } else {
        // branch without the PI at index i
        Pair<Integer, LinkedHashSet<MaskValue>> piC1 = getMinimalPiCover(canIds, allPis, currentPis, currentCost, i + 1);
        // drop the PIs added in the branch above
        currentPis.removeAll(allPis.subList(i + 1, allPis.size()));

        MaskValue addPi = allPis.get(i);
        currentPis.add(addPi);
        LinkedHashSet<Integer> subCanIds = new LinkedHashSet<Integer>(canIds);
        subCanIds.removeAll(addPi.getProcessedCanIds());

        // Cost is the number of set mask bits, so PIs with more dont care bits make cheaper
        // covers.
        currentCost += Integer.bitCount(addPi.getMask());
        // branch with include - Pi
        Pair<Integer, LinkedHashSet<MaskValue>> piC2 = getMinimalPiCover(subCanIds, allPis, currentPis, currentCost, i + 1);
        if (piC1 == null && piC2 == null) {
          return null;
        } else if (piC1 == null) {
          return piC2;
        } else if (piC2 == null) {
          return piC1;
        } else
      // both results not null
      if (piC1.getFirst().intValue() < piC2.getFirst().intValue()) {
          return piC1;
        } else {
          return piC2;
        }
      }
    } else {
      // no PIs left, but can ids are still uncovered
      return null;
    }
  }

  /**
   * Returns the first pair of overlapping mask values, checking the mask values with the
   * most dont care bits first, or null if there is no overlap.
   */
  private static Pair<MaskValue, MaskValue> getFirstOverlap(LinkedHashSet<MaskValue> mvs) {
    ArrayList<MaskValue> mvsSorted = new ArrayList<MaskValue>(mvs);
    // Sorting by descending dont care bits makes the broadest value the first of a pair, so the
    // narrower second value is the one replaced in removeOverlaps.
    Collections.sort(mvsSorted, new Comparator<MaskValue>() {
      @Override
      public int compare(MaskValue o1, MaskValue o2) {
        // sort by descending dont care bits count
        int dontCareBitCount1 = o1.getDontCareBitCount();
        int dontCareBitCount2 = o2.getDontCareBitCount();
        return dontCareBitCount2 - dontCareBitCount1;
      }
    });

    // Returns at the first intersecting pair; the sort order decides which pair that is.
    for (int i = 0; i < mvsSorted.size() - 1; i++) {
      MaskValue mv1 = mvsSorted.get(i);
      for (int j = i + 1; j < mvsSorted.size(); j++) {
        MaskValue mv2 = mvsSorted.get(j);
        if (MaskValue.getIntersection(mv1, mv2) != null) {
          return new Pair<MaskValue, MaskValue>(mv1, mv2);
        }
      }
    }
    return null;
  }

  /**
   * all overlaps are removed from the passed list of mask values mvs.
   */
  private static LinkedHashSet<MaskValue> removeOverlaps(LinkedHashSet<MaskValue> mvs) {
    Pair<MaskValue, MaskValue> overlap = null;
    LinkedHashSet<MaskValue> ret = new LinkedHashSet<MaskValue>(mvs);
    // Each pass removes one overlap and may add new values, so overlaps are looked for again over
    // the whole set until none is left.
    while ((overlap = getFirstOverlap(ret)) != null) {
      // Recursive call of minimum DNF for the Subtraction
      LinkedHashSet<MaskValue> diff = MaskValue.getSubtract(overlap.getFirst(), overlap.getLast());
      // Passing false makes the DNF of the difference free of overlaps among its own terms too.
      LinkedHashSet<MaskValue> diffDNF = getMinimalDNF(new ArrayList<MaskValue>(diff), false);
      // replace the second mask value of the overlap by the minimal DNF of the difference
      ret.remove(overlap.getLast());
      ret.addAll(diffDNF);
    }
    return ret;
  }

  /**
   * All Prime implicants which contain at least one can id that doesn't occur in any
   * other prime implicant are essential. The set of all these components is called CORE.
   */
  private static LinkedHashSet<MaskValue> getCoreImplicants(
      LinkedHashSet<MaskValue> primeImplicants) {
    LinkedHashSet<MaskValue> coreImplicants = new LinkedHashSet<MaskValue>();
    for (MaskValue mv : primeImplicants) {
      // a PI with a single can id is always a core implicant
      if (mv.getProcessedCanIds().size() == 1) {
        coreImplicants.add(mv);
      } else {
        LinkedHashSet<Integer> mvCanIds = mv.getProcessedCanIds();
        for (Integer mvCanId : mvCanIds) {
          boolean canIdCoveredByOtherPI = false;
          for (MaskValue other : primeImplicants) {
            if (other == mv) {
              continue;
            }
            LinkedHashSet<Integer> otherCanIds = other.getProcessedCanIds();
            if (otherCanIds.contains(mvCanId)) {
              canIdCoveredByOtherPI = true;
              break;
            }
          }
          // A PI may be added once per unique can id; the set keeps it only once.
          if (!canIdCoveredByOtherPI) {
            coreImplicants.add(mv);
          }
        }
      }
    }
    return coreImplicants;
  }

  /**
   * Returns the prime implicants whose can ids are not all covered by the core
   * implicants.
   */
  private static ArrayList<MaskValue> reducePrimeImplicants(LinkedHashSet<MaskValue> primeImplicants, LinkedHashSet<MaskValue> coreImplicants) {
    ArrayList<MaskValue> ret = new ArrayList<MaskValue>();
    LinkedHashSet<Integer> coreImplCanIds = new LinkedHashSet<Integer>();

    for (MaskValue mv : coreImplicants) {
      coreImplCanIds.addAll(mv.getProcessedCanIds());
    }
    for (MaskValue mv : primeImplicants) {
      // A PI is kept if at least one of its can ids is not in any core implicant; PIs fully inside
      // the core are left out of the cover search.
      if (!coreImplCanIds.containsAll(mv.getProcessedCanIds())) {
        ret.add(mv);
      }
    }

    return ret;
  }
}
