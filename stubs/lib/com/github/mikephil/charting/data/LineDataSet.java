/* Stand-in for MPAndroidChart's LineDataSet (the library is not on Maven Central): a polyline's
 * entries with its line width, circles and highlight-line style. */
package com.github.mikephil.charting.data;

import android.graphics.DashPathEffect;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

public class LineDataSet extends DataSet<Entry> implements ILineDataSet {

	private float mLineWidth = 2.5f;
	private boolean mDrawCircles = true;
	private int mHighLightColor = 0xFFFFBB73;
	private float mHighlightLineWidth = 0.5f;
	private DashPathEffect mHighlightDash = null;

	public LineDataSet(List<Entry> yVals, String label) {
		super(yVals, label);
	}

	/** Width in dp, kept between 0.2 and 10. */
	public void setLineWidth(float width) {
		mLineWidth = Math.max(0.2f, Math.min(10f, width));
	}

	@Override
	public float getLineWidth() {
		return mLineWidth;
	}

	public void setDrawCircles(boolean enabled) {
		mDrawCircles = enabled;
	}

	@Override
	public boolean isDrawCirclesEnabled() {
		return mDrawCircles;
	}

	public void setHighLightColor(int color) {
		mHighLightColor = color;
	}

	@Override
	public int getHighLightColor() {
		return mHighLightColor;
	}

	/** Width in dp. */
	public void setHighlightLineWidth(float width) {
		mHighlightLineWidth = width;
	}

	@Override
	public float getHighlightLineWidth() {
		return mHighlightLineWidth;
	}

	/** Dashes of lineLength pixels with spaceLength gaps, starting at phase. */
	public void enableDashedHighlightLine(float lineLength, float spaceLength, float phase) {
		mHighlightDash = new DashPathEffect(new float[] { lineLength, spaceLength }, phase);
	}

	@Override
	public DashPathEffect getDashPathEffectHighlight() {
		return mHighlightDash;
	}
}
