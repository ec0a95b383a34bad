/* Stand-in for MPAndroidChart's BarData (the library is not on Maven Central): x labels and the bar
 * data set of a BarChart. */
package com.github.mikephil.charting.data;

import java.util.Collections;
import java.util.List;

public class BarData extends ChartData<BarDataSet> {

	public BarData(List<String> xVals, BarDataSet dataSet) {
		super(xVals, Collections.singletonList(dataSet));
	}
}
