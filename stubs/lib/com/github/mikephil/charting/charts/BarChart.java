/* Stand-in for MPAndroidChart's BarChart (the library is not on Maven Central): draws one bar per
 * entry, centred in its x slot and narrowed by the set's bar space; a stacked entry draws one
 * segment per value, each in the set's colour of that index. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends BarLineChartBase<BarData> {

	public BarChart(Context context) {
		super(context);
	}

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// Each x index owns a slot one unit wide, from index - 0.5 to index + 0.5.
	@Override
	protected float getXMin() {
		return -0.5f;
	}

	@Override
	protected float getXMax() {
		return Math.max(1, mData.getXValCount()) - 0.5f;
	}

	@Override
	protected void drawData(Canvas canvas) {
		mRenderPaint.setStyle(Paint.Style.FILL);
		for (BarDataSet set : mData.getDataSets()) {
			float half = (1f - set.getBarSpace()) / 2f;
			for (int i = 0; i < set.getEntryCount(); i++) {
				BarEntry e = set.getEntryForIndex(i);
				float left = xToPx(e.getXIndex() - half);
				float right = xToPx(e.getXIndex() + half);
				// Positive values stack up from zero and negative ones down from it.
				float above = 0f;
				float below = 0f;
				float[] vals = e.getVals();
				for (int k = 0; k < vals.length; k++) {
					float from = (vals[k] >= 0 ? above : below);
					float to = from + vals[k];
					if (vals[k] >= 0) {
						above = to;
					} else {
						below = to;
					}
					mRenderPaint.setColor(set.getColor(k));
					canvas.drawRect(left, yToPx(Math.max(from, to)), right, yToPx(Math.min(from, to)), mRenderPaint);
				}
			}
		}
	}
}
