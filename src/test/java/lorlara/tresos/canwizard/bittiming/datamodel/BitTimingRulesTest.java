package lorlara.tresos.canwizard.bittiming.datamodel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class BitTimingRulesTest {

    @Test
    void candidatesComeFromEveryPrescalerOfTheClock() {
        // 16 MHz / 500 kbit/s = 32, so 32, 16 and 8 time quanta (4 and 2 are too short for CAN).
        List<BitTimingConfig> btcs = BitTimingCalculator.BSA_CAN.getBitTimingConfigs(500000, 16000000, btc -> true);
        assertEquals(List.of(8, 16, 32), btcs.stream().map(BitTimingConfig::getNumberOfTqs).distinct().sorted().collect(Collectors.toList()));
        assertTrue(btcs.contains(new BitTimingConfig(1, 3, 3)));
        // CAN FD allows a propagation segment of 0 and 4 time quanta.
        assertTrue(BitTimingCalculator.BSA_CANFD.getBitTimingConfigs(2000000, 16000000, btc -> true).contains(new BitTimingConfig(0, 1, 2)));
        assertTrue(BitTimingCalculator.BSA_CAN.getBitTimingConfigs(500000, 16100000, btc -> true).isEmpty());
    }

    @Test
    void clockMustBeAMultipleOfTheBaudRate() {
        assertTrue(BitTimingCalculator.checkClockRateAndBaudRate(16000000, 500000, "cc").isOk());
        assertFalse(BitTimingCalculator.checkClockRateAndBaudRate(16100000, 500000, "cc").isOk());
        assertFalse(BitTimingCalculator.checkClockRateAndBaudRate(400000, 500000, "cc").isOk());
        assertFalse(BitTimingCalculator.checkClockRateAndBaudRate(16000000, 0, "cc").isOk());
    }

    @Test
    void resourceConditionsCompareSegmentSums() {
        BitTimingPredicate pred = BitTimingPredicate.fromCondition("PropSeg + Seg1 >= 4");
        assertTrue(pred.test(new BitTimingConfig(1, 3, 3)));
        assertFalse(pred.test(new BitTimingConfig(1, 2, 2)));
        assertTrue(BitTimingPredicate.fromCondition("Seg2 = 3").test(new BitTimingConfig(1, 3, 3)));
        assertThrows(IllegalArgumentException.class, () -> BitTimingPredicate.fromCondition("Seg2 == 3"));
        assertThrows(IllegalArgumentException.class, () -> BitTimingPredicate.fromCondition("Seg3 > 0"));
    }
}
