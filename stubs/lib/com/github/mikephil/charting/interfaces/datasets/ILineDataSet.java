/* Stand-in for MPAndroidChart's ILineDataSet (the library is not on Maven Central): what LineChart
 * reads from a line data set. */
package com.github.mikephil.charting.interfaces.datasets;

import android.graphics.DashPathEffect;

public interface ILineDataSet extends IDataSet {

	/** Width in dp. */
	float getLineWidth();

	boolean isDrawCirclesEnabled();

	int getHighLightColor();

	/** Width in dp. */
	float getHighlightLineWidth();

	/** Null for a solid highlight line. */
	DashPathEffect getDashPathEffectHighlight();
}
