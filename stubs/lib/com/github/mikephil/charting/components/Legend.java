/* Stand-in for MPAndroidChart's Legend (the library is not on Maven Central): only its enabled flag
 * is kept; this stand-in draws no legend. */
package com.github.mikephil.charting.components;

public class Legend {

	private boolean mEnabled = true;

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}
}
