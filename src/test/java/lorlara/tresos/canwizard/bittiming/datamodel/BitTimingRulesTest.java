/*
 * Checks how textual resource conditions become bit timing predicates: a named segment or a sum of
 * named segments is compared with a number.
 */
package lorlara.tresos.canwizard.bittiming.datamodel;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class BitTimingRulesTest {

    @Test
    void resourceConditionsCompareSegmentSums() {
        BitTimingPredicate pred = BitTimingPredicate.fromCondition("PropSeg + Seg1 >= 4");
        assertTrue(pred.test(new BitTimingConfig(1, 3, 3)));
        // For 1/2/2, PropSeg + Seg1 is 3, which is below 4.
        assertFalse(pred.test(new BitTimingConfig(1, 2, 2)));
        assertTrue(BitTimingPredicate.fromCondition("Seg2 = 3").test(new BitTimingConfig(1, 3, 3)));
        // Only a single = is accepted as equality, and an unknown segment name such as Seg3 is
        // refused.
        assertThrows(IllegalArgumentException.class, () -> BitTimingPredicate.fromCondition("Seg2 == 3"));
        assertThrows(IllegalArgumentException.class, () -> BitTimingPredicate.fromCondition("Seg3 > 0"));
    }
}
