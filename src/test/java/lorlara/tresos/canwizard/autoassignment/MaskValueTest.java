/*
 * Checks two filter mask computations on standard CAN ids: merging exact ids into a minimal term
 * list, and reducing overlapping mask and value entries.
 */
package lorlara.tresos.canwizard.autoassignment;

import static org.junit.jupiter.api.Assertions.assertEquals;

import lorlara.tresos.canwizard.autoassignment.defaultassignmentpolicy.DNFCreator;
import lorlara.tresos.canwizard.autoassignment.defaultassignmentpolicy.FilterMaskHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;

import org.junit.jupiter.api.Test;

class MaskValueTest {

    /**
     * An entry that matches one id only: its value is the id and its mask has no don't-care bit.
     */
    private static MaskValue exact(int canId) {
        return MaskValue.createMaskValue(canId, MaskValue.NO_DONTCARE_STD, MaskValue.MASK_BITS_STD,
                new LinkedHashSet<>(Arrays.asList(canId)));
    }

    @Test
    void minimalDnfCoversFourAdjacentIdsWithOneTerm() {
        // 0x100 to 0x103 differ only in bits 0 and 1, so one term with those bits as don't-care
        // covers all four; mask 0x7FF with the two low bits cleared gives 0x7FC, and the value is
        // 0x100.
        ArrayList<MaskValue> ids = new ArrayList<>(Arrays.asList(exact(0x100), exact(0x101), exact(0x102), exact(0x103)));
        LinkedHashSet<MaskValue> dnf = DNFCreator.getMinimalDNF(ids, false);
        assertEquals(1, dnf.size());
        MaskValue term = dnf.iterator().next();
        assertEquals(0x7FC, term.getMask());
        assertEquals(0x100, term.getValue());
    }

    @Test
    void standardEntryReducedToOneCanIdGetsTheStandardExactMask() {
        ArrayList<MaskValue> mvs = new ArrayList<>(Arrays.asList(
                MaskValue.createMaskValue(0x100, 0x7FE, MaskValue.MASK_BITS_STD, new LinkedHashSet<>(Arrays.asList(0x100, 0x101))),
                MaskValue.createMaskValue(0x101, 0x7FD, MaskValue.MASK_BITS_STD, new LinkedHashSet<>(Arrays.asList(0x101, 0x103))),
                MaskValue.createMaskValue(0x200, 0x7FC, MaskValue.MASK_BITS_STD, new LinkedHashSet<>(Arrays.asList(0x200, 0x201, 0x202)))));
        // Only the first entry after the overlap reduction is checked; it is expected to keep the
        // single id 0x100, so its mask becomes the exact standard mask.
        MaskValue reduced = FilterMaskHelper.reduceOverlaps(mvs, true).iterator().next();
        assertEquals(MaskValue.NO_DONTCARE_STD, reduced.getMask());
        assertEquals(0x100, reduced.getValue());
    }
}
