/*
 * Immutable layout of one bit in time quanta: a single sync tq, then propSeg and seg1 up to the
 * sample point, then seg2. From these three counts it derives the sample point position, total
 * length, a textual picture and its identity.
 */
package lorlara.tresos.canwizard.bittiming.datamodel;

public class BitTimingConfig {
	public final int propSeg;
	public final int seg1;
	public final int seg2;
	
	public BitTimingConfig(int propSeg, int seg1, int seg2) {
		this.propSeg = propSeg;
		this.seg1 = seg1;
		this.seg2 = seg2;
	}
	
	public int getSamplePoint() {
		return (1 + propSeg + seg1);
	}

	public int getNumberOfTqs() {
		return getSamplePoint() + seg2;
	}
	
	/**
	 * Draws one character per tq; propSeg 2, seg1 3, seg2 3 gives SPP111222.
	 */
	public String getName() {
		StringBuilder b = new StringBuilder();
		addNChar('S', 1, b);
		addNChar('P', propSeg, b);
		addNChar('1', seg1, b);
		addNChar('2', seg2, b);
		return b.toString();
	}
	
	@Override
	public String toString() {
		return getName();
	}
	
	private void addNChar(char ch, int n, StringBuilder b) {
		for (int i = 0; i < n; i++) {
			b.append(ch);
		}
	}

	public double getSamplePointPercentage() {
		return getSamplePointPercentage(getSamplePoint());
	}
	
	/**
	 * A sample point at tq 6 of 9 gives 66.67.
	 */
	public double getSamplePointPercentage(int samplePointInTq) {
		return (((double)samplePointInTq / getNumberOfTqs()) * 100.d);
	}
	
	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		} else {
			boolean ret = false;
			if (o instanceof BitTimingConfig) {
				// Equality compares packed hash codes, which is exact only while each segment
				// stays within 0..255.
				ret = hashCode() == ((BitTimingConfig)o).hashCode();
			}
			return ret;
		}
	}

	@Override
	public int hashCode() {
		return propSeg + (seg1 << 8) + (seg2 << 16);
	}
}
