/* Stand-in for MPAndroidChart's BarEntry (the library is not on Maven Central): a stacked bar, whose
 * value is the sum of its segments, e.g. {40, 60} is a bar of 100 in two parts. */
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

	private final float[] mVals;

	public BarEntry(float[] vals, int xIndex) {
		super(sum(vals), xIndex);
		// Copied here; MPAndroidChart's BarEntry keeps the caller's array.
		mVals = vals.clone();
	}

	public float[] getVals() {
		return mVals;
	}

	private static float sum(float[] vals) {
		float total = 0f;
		for (float v : vals) {
			total += v;
		}
		return total;
	}
}
