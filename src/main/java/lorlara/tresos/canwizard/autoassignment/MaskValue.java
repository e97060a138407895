/*
 * Models a CAN acceptance filter as a value/mask pair over an 11- or 29-bit identifier, where set
 * mask bits must match and clear ones are don't-care, together with the ordered set of CAN IDs the
 * filter is meant to accept. Static helpers merge two filters (join, joinLossless), shrink a
 * filter to the tightest mask covering its IDs, and split one on a don't-care bit, while
 * getPenalty scores how many unwanted IDs a filter also lets through. Overlap, intersection,
 * containment and subtraction helpers compare filters. Setters and the set returned by
 * getProcessedCanIds change an object in place.
 */
package lorlara.tresos.canwizard.autoassignment;

import lorlara.tresos.lib2.api.util.Pair;

import java.util.LinkedHashSet;

public class MaskValue {
	private int m_value;
	private int m_mask;
	/**
	 * Identifier width in bits (MASK_BITS_STD or MASK_BITS_EXT); don't-care counts and full masks
	 * are taken relative to it.
	 */
	private int m_maskBits;
	/**
	 * IDs the filter is meant to accept, in insertion order; equality and hashing depend on it.
	 */
	private LinkedHashSet<Integer> m_processedCanIds;
	public static final int MASK_BITS_EXT = 29;
	public static final int MASK_BITS_STD = 11;
	/**
	 * Full masks for each width (2^29-1 and 2^11-1), where every identifier bit must match.
	 */
	public static final int NO_DONTCARE_EXT = 536870911;
	public static final int NO_DONTCARE_STD = 2047;
	public static final int COMPLETELY_CONTAINED = 0;
	public static final int PARTLY_CONTAINED = 1;
	public static final int NOT_CONTAINED = 2;

	private MaskValue(int value, int mask, int maskBits, LinkedHashSet<Integer> processedCanIds) {
		m_value = value;
		m_mask = mask;
		m_maskBits = maskBits;
		// The set is copied, so later changes to the caller's set do not affect this filter.
		m_processedCanIds = new LinkedHashSet<Integer>(processedCanIds);
	}

	/**
	 * Merges two filters that differ in one care bit: that bit becomes don't-care, and the value
	 * is taken from left and trimmed to the remaining mask.
	 */
	private MaskValue(MaskValue left, MaskValue right, int pos, LinkedHashSet<Integer> processedCanIds) {
		m_mask = left.m_mask & right.m_mask & ~(1 << pos);
		m_value = left.m_value & m_mask;
		m_maskBits = Math.max(left.m_maskBits, right.m_maskBits);
		m_processedCanIds = new LinkedHashSet<Integer>(processedCanIds);
	}

	public static MaskValue createMaskValue(int value, int mask, int maskBits, LinkedHashSet<Integer> processedCanIds) {
		return new MaskValue(value, mask, maskBits, processedCanIds);
	}

	public static MaskValue joinLossless(MaskValue left, MaskValue right, int pos) {
		LinkedHashSet<Integer> joinedCanIds = new LinkedHashSet<Integer>(left.getProcessedCanIds());
		joinedCanIds.addAll(right.getProcessedCanIds());
		return new MaskValue(left, right, pos, joinedCanIds);
	}

	public static int getLosslessJoinPos(MaskValue left, MaskValue right) {
		if (left.m_mask != right.m_mask)
			return -1;
		// Example: with equal masks 0x7FF, values 0x10 and 0x18 give 0x08, so pos 3 is returned;
		// equal values (0) or two differing bits (0x0C) never hit a single power of two and return
		// -1.
		int diffingBits = (left.m_value ^ right.m_value) & left.m_mask;
		int i = 1;
		for (int pos = 0; i <= diffingBits; pos++) {
			if (i == diffingBits)
				return pos;
			i <<= 1;
		}

		return -1;
	}

	public int getPenalty() {
		int dontCareBitCount = getDontCareBitCount();
		// 2^dontCare identifiers pass the filter, so subtracting the wanted ones leaves the extra
		// accepted IDs; e.g. 2 don't-care bits and 3 IDs give 4 - 3 = 1.
		int penalty = 1 << dontCareBitCount;
		penalty -= m_processedCanIds.size();
		return penalty;
	}

	public int getDontCareBitCount() {
		return m_maskBits - Integer.bitCount(m_mask);
	}

	public static boolean intersect(int mask1, int value1, int mask2, int value2) {
		int commonMask = mask1 & mask2;
		// With no bit that both filters care about, every identifier fits both, so they overlap.
		if (commonMask == 0)
			return true;
		return (value1 & commonMask ^ value2 & commonMask) == 0;
	}

	public static int getContainmentStatus(int filterMask, int filterValue, MaskValue mv) {
		if (!intersect(filterMask, filterValue, mv.getMask(), mv.getValue()))
			return NOT_CONTAINED;
		int myValue = filterMask & filterValue;
		int containedCanIds = 0;
		int uncontainedCanIds = 0;
		int canId;
		int val;
		for (Integer canIdObj : mv.m_processedCanIds) {
			canId = canIdObj.intValue();
			val = canId & filterMask;
			// An ID counts as contained when its bits under filterMask match the filter value.
			if ((myValue ^ val) <= 0) containedCanIds++;
			else uncontainedCanIds++;
		}

		// An empty ID set hits this check first and is reported NOT_CONTAINED.
		if (uncontainedCanIds == mv.m_processedCanIds.size())
			return NOT_CONTAINED;
		if (containedCanIds == mv.m_processedCanIds.size())
			return COMPLETELY_CONTAINED;
		return PARTLY_CONTAINED;
	}

	public static MaskValue getIntersection(MaskValue mv1, MaskValue mv2) {
		MaskValue output = null;
		if (intersect(mv1.getMask(), mv1.getValue(), mv2.getMask(), mv2.getValue())) {
			// The care bits of both filters apply; the values agree on shared bits (checked
			// above), so OR-ing the masked values gives the combined value. Only IDs in both sets
			// are kept, in mv1's order.
			int intersectMask = mv1.getMask() | mv2.getMask();
			int intersectValue = mv1.getValue() & mv1.getMask() | mv2.getValue() & mv2.getMask();
			LinkedHashSet<Integer> intersectCanIds = new LinkedHashSet<Integer>();
			for (Integer canId : mv1.getProcessedCanIds()) {
				if (mv2.getProcessedCanIds().contains(canId))
					intersectCanIds.add(canId);
			}

			output = new MaskValue(intersectValue, intersectMask,
					mv1.getMaskBitCount(), intersectCanIds);
		}
		return output;
	}

	private static Pair<MaskValue, MaskValue> split(MaskValue mv, int i) {

		// Bit i becomes a care bit fixed to 0 in mv1 and 1 in mv2, so each ID lands in exactly one
		// half.
		int newMask = mv.getMask() | 1 << i;
		int val1 = mv.getValue() & ~(1 << i);
		int val2 = mv.getValue() | 1 << i;
		MaskValue mv1 = new MaskValue(val1, newMask, mv.getMaskBitCount(),
				new LinkedHashSet<Integer>());
		MaskValue mv2 = new MaskValue(val2, newMask, mv.getMaskBitCount(),
				new LinkedHashSet<Integer>());

		for (Integer canId : mv.getProcessedCanIds()) {
			if (mv1.processesCanId(canId.intValue()))
				mv1.m_processedCanIds.add(canId);
			else
				mv2.m_processedCanIds.add(canId);
		}

		// Each half is then tightened to the minimal mask of its own IDs; an empty half becomes an
		// exact filter for value 0 with penalty 1.
		Pair<Integer, Integer> minMaskValue1 = getMinimalFilterMaskAndValue(mv1);
		mv1.setMask(minMaskValue1.getFirst().intValue());
		mv1.setValue(minMaskValue1.getLast().intValue());
		Pair<Integer, Integer> minMaskValue2 = getMinimalFilterMaskAndValue(mv2);
		mv2.setMask(minMaskValue2.getFirst().intValue());
		mv2.setValue(minMaskValue2.getLast().intValue());
		return new Pair<MaskValue, MaskValue>(mv1, mv2);
	}

	public static Pair<Integer, Pair<MaskValue, MaskValue>> getBestSplit(MaskValue mv) {
		int mask = mv.getMask();
		int lowestPenalty = -1;
		Pair<Integer, Pair<MaskValue, MaskValue>> ret = null;

		for (int i = 0; i < mv.getMaskBitCount(); i++) {
			if ((1 << i & mask) != 0)
				continue;
			Pair<MaskValue, MaskValue> split = split(mv, i);
			int penalty = split.getFirst().getPenalty()
					+ split.getLast().getPenalty();
			// Every don't-care bit below the width is tried. Ties keep the lowest bit, and null is
			// returned when the filter has no don't-care bit.
			if (ret == null || (penalty < lowestPenalty)) {
				lowestPenalty = penalty;
				ret = new Pair<Integer, Pair<MaskValue, MaskValue>>(new Integer(i), split);
			}
		}

		return ret;
	}

	public static Pair<Integer, Integer> getMinimalFilterMaskAndValue(MaskValue mv) {
		int filterMask = NO_DONTCARE_STD;
		if (mv.getMaskBitCount() == MASK_BITS_EXT)
			filterMask = NO_DONTCARE_EXT;
		// -1 marks that no ID has been seen yet; masked IDs are never negative.
		int commonBits = -1;
		int filterValue = mv.getProcessedCanIds().isEmpty() ? 0 : mv.getProcessedCanIds().iterator().next().intValue();
		for (Integer canId : mv.getProcessedCanIds()) {
			// the first CAN ID only initializes the common bits
			if (commonBits < 0) {
				commonBits = canId.intValue() & filterMask;
				continue;
			}
			int canIdVal = canId.intValue();
			// Bits where this ID differs from the common bits are dropped from the mask. Example
			// (11-bit): IDs 0x100, 0x101 and 0x103 narrow the mask from 0x7FF to 0x7FE, then to
			// 0x7FC, giving value 0x100.
			int matchingBits = ~(commonBits ^ canIdVal);
			filterMask &= matchingBits;
			commonBits = (commonBits | canIdVal) & filterMask;
		}
		// With no IDs, the full mask and value 0 are returned.
		return new Pair<Integer, Integer>(new Integer(filterMask), new Integer(filterMask & filterValue));
	}

	public static LinkedHashSet<MaskValue> getSubtract(MaskValue mv1, MaskValue mv2) {
		LinkedHashSet<MaskValue> ret = new LinkedHashSet<MaskValue>();
		MaskValue intersect = getIntersection(mv1, mv2);
		for (Integer canId : mv2.getProcessedCanIds()) {
			// Only IDs of mv2 outside the intersection yield single-ID exact filters; with no
			// intersection the result is empty.
			if ((intersect == null) || (intersect.getProcessedCanIds().contains(canId)))
				continue;
			int subtractMask = mv2.getMaskBitCount() != MASK_BITS_EXT ? NO_DONTCARE_STD : NO_DONTCARE_EXT;
			LinkedHashSet<Integer> subtractCanIdList = new LinkedHashSet<Integer>();
			subtractCanIdList.add(canId);
			MaskValue subtractMv = new MaskValue(canId.intValue(), subtractMask, mv2.getMaskBitCount(), subtractCanIdList);
			ret.add(subtractMv);
		}

		return ret;
	}

	public boolean processesCanId(int canId) {
		// & binds tighter than ^, so this compares the ID and the value only on care bits.
		return (canId & m_mask ^ m_value & m_mask) == 0;
	}

	public int getZeroesOfValue() {
		int ret = 0;
		for (int i = 0; i < m_maskBits; i++)
			if ((m_value & 1 << i) > 0)
				ret++;

		return m_maskBits - ret;
	}

	public boolean needsMask() {
		// True when some bit within the width is don't-care.
		if (m_maskBits == MASK_BITS_EXT)
			return (m_mask & NO_DONTCARE_EXT) != NO_DONTCARE_EXT;
		else
			return (m_mask & NO_DONTCARE_STD) != NO_DONTCARE_STD;
	}

	public static boolean isMaskContainedInOtherMask(int mask, int other) {
		// True when every bit set in other is also set in mask, e.g. mask 0x7FF with other 0x7F0.
		return (other | mask) == mask;
	}

	public static int getNumberOfDifferentCanIdBits(MaskValue mv1, MaskValue mv2) {
		int numberOfDifferentCanIdBits = -1;
		if (mv1.getMaskBitCount() == mv2.getMaskBitCount()) {
			int canId1 = mv1.getValue();
			int canId2 = mv2.getValue();
			// Compares whole values, not just care bits; -1 signals differing widths.
			numberOfDifferentCanIdBits = Integer.bitCount(canId1 ^ canId2);
		}
		return numberOfDifferentCanIdBits;
	}

	public static MaskValue join(MaskValue mv1, MaskValue mv2) {
		MaskValue result = null;
		if (mv1.getMaskBitCount() == mv2.getMaskBitCount()) {
			// Returns null for differing widths; masks and IDs are merged, and the value is taken
			// from mv1.
			int newFilterMask = getCommonFilterMaskForCanIds(mv1, mv2);
			int newValue = mv1.getValue() & newFilterMask;
			LinkedHashSet<Integer> canIds = new LinkedHashSet<Integer>(mv1.getProcessedCanIds());
			canIds.addAll(mv2.getProcessedCanIds());
			result = createMaskValue(newValue, newFilterMask, mv1.getMaskBitCount(), canIds);
		}
		return result;
	}

	private static int getCommonFilterMaskForCanIds(MaskValue mv1, MaskValue mv2) {
		int canId1 = mv1.getValue();
		int canId2 = mv2.getValue();
		int mask = mv1.getMask() & mv2.getMask();
		// Keeps the bits both masks care about and on which the values agree; e.g. 0x100 and 0x104
		// under 0x7FF give 0x7FB.
		return ~(canId1 ^ canId2) & mask;
	}

	public void addCanIdsOfOtherMaskValue(MaskValue other) {
		m_processedCanIds.addAll(other.m_processedCanIds);
	}

	public void addProcessedCanId(Integer canIdToAdd) {
		m_processedCanIds.add(canIdToAdd);
	}

	public int getMask() {
		return m_mask;
	}

	public void setMask(int newMask) {
		m_mask = newMask;
	}

	public int getValue() {
		return m_value;
	}

	public void setValue(int newValue) {
		m_value = newValue;
	}

	public int getMaskBitCount() {
		return m_maskBits;
	}

	public void setMaskBitCount(int maskBits) {
		m_maskBits = maskBits;
	}

	public LinkedHashSet<Integer> getProcessedCanIds() {
		// The internal set is returned, so changes made through it alter this filter, its equality
		// and its hash.
		return m_processedCanIds;
	}

	public boolean equals(Object obj) {
		boolean equals = false;
		if (obj instanceof MaskValue) {
			MaskValue other = (MaskValue) obj;
			equals = (m_mask == other.m_mask)
					&& (m_maskBits == other.m_maskBits)
					&& (m_value == other.m_value)
					&& m_processedCanIds.equals(other.m_processedCanIds);
		}
		return equals;
	}

	public int hashCode() {
		// Every field that equals compares is mixed in, so equal filters give equal hashes.
		return m_mask ^ m_maskBits ^ m_value ^ m_processedCanIds.hashCode();
	}
}
