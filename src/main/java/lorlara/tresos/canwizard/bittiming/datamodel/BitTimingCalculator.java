/*
 * Enumerates candidate CAN and CAN FD bit timings for a given baud rate and controller clock, and
 * checks those two rates. Callers use one of the two adaptor constants. Its getBitTimingConfigs
 * builds a short-lived calculator holding the rates and the filter. That calculator finds each
 * prescaler that divides the clock-to-baud ratio, hands each resulting time-quanta count to the
 * bus-specific generator, and keeps only the configurations the predicate accepts. The adaptors
 * also report per-bus bounds for sync jump width, secondary sample point and bitrate switching.
 */
package lorlara.tresos.canwizard.bittiming.datamodel;

import lorlara.tresos.canwizard.generated.operationstatus.CanWizardOperationStatus;
import lorlara.tresos.lib2.api.log.APIOperationStatus;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class BitTimingCalculator {
	public static final IBusSystemAdaptor BSA_CAN = new IBusSystemAdaptor() {
		@Override
		public int getMinSyncJumpWidth(BitTimingConfig btc) {
			return 1;
		}

		@Override
		public int getMaxSyncJumpWidth(BitTimingConfig btc) {
			// Capped by seg1, so a config with seg1 = 3 has a maximum of 3, not 4.
			return Math.min(4, btc.seg1);
		}

		@Override
		public List<BitTimingConfig> getBitTimingConfigs(long canBaudRate, long clockRateMcu, Predicate<BitTimingConfig> pred) {
			return new BitTimingCalculator(canBaudRate, clockRateMcu, pred).getBitTimingConfigs(CAN_BT_GENERATOR);
		}

		@Override
		public int getMinSecondarySamplePoint(BitTimingConfig btc) {
			// Classic CAN reports -1 for both secondary sample point bounds and, below, for both
			// bitrate switch bounds.
			return -1;
		}

		@Override
		public int getMaxSecondarySamplePoint(BitTimingConfig btc) {
			return -1;
		}

		@Override
		public int getMinTxBitrateSwitch(BitTimingConfig btc) {
			return -1;
		}

		@Override
		public int getMaxTxBitrateSwitch(BitTimingConfig btc) {
			return -1;
		}
	};

	public static final IBusSystemAdaptor BSA_CANFD = new IBusSystemAdaptor() {
		@Override
		public int getMinSyncJumpWidth(BitTimingConfig btc) {
			return 1;
		}

		@Override
		public int getMaxSyncJumpWidth(BitTimingConfig btc) {
			// With seg1 = 10 the cap is 10; the 48 limit binds only once seg1 exceeds it.
			return Math.min(48, btc.seg1);
		}
		
		@Override
		public List<BitTimingConfig> getBitTimingConfigs(long canBaudRate, long clockRateMcu, Predicate<BitTimingConfig> pred) {
			return new BitTimingCalculator(canBaudRate, clockRateMcu, pred).getBitTimingConfigs(CANFD_BT_GENERATOR);
		}

		@Override
		public int getMinSecondarySamplePoint(BitTimingConfig btc) {
			return 0;
		}

		@Override
		public int getMaxSecondarySamplePoint(BitTimingConfig btc) {
			return 255;
		}

		@Override
		public int getMinTxBitrateSwitch(BitTimingConfig btc) {
			return 0;  // OFF;
		}

		@Override
		public int getMaxTxBitrateSwitch(BitTimingConfig btc) {
			return 1;  // ON;
		}
	};
	
	/**
	 * Splits a quanta count into layouts with PropSeg from 1 up to numTqs - 4. What remains after
	 * sync and PropSeg goes half to seg1, and seg2 takes any odd extra tq, so seg2 >= seg1 >= 1.
	 * Example numTqs = 8: PropSeg 1 gives 1+1+3+3, and PropSeg 4 gives 1+4+1+2.
	 */
	private static final Function<Integer, List<BitTimingConfig>> CAN_BT_GENERATOR = new Function<Integer, List<BitTimingConfig>>() {
		private static final int MIN_NUM_TQS = 0x5;
	
		@Override
		public List<BitTimingConfig> apply(Integer t) {
			List<BitTimingConfig> ret = Collections.emptyList();
			int numTqs = t.intValue();
			// Counts below 5 return the immutable empty list, which addAll in calcBitTimingConfigs
			// adds nothing from.
			if (numTqs >= MIN_NUM_TQS) {
				ret = new LinkedList<BitTimingConfig>();
				for (int propSeg = 1; propSeg <= numTqs - 4; ++propSeg) {
					int availTqs = numTqs - (1 + propSeg);
					int seg1 = availTqs / 2;
					int seg2 = availTqs - seg1;
					ret.add(new BitTimingConfig(propSeg, seg1, seg2));
				}
			}
			return ret;
		}
	};

	/**
	 * Same split as the CAN generator, but PropSeg may be 0, so the smallest accepted count is 4,
	 * giving the single layout 1+0+1+2.
	 */
	private static final Function<Integer, List<BitTimingConfig>> CANFD_BT_GENERATOR = new Function<Integer, List<BitTimingConfig>>() {
		private static final int MIN_NUM_TQS = 0x4;
	
		@Override
		public List<BitTimingConfig> apply(Integer t) {
			List<BitTimingConfig> ret = Collections.emptyList();
			int numTqs = t.intValue();
			if (numTqs >= MIN_NUM_TQS) {
				ret = new LinkedList<BitTimingConfig>();
				for (int propSeg = 0; propSeg <= numTqs - 4; ++propSeg) {
					int availTqs = numTqs - (1 + propSeg);
					int seg1 = availTqs / 2;
					int seg2 = availTqs - seg1;
					ret.add(new BitTimingConfig(propSeg, seg1, seg2));
				}
			}
			return ret;
		}
	};

	private final Predicate<BitTimingConfig> m_filter;
	private final long m_canBaudRate;
	private final long m_clockRateMcu;
	
	/**
	 * Instances live only inside an adaptor call; pred must be non-null, because Stream.filter
	 * rejects null.
	 */
	private BitTimingCalculator(long canBaudRate, long clockRateMcu, Predicate<BitTimingConfig> pred) {
		m_canBaudRate = canBaudRate;
		m_clockRateMcu = clockRateMcu;
		m_filter = pred;
	}
	
	private List<BitTimingConfig> getBitTimingConfigs(Function<Integer, List<BitTimingConfig>> btGenerator) {
		return calcBitTimingConfigs(m_canBaudRate, m_clockRateMcu, btGenerator).stream().filter(m_filter).collect(Collectors.toList());
	}

	/**
	 * Returns an empty list unless baud > 0 and the clock is a strict multiple above it. Example:
	 * an 80 MHz clock at 500 kbit/s gives oversampling 160. Prescalers 1..80 that divide 160 yield
	 * counts 160, 80, 40, 32, 20, 16, 10, 8, 5, 4, 2, handed to btGen in that order, so results
	 * run from most to fewest quanta.
	 */
	private List<BitTimingConfig> calcBitTimingConfigs(long canBaudrate, long clockRateMcu, Function<Integer, List<BitTimingConfig>> btGen) {
		List<BitTimingConfig> ret = new LinkedList<BitTimingConfig>();
		if (canBaudrate > 0) {
			if (clockRateMcu > canBaudrate && (clockRateMcu % canBaudrate) == 0) {
				long oversampling = clockRateMcu / canBaudrate;  // is integer division because of checks above 
				// Stopping at half the ratio keeps numTqs at 2 or more; a prescaler equal to the
				// ratio (one tq per bit) is never tried.
				for (int prescaler = 1; prescaler <= (oversampling >> 1); ++prescaler) {
					if ((oversampling % prescaler) == 0) {
						int numTqs = (int)(oversampling / prescaler);
						ret.addAll(btGen.apply(numTqs));
					}
				}
			}
		}
		return ret;
	}	

	/**
	 * Collects problems into one status that starts as OK. A zero or negative baud rate, a clock
	 * below the baud rate, or a clock that is not a whole multiple of it each adds one error;
	 * equal rates pass.
	 */
	public static APIOperationStatus checkClockRateAndBaudRate(long cpuClock, long canBaudRate, String ccPath) {
		APIOperationStatus ret = APIOperationStatus.getOkStatus();
		if (canBaudRate > 0 && cpuClock >= canBaudRate) { 
			if (cpuClock % canBaudRate != 0) {
				ret.addStatus(CanWizardOperationStatus.BITTIMING_INVALID_CAN_MCU_CLOCK_RATE_NO_MULTIPLE_OF_BR(ccPath));
			}
		} else {
			// The baud-rate error takes precedence, so a non-positive baud rate never also reports
			// the clock.
			ret.addStatus(canBaudRate <= 0 ? CanWizardOperationStatus.BITTIMING_INVALID_CAN_CC_BAUDRATE(ccPath) : CanWizardOperationStatus.BITTIMING_INVALID_CAN_MCU_CLOCK_RATE(ccPath));
		}
		return ret;
	}
	
	/**
	 * Per-bus strategy; each bound method takes the config so that limits can depend on its
	 * segments, as the SJW maxima do.
	 */
	public interface IBusSystemAdaptor {
		int getMinSyncJumpWidth(BitTimingConfig btc);
		int getMaxSyncJumpWidth(BitTimingConfig btc);
		int getMinSecondarySamplePoint(BitTimingConfig btc);
		int getMaxSecondarySamplePoint(BitTimingConfig btc);
		int getMinTxBitrateSwitch(BitTimingConfig btc);
		int getMaxTxBitrateSwitch(BitTimingConfig btc);
		List<BitTimingConfig> getBitTimingConfigs(long canBaudRate, long clockRateMcu, Predicate<BitTimingConfig> pred);
	}
}
