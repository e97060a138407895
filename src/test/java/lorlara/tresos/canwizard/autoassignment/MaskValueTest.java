package lorlara.tresos.canwizard.autoassignment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import lorlara.tresos.canwizard.autoassignment.defaultassignmentpolicy.DNFCreator;
import lorlara.tresos.lib2.api.util.Pair;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;

import org.junit.jupiter.api.Test;

class MaskValueTest {

    private static MaskValue exact(int canId) {
        return MaskValue.createMaskValue(canId, MaskValue.NO_DONTCARE_STD, MaskValue.MASK_BITS_STD,
                new LinkedHashSet<>(Arrays.asList(canId)));
    }

    @Test
    void minimalMaskOfTwoIdsKeepsTheirCommonBits() {
        MaskValue mv = MaskValue.createMaskValue(0, 0, MaskValue.MASK_BITS_STD, new LinkedHashSet<>(Arrays.asList(0x101, 0x102)));
        Pair<Integer, Integer> maskValue = MaskValue.getMinimalFilterMaskAndValue(mv);
        assertEquals(0x7FC, maskValue.getFirst().intValue());
        assertEquals(0x100, maskValue.getLast().intValue());
    }

    @Test
    void losslessJoinNeedsExactlyOneDifferingBit() {
        assertEquals(0, MaskValue.getLosslessJoinPos(exact(0x100), exact(0x101)));
        assertEquals(-1, MaskValue.getLosslessJoinPos(exact(0x100), exact(0x103)));
        MaskValue joined = MaskValue.joinLossless(exact(0x100), exact(0x101), 0);
        assertEquals(0x7FE, joined.getMask());
        assertTrue(joined.processesCanId(0x101));
        assertFalse(joined.processesCanId(0x102));
    }

    @Test
    void minimalDnfCoversFourAdjacentIdsWithOneTerm() {
        ArrayList<MaskValue> ids = new ArrayList<>(Arrays.asList(exact(0x100), exact(0x101), exact(0x102), exact(0x103)));
        LinkedHashSet<MaskValue> dnf = DNFCreator.getMinimalDNF(ids, false);
        assertEquals(1, dnf.size());
        MaskValue term = dnf.iterator().next();
        assertEquals(0x7FC, term.getMask());
        assertEquals(0x100, term.getValue());
    }
}
