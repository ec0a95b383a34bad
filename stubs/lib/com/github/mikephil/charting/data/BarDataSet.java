/* Stand-in for MPAndroidChart's BarDataSet (the library is not on Maven Central): bar entries and
 * the share of each x slot left empty between bars. */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarDataSet extends DataSet<BarEntry> {

	private float mBarSpace = 0.15f;

	public BarDataSet(List<BarEntry> yVals, String label) {
		super(yVals, label);
	}

	/** Percent of each slot left empty, e.g. 60 draws bars 40% of a slot wide. */
	public void setBarSpacePercent(float percent) {
		// Clamped to 0 to 100 here; MPAndroidChart only divides by 100.
		mBarSpace = Math.max(0f, Math.min(100f, percent)) / 100f;
	}

	/** The empty share of a slot, from 0 to 1. */
	public float getBarSpace() {
		return mBarSpace;
	}
}
