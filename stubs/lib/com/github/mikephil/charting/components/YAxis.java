/* Stand-in for MPAndroidChart's YAxis (the library is not on Maven Central): how many labels the
 * axis shows and whether they are forced to that exact count. */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

	private int mLabelCount = 6;
	private boolean mForceLabels = false;

	/**
	 * Count is kept between 2 and 25. Without force the labels sit on round values (1, 2, 2.5 or 5
	 * times a power of ten) from zero; with force they split the data range evenly.
	 */
	public void setLabelCount(int count, boolean force) {
		mLabelCount = Math.max(2, Math.min(25, count));
		mForceLabels = force;
	}

	public int getLabelCount() {
		return mLabelCount;
	}

	public boolean isForceLabelsEnabled() {
		return mForceLabels;
	}
}
