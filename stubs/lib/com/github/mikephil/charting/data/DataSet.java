/* Stand-in for MPAndroidChart's DataSet (the library is not on Maven Central): a list of entries,
 * with their colours and whether they can be highlighted. */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> implements IDataSet {

	private final List<T> mEntries;
	private int[] mColors = { 0xFF8CEAFF };
	private boolean mHighlightEnabled = true;

	/** The label names the set in a legend, which this stand-in does not draw. */
	public DataSet(List<T> yVals, String label) {
		mEntries = (yVals == null ? new ArrayList<T>() : yVals);
	}

	@Override
	public int getEntryCount() {
		return mEntries.size();
	}

	@Override
	public T getEntryForIndex(int index) {
		return mEntries.get(index);
	}

	@Override
	public T getEntryForXIndex(int xIndex) {
		T nearest = null;
		for (T e : mEntries) {
			if (nearest == null || Math.abs(e.getXIndex() - xIndex) < Math.abs(nearest.getXIndex() - xIndex)) {
				nearest = e;
			}
		}
		return nearest;
	}

	public void setColor(int color) {
		mColors = new int[] { color };
	}

	/** Colours as ARGB values; stacked bars take one per segment. */
	public void setColors(int... colors) {
		// An empty call keeps the old colours; MPAndroidChart would store the empty list.
		if (colors.length > 0) {
			mColors = colors.clone();
		}
	}

	@Override
	public int getColor() {
		return mColors[0];
	}

	public int getColor(int index) {
		return mColors[index % mColors.length];
	}

	public void setHighlightEnabled(boolean enabled) {
		mHighlightEnabled = enabled;
	}

	@Override
	public boolean isHighlightEnabled() {
		return mHighlightEnabled;
	}
}
