/*
 * Normalizes and converts CAN filter mask values for HOH objects, where -1 stands for "no filter
 * mask". adaptFilterMask turns a mask into -1 for TX HOHs, and for RX HOHs with at most one CAN ID
 * whose mask covers the full ID width. getCorrectedCanonicalFilterMask undoes this when writing.
 * The two convert methods are inverses of each other for masks within the ID width.
 */
package lorlara.tresos.canwizard.hohassignment.readwrite;

import lorlara.tresos.canwizard.hohassignment.backend.BackendHelper;
import lorlara.tresos.canwizard.hohassignment.datamodel.HOH;
import lorlara.tresos.canwizard.hohassignment.datamodel.PDU;

public class FilterMaskHelper {

	/**
	 * Returned for TX HOHs only when the filter mask reference is not optional.
	 */
	private final static int	FILTER_MASK_TX						= 0x00000000;
	
	/**
	 * All ones over the 11-bit standard and 29-bit extended CAN ID widths; also used to cut
	 * converted values down to the ID width.
	 */
	private final static int	FILTER_MASK_STD						= 0x000007FF;
	private final static int	FILTER_MASK_EXT						= 0x1FFFFFFF;
	
	private FilterMaskHelper() {
		// helper class should never be instanciated
	}
	
	public static void adaptFilterMask(final HOH hoh) {
		int newMaskVal = hoh.getFilterMask();
		
		if (hoh.getDirectionType() == PDU.DIRECTION_TX)
			newMaskVal = -1;
		else {
			// With at most one CAN ID, an all-ones mask over the ID width is collapsed to -1.
			if (BackendHelper.getCanIdsOfPdus(hoh.getPDUs()).size() <= 1) {
				if (hoh.getCanIdType() == HOH.CAN_ID_TYPE_STANDARD) {
					if (newMaskVal == FILTER_MASK_STD)
						newMaskVal = -1;
				}
				else {
					if (newMaskVal == FILTER_MASK_EXT)
						newMaskVal = -1;					
				}
			}
		}
		
		hoh.setFilterMask(newMaskVal);
	}
	
	public static int convertFilterMaskCanonicalToMCAL(final boolean dontCareBit, int filterMask, final int canIdType, final int shiftFilterMaskStd, final int shiftFilterMaskExt) {
		// -1 passes through both conversions unchanged.
		if (filterMask == -1) return filterMask;
		
		// Inverts every bit. For example, a standard mask 0x700 becomes 0xFFFFF8FF, and the AND
		// below leaves 0x0FF.
		if (dontCareBit)
			filterMask ^= 0xFFFFFFFF;
		
		final int inversionMask = (canIdType == HOH.CAN_ID_TYPE_STANDARD) ? FILTER_MASK_STD : FILTER_MASK_EXT;
		filterMask &= inversionMask;
		// The shift comes after masking. For example, 0x7FF with a shift of 5 gives 0xFFE0.
		if (canIdType == HOH.CAN_ID_TYPE_STANDARD)
			filterMask <<= shiftFilterMaskStd;
		else
			filterMask <<= shiftFilterMaskExt;
		
		return filterMask;
	}
	
	public static int convertFilterMaskMCALToCanonical(final boolean dontCareBit, int filterMask, final int canIdType, final int shiftFilterMaskStd, final int shiftFilterMaskExt) {
		if (filterMask == -1) return filterMask;
		
		// Steps run in reverse order here. >> is arithmetic, so any high ones it fills in are
		// removed by the final AND.
		if (canIdType == HOH.CAN_ID_TYPE_STANDARD)
			filterMask >>= shiftFilterMaskStd;
		else
			filterMask >>= shiftFilterMaskExt;
		
		if (dontCareBit)
			filterMask ^= 0xFFFFFFFF;
		
		final int inversionMask = (canIdType == HOH.CAN_ID_TYPE_STANDARD) ? FILTER_MASK_STD : FILTER_MASK_EXT;
		filterMask &= inversionMask;
		
		return filterMask;
	}
	
	public static int getCorrectedCanonicalFilterMask(final HOH hoh, final boolean isFilterMaskRefOptional) {
		final int filterMaskValueCanonical = hoh.getFilterMask();
		
		if (hoh.getDirectionType() == PDU.DIRECTION_TX) {
			/* for TX objects -1 is used if the Filter Mask reference is optional, 0 otherwise */
			if (isFilterMaskRefOptional)
				return -1;
			else
				return FILTER_MASK_TX;
		}
		
		// Reverses adaptFilterMask: when the reference is mandatory, -1 on a single-ID RX HOH is
		// written as the full-width mask.
		if (filterMaskValueCanonical == -1 && !isFilterMaskRefOptional && BackendHelper.getCanIdsOfPdus(hoh.getPDUs()).size() <= 1) {
			if (hoh.getCanIdType() == HOH.CAN_ID_TYPE_STANDARD)
				return FILTER_MASK_STD;
			else
				return FILTER_MASK_EXT;
		}
		
		return filterMaskValueCanonical;
	}
}
