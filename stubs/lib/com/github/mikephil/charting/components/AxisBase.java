/* Stand-in for MPAndroidChart's AxisBase (the library is not on Maven Central): whether an axis
 * is drawn at all, and with its line and grid lines. */
package com.github.mikephil.charting.components;

public abstract class AxisBase {

	private boolean mEnabled = true;

	private boolean mDrawAxisLine = true;
	private boolean mDrawGridLines = true;

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}

	public boolean isEnabled() {
		return mEnabled;
	}

	public void setDrawAxisLine(boolean enabled) {
		mDrawAxisLine = enabled;
	}

	public boolean isDrawAxisLineEnabled() {
		return mDrawAxisLine;
	}

	public void setDrawGridLines(boolean enabled) {
		mDrawGridLines = enabled;
	}

	public boolean isDrawGridLinesEnabled() {
		return mDrawGridLines;
	}
}
