/* Stand-in for MPAndroidChart's LineChart (the library is not on Maven Central): draws each line
 * data set as a polyline in its colour and width, with circles unless switched off. A touch
 * highlights the first data set's entry nearest the touched x index, draws the highlight lines and
 * shows the MarkerView there. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends BarLineChartBase<LineData> {

	private MarkerView mMarkerView = null;
	private final Path mPath = new Path();

	public LineChart(Context context) {
		super(context);
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The view drawn at the highlighted point. */
	public void setMarkerView(MarkerView v) {
		mMarkerView = v;
	}

	@Override
	protected void drawData(Canvas canvas) {
		mRenderPaint.setStrokeJoin(Paint.Join.ROUND);
		for (ILineDataSet set : mData.getDataSets()) {
			int count = set.getEntryCount();
			mPath.reset();
			for (int i = 0; i < count; i++) {
				Entry e = set.getEntryForIndex(i);
				if (i == 0) {
					mPath.moveTo(xToPx(e.getXIndex()), yToPx(e.getVal()));
				} else {
					mPath.lineTo(xToPx(e.getXIndex()), yToPx(e.getVal()));
				}
			}
			mRenderPaint.setStyle(Paint.Style.STROKE);
			mRenderPaint.setColor(set.getColor());
			mRenderPaint.setStrokeWidth(set.getLineWidth() * mDensity);
			canvas.drawPath(mPath, mRenderPaint);
			mRenderPaint.setStyle(Paint.Style.FILL);
			// Circles are filled, 4 dp wide and in the line's colour, with no hole. MPAndroidChart
			// draws them in the set's own circle colour and radius, with a hole by default.
			for (int i = 0; i < count && set.isDrawCirclesEnabled(); i++) {
				Entry e = set.getEntryForIndex(i);
				canvas.drawCircle(xToPx(e.getXIndex()), yToPx(e.getVal()), 4 * mDensity, mRenderPaint);
			}
		}
		drawHighlight(canvas);
	}

	/*
	 * Draws dashed or solid lines through the highlighted point, then the marker view with its
	 * offsets, kept inside the chart.
	 */
	private void drawHighlight(Canvas canvas) {
		if (mHighlight == null || mHighlight.getDataSetIndex() >= mData.getDataSetCount()) {
			return;
		}
		ILineDataSet set = mData.getDataSetByIndex(mHighlight.getDataSetIndex());
		Entry e = set.getEntryForXIndex(mHighlight.getXIndex());
		if (e == null || !set.isHighlightEnabled()) {
			return;
		}
		float x = xToPx(e.getXIndex());
		float y = yToPx(e.getVal());
		mPath.reset();
		mPath.moveTo(x, mContent.top);
		mPath.lineTo(x, mContent.bottom);
		mPath.moveTo(mContent.left, y);
		mPath.lineTo(mContent.right, y);
		mRenderPaint.setStyle(Paint.Style.STROKE);
		mRenderPaint.setColor(set.getHighLightColor());
		mRenderPaint.setStrokeWidth(set.getHighlightLineWidth() * mDensity);
		mRenderPaint.setPathEffect(set.getDashPathEffectHighlight());
		canvas.drawPath(mPath, mRenderPaint);
		mRenderPaint.setPathEffect(null);

		if (mMarkerView == null) {
			return;
		}
		mMarkerView.refreshContent(e, mHighlight);
		mMarkerView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int width = mMarkerView.getMeasuredWidth();
		int height = mMarkerView.getMeasuredHeight();
		mMarkerView.layout(0, 0, width, height);
		float left = Math.max(0, Math.min(x + mMarkerView.getXOffset(x), getWidth() - width));
		float top = Math.max(0, Math.min(y + mMarkerView.getYOffset(y), getHeight() - height));
		canvas.save();
		canvas.translate(left, top);
		mMarkerView.draw(canvas);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!hasEntries() || mContent.isEmpty()) {
			return super.onTouchEvent(event);
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// An empty first set, or one with highlighting off, highlights nothing.
			ILineDataSet set = mData.getDataSetByIndex(0);
			Entry e = set.getEntryForXIndex(Math.round(pxToX(event.getX())));
			mHighlight = (e != null && set.isHighlightEnabled() ? new Highlight(e.getXIndex(), 0) : null);
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
			performClick();
			break;
		default:
			break;
		}
		return true;
	}
}
