/* Stand-in for MPAndroidChart's ChartData (the library is not on Maven Central): the x labels and
 * data sets a chart draws. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends IDataSet> {

	private final List<String> mXVals;
	private final List<T> mDataSets;
	private boolean mDrawValues = true;

	public ChartData(List<String> xVals, List<T> dataSets) {
		mXVals = (xVals == null ? new ArrayList<String>() : xVals);
		// A copy, so clearValues leaves the caller's list alone.
		mDataSets = (dataSets == null ? new ArrayList<T>() : new ArrayList<T>(dataSets));
	}

	public List<String> getXVals() {
		return mXVals;
	}

	public int getXValCount() {
		return mXVals.size();
	}

	public List<T> getDataSets() {
		return mDataSets;
	}

	public int getDataSetCount() {
		return mDataSets.size();
	}

	public T getDataSetByIndex(int index) {
		return mDataSets.get(index);
	}

	/** Entries in all sets; the charts show their no-data text when it is 0. */
	public int getEntryCount() {
		int count = 0;
		for (T set : mDataSets) {
			count += set.getEntryCount();
		}
		return count;
	}

	/** Only stored: this stand-in never draws the values beside points or bars. */
	public void setDrawValues(boolean enabled) {
		mDrawValues = enabled;
	}

	/** Removes every data set. */
	public void clearValues() {
		// MPAndroidChart keeps the caller's list, so there this empties that list too.
		mDataSets.clear();
	}
}
