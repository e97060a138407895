/*
 * Filters bit timing configs by one value derived from their segments, within an optional
 * inclusive range. It also clamps controller settings that are not part of the config into such a
 * range. Each Segment constant supplies how its value is read, labelled and printed, and whether
 * it adjusts a Controller.BitTiming; the predicate pairs one constant with one ParameterRange.
 * Segments that read -1 pass every config in test and act only through enforceConformingVal.
 * getFilterInfo renders the label and range for display.
 */
package lorlara.tresos.canwizard.bittiming.datamodel;

import lorlara.tresos.lib2.api.util.Pair;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.function.Predicate;

public class BitTimingSegmentPredicate implements Predicate<BitTimingConfig> {
	/**
	 * Both bounds are open, so every config passes.
	 */
	public static final BitTimingSegmentPredicate PRED_ALL = new BitTimingSegmentPredicate(new ParameterRange(null, null), Segment.PROPSEG);
	private final ParameterRange m_range;
	private final Segment m_segment;
	
	public enum Segment {
		PROPSEG {
			@Override
			public int getSegment(BitTimingConfig btc) {
				return btc.propSeg;
			}
		},
		SEG1 {
			@Override
			public int getSegment(BitTimingConfig btc) {
				return btc.seg1;
			}

		},
		SEG2 {
			@Override
			public int getSegment(BitTimingConfig btc) {
				return btc.seg2;
			}

		},
		SAMPLEPOINT {
			@Override
			public int getSegment(BitTimingConfig btc) {
				// The value is in hundredths of a percent: a sample point at tq 6 of 9 gives
				// round(6666.67) = 6667, printed as 66.67.
				double samplePoint = 1 + btc.propSeg + btc.seg1;
				double totalBitLen = samplePoint + btc.seg2;
				return (int)Math.round((samplePoint / totalBitLen) * 10000.);
			}
			@Override
			public String getLabel() {
				return "Sample Point [%]";
			}
			@Override
			public String getMinString(ParameterRange rng) {
				return doGetPercMinString(rng);
			}
			@Override
			public String getMaxString(ParameterRange rng) {
				return doGetPercMaxString(rng);
			}
		},
		TIMEQUANTA {
			@Override
			public int getSegment(BitTimingConfig btc) {
				return btc.getNumberOfTqs();
			}
			@Override
			public String getLabel() {
				return "Tqs/Bit";
			}
		},
		SYNCJUMPWIDTH {
			@Override
			public String getLabel() {
				return "SJW [%]";
			}
			@Override
			public String getMinString(ParameterRange rng) {
				return doGetPercMinString(rng);
			}
			@Override
			public String getMaxString(ParameterRange rng) {
				return doGetPercMaxString(rng);
			}
			
			@Override
			public void enforceConformingVal(Controller.BitTiming bt, ParameterRange range, BigDecimal bitTimeInNs) {
				// The range is in hundredths of a percent of the bit and is converted to tqs
				// before clamping.
				Integer confVal = getConformingVal(bt.getSyncJumpWidth(), getNormalizedSJWRange(bt, range));  
				bt.setSyncJumpWidth(confVal);
			}

			private ParameterRange getNormalizedSJWRange(Controller.BitTiming bt, ParameterRange rng) {
				int tqs = bt.getBitTimingConfig().getNumberOfTqs();
				// Min rounds up and max rounds down to stay inside the range: 16 tqs with
				// 1000..2500 gives 2..4. If the rounded max falls below the min, it is raised to
				// it: 8 tqs with 2000..2400 gives 2 and 1, so 2..2.
				Integer minNormalized = rng.min != null ? (int)Math.ceil(tqs * (rng.min / 10000.)) : null;
				Integer maxNormalized = rng.max != null ? (int)Math.floor(tqs * (rng.max / 10000.)) : null;
				if (minNormalized != null && maxNormalized != null) {
					maxNormalized = Math.max(minNormalized.intValue(), maxNormalized.intValue());
				}
				return new ParameterRange(minNormalized, maxNormalized);
			}
		},
		TRCVDELAYCOMP {
			@Override
			public String getLabel() {
				return "TrcvDelayComp [ns]";
			}
			@Override
			public void enforceConformingVal(Controller.BitTiming bt, ParameterRange trcvDelayCompRangeNs, BigDecimal bitTimeInNs) {
				Integer ssp = bt.getSecondarySamplePoint();
				// Without a secondary sample point nothing is changed.
				if (ssp != null) {
					ParameterRange sspRangeInTq = getSSPRange(trcvDelayCompRangeNs, bitTimeInNs, bt.getBitTimingConfig().getNumberOfTqs());
					Integer confVal = getConformingVal(ssp, sspRangeInTq);  
					// An empty tq range clears the value instead of keeping the clamped one.
					if (sspRangeInTq.min != null && sspRangeInTq.max != null && sspRangeInTq.min.intValue() > sspRangeInTq.max.intValue()) {
						confVal = null;  // not implementable
					}
					bt.setSecondarySamplePoint(confVal);
				}
			}
			@Override
			public String getMinString(ParameterRange rng) {
				return rng.min == null ? "0" : rng.min.toString();
			}
			@Override
			public String getMaxString(ParameterRange rng) {
				return rng.max == null ? "inf" : rng.max.toString();
			}
			
			private ParameterRange getSSPRange(ParameterRange trcvDelayCompRangeNs, BigDecimal bitTimeInNs, int nrTqs) {
				Integer sspTqMin = null;
				Integer sspTqMax = null;
				// One tq in ns is the bit time divided by the tq count.
				BigDecimal tqNs = Controller.safeDivideBigDecimal(bitTimeInNs, BigDecimal.valueOf(nrTqs));
				if (trcvDelayCompRangeNs.min != null) {
					// Dividing a scale-0 value keeps scale 0, so the rounding mode yields a whole
					// tq. Example: 500 ns over 10 tqs is 50 ns per tq, so 120..180 ns becomes
					// 3..3, while 110..140 ns becomes 3..2, which the caller treats as not
					// implementable.
					sspTqMin = BigDecimal.valueOf(trcvDelayCompRangeNs.min.longValue()).divide(tqNs, RoundingMode.CEILING).intValue();
				}
				if (trcvDelayCompRangeNs.max != null) {
					sspTqMax = BigDecimal.valueOf(trcvDelayCompRangeNs.max.longValue()).divide(tqNs, RoundingMode.FLOOR).intValue();
				}
				return new ParameterRange(sspTqMin, sspTqMax);
			}
		},
		TXBITRATESWITCH {
			@Override
			public String getLabel() {
				return "TxBitRateSwitch";
			}
			@Override
			public void enforceConformingVal(Controller.BitTiming bt, ParameterRange range, BigDecimal bitTimeInNs) {
				boolean val = bt.getTxBitRateSwitch();
				// The flag is handled as 0 or 1 so the shared clamp applies; the result is never
				// null because the input is not, and any positive result means on.
				Integer currVal = val ? Integer.valueOf(1) : Integer.valueOf(0);
				Integer confVal = getConformingVal(currVal, range);  
				val =  (confVal.intValue() > 0);
				bt.setTxBitRateSwitch(val);
			}
            @Override
            public String getMinString(ParameterRange rng) {
                // A null or 0 min shows OFF; any other min shows ON.
                return (rng.min == null || rng.min.intValue() == 0) ? "OFF" : "ON";
            }
			@Override
			public String getMaxString(ParameterRange rng) {
                return (rng.max == null || rng.max.intValue() == 1) ? "ON" : "OFF";
			}
		}
		;
		
		/**
		 * The default of -1 tells test to let every config pass.
		 */
		public int getSegment(BitTimingConfig btc) {
			return -1;
		}
		
		/**
		 * Does nothing by default; only SYNCJUMPWIDTH, TRCVDELAYCOMP and TXBITRATESWITCH override
		 * it.
		 */
		public void enforceConformingVal(Controller.BitTiming bt, ParameterRange range, BigDecimal bitTimeInNs) {
		}
		
		/**
		 * Raises a value below min to min, then lowers a value above max to max, so max wins when
		 * min > max. A null value takes min, else max, else stays null. Example: 5 with 2..4 gives
		 * 4.
		 */
		public static Integer getConformingVal(Integer currentVal, ParameterRange range) {
			Integer val = currentVal;
			if (val != null) {
				if (range.min != null && val.intValue() < range.min.intValue()) {
					val = range.min.intValue();
				}
				if (range.max != null && val.intValue() > range.max.intValue()) {
					val = range.max.intValue();
				}
			} else {
				if (range.min != null) {
					val = range.min.intValue();
				} else if (range.max != null) {
					val = range.max.intValue();
				}
			}
			return val;
		}

		public String getLabel() {
			return "";
		}
		public String getMinString(ParameterRange rng) {
			return rng.min == null ? "0" : rng.min.toString();
		}
		public String getMaxString(ParameterRange rng) {
			return rng.max == null ? "inf" : rng.max.toString();
		}
		
		protected String doGetPercMinString(ParameterRange rng) {
			Integer val = rng.min;
			// Converts hundredths back to percent: 7000 gives 70.0.
			return val != null ? Double.valueOf(val.intValue() / 100.).toString() : "0.0";
		}
		protected String doGetPercMaxString(ParameterRange rng) {
			Integer val = rng.max;
			return val != null ? Double.valueOf(val.intValue() / 100.).toString() : "inf";
		}
	}
	
	public static class ParameterRange {
		public Integer min;
		public Integer max;
		
		public ParameterRange(Integer min, Integer max) {
			this.min = min; 
			this.max = max;
		}
		
		/**
		 * Tightens an outside upper limit to the smaller of otherMax and the range max, or leaves
		 * otherMax when there is no range max.
		 */
		public static int max(ParameterRange rng, int otherMax) {
			return rng != null && rng.max != null ? Math.min(otherMax, rng.max.intValue()) : otherMax;
		}

		/**
		 * Tightens an outside lower limit to the larger of otherMin and the range min, or leaves
		 * otherMin when there is no range min.
		 */
		public static int min(ParameterRange rng, int otherMin) {
			return rng != null && rng.min != null ? Math.max(otherMin, rng.min.intValue()) : otherMin;
		}
	}
	
	public BitTimingSegmentPredicate(ParameterRange range, Segment segment) {
		m_range = range;
		m_segment = segment;
	}
	
	
	
	@Override
	public boolean test(BitTimingConfig c) {
		int val = m_segment.getSegment(c);
		// Negative readings always pass; otherwise both present bounds are inclusive. m_range
		// itself must be non-null.
		boolean ret = val < 0 || 
				    ((m_range.min == null || m_range.min.intValue() <= val) && 
					(m_range.max == null || m_range.max.intValue() >= val)
				   );
		return ret;
	}
	
	/**
	 * Example: SAMPLEPOINT with 7000..8500 gives the label Sample Point [%] and the range [70.0 ..
	 * 85.0].
	 */
	public Pair<String, String> getFilterInfo() {
		return new Pair<String, String>(m_segment.getLabel(), makeRangeString());
	}

	public void enforceConformingVal(Controller.BitTiming bt, BigDecimal bitTimeInNs) {
		m_segment.enforceConformingVal(bt, m_range, bitTimeInNs);
	}
	
	private String makeRangeString() {
		StringBuilder b = new StringBuilder("[");
		b.append(m_segment.getMinString(m_range));
		b.append(" .. ");
		b.append(m_segment.getMaxString(m_range));
		b.append("]");
		return b.toString();
	}
}
