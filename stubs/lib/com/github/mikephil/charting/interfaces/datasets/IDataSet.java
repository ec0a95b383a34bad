/* Stand-in for MPAndroidChart's IDataSet (the library is not on Maven Central): what the charts
 * read from any data set. */
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

public interface IDataSet {

	int getEntryCount();

	Entry getEntryForIndex(int index);

	/** The entry whose x index is nearest, or null when the set is empty. */
	Entry getEntryForXIndex(int xIndex);

	int getColor();

	boolean isHighlightEnabled();
}
