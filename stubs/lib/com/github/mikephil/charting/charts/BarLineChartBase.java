/* Stand-in for MPAndroidChart's BarLineChartBase (the library is not on Maven Central): the View
 * under LineChart and BarChart. onDraw draws the y axes with their labels, the x axis with its
 * labels and then the data (left to the subclass); with no entries, or after clear()/clearValues(),
 * it draws the no-data text instead. Description, borders, grid background and the drag, scale and
 * pinch flags are only stored: this stand-in draws none of the first three and does not zoom. */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.XAxis.XAxisPosition;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

import java.text.DecimalFormat;
import java.util.List;

public abstract class BarLineChartBase<T extends ChartData<?>> extends View {

	protected T mData = null;
	protected Highlight mHighlight = null;
	protected final float mDensity;
	// The area inside the axes, in pixels, set by each draw.
	protected final RectF mContent = new RectF();
	protected final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private String mDescription = "";
	private String mNoDataText = "No chart data available.";
	private boolean mDrawBorders = false;
	private boolean mDrawGridBackground = false;
	private boolean mDragEnabled = true;
	private boolean mScaleEnabled = true;
	private boolean mPinchZoom = false;
	private float mExtraBottomOffset = 0f;

	private final XAxis mXAxis = new XAxis();
	private final YAxis mAxisLeft = new YAxis();
	private final YAxis mAxisRight = new YAxis();
	private final Legend mLegend = new Legend();

	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final DecimalFormat mFormat = new DecimalFormat("0.##");

	// The y axis range and label values, set by each draw.
	private float mYMin = 0f;
	private float mYMax = 1f;
	private float[] mYLabels = new float[0];

	public BarLineChartBase(Context context) {
		this(context, null);
	}

	public BarLineChartBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
		mTextPaint.setTextSize(10 * mDensity);
		mTextPaint.setColor(Color.BLACK);
		mLinePaint.setStrokeWidth(1 * mDensity);
		mInfoPaint.setTextSize(12 * mDensity);
		mInfoPaint.setColor(0xFFF7BD33);
		mInfoPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setDescription(String description) {
		mDescription = description;
	}

	/** Shown in the middle of the chart while it has no entries. */
	public void setNoDataText(String text) {
		mNoDataText = text;
	}

	public void setDrawBorders(boolean enabled) {
		mDrawBorders = enabled;
	}

	public void setDrawGridBackground(boolean enabled) {
		mDrawGridBackground = enabled;
	}

	public void setDragEnabled(boolean enabled) {
		mDragEnabled = enabled;
	}

	public void setScaleEnabled(boolean enabled) {
		mScaleEnabled = enabled;
	}

	public void setPinchZoom(boolean enabled) {
		mPinchZoom = enabled;
	}

	/** Extra space in dp below the x labels. */
	public void setExtraBottomOffset(float offset) {
		mExtraBottomOffset = offset * mDensity;
	}

	public XAxis getXAxis() {
		return mXAxis;
	}

	public YAxis getAxisLeft() {
		return mAxisLeft;
	}

	/** Drawn with the left axis's labels when enabled. */
	public YAxis getAxisRight() {
		return mAxisRight;
	}

	public Legend getLegend() {
		return mLegend;
	}

	public void setData(T data) {
		mData = data;
		invalidate();
	}

	/** Drops the data, so the no-data text shows. */
	public void clear() {
		mData = null;
		mHighlight = null;
		invalidate();
	}

	/** Removes every data set but keeps the x labels; the no-data text shows. */
	public void clearValues() {
		if (mData != null) {
			mData.clearValues();
		}
		mHighlight = null;
		invalidate();
	}

	/** Draws the data sets inside mContent. */
	protected abstract void drawData(Canvas canvas);

	/** The x value at the content's left edge; a line's first point sits there. */
	protected float getXMin() {
		return 0f;
	}

	/** The x value at the content's right edge. */
	protected float getXMax() {
		return Math.max(1, mData.getXValCount() - 1);
	}

	protected float xToPx(float x) {
		return mContent.left + (x - getXMin()) / (getXMax() - getXMin()) * mContent.width();
	}

	protected float pxToX(float px) {
		return getXMin() + (px - mContent.left) / mContent.width() * (getXMax() - getXMin());
	}

	protected float yToPx(float y) {
		return mContent.bottom - (y - mYMin) / (mYMax - mYMin) * mContent.height();
	}

	protected boolean hasEntries() {
		return mData != null && mData.getEntryCount() > 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!hasEntries()) {
			mContent.setEmpty();
			if (mNoDataText != null && mNoDataText.length() > 0) {
				canvas.drawText(mNoDataText, getWidth() / 2f, getHeight() / 2f, mInfoPaint);
			}
			return;
		}
		computeYAxis();
		computeContent();
		if (mContent.width() <= 0 || mContent.height() <= 0) {
			return;
		}
		drawYAxis(canvas, mAxisLeft, true);
		// Both sides use the left axis's range and label count here; in MPAndroidChart each y axis
		// computes its own range from its own settings.
		drawYAxis(canvas, mAxisRight, false);
		drawXAxis(canvas);
		drawData(canvas);
	}

	/*
	 * Sets the y range and labels from the left axis's label count. The range always holds zero.
	 * Unforced labels step by a round value, e.g. data up to 87 with 3 labels gives 0, 50, 100.
	 */
	private void computeYAxis() {
		float min = 0f;
		float max = 0f;
		for (IDataSet set : mData.getDataSets()) {
			for (int i = 0; i < set.getEntryCount(); i++) {
				min = Math.min(min, set.getEntryForIndex(i).getVal());
				max = Math.max(max, set.getEntryForIndex(i).getVal());
			}
		}
		if (max - min < 1e-6f) {
			max = min + 1f;
		}
		int count = mAxisLeft.getLabelCount();
		double step = (max - min) / (double) (count - 1);
		if (!mAxisLeft.isForceLabelsEnabled()) {
			step = roundStep(step);
			// Take the next round step until count labels from a multiple of it reach the maximum.
			while (Math.floor(min / step) * step + step * (count - 1) < max - step * 1e-6) {
				step = roundStep(step * 1.01);
			}
			min = (float) (Math.floor(min / step) * step);
		}
		mYMin = min;
		mYMax = (float) (min + step * (count - 1));
		mYLabels = new float[count];
		for (int i = 0; i < count; i++) {
			mYLabels[i] = (float) (min + step * i);
		}
	}

	// The smallest of 1, 2, 2.5, 5 or 10 times a power of ten that is at least raw.
	private static double roundStep(double raw) {
		double magnitude = Math.pow(10, Math.floor(Math.log10(raw)));
		double f = raw / magnitude;
		double round = (f <= 1.000001 ? 1 : f <= 2.000001 ? 2 : f <= 2.500001 ? 2.5 : f <= 5.000001 ? 5 : 10);
		return round * magnitude;
	}

	/*
	 * Sets mContent: room for the y labels at the sides (at least half the widest x label, so the
	 * first and last are not cut), the x labels above or below, and the extra bottom offset.
	 */
	private void computeContent() {
		float pad = 15 * mDensity;
		float yLabelWidth = 0f;
		for (float v : mYLabels) {
			yLabelWidth = Math.max(yLabelWidth, mTextPaint.measureText(mFormat.format(v)));
		}
		float xLabelWidth = 0f;
		for (String label : mData.getXVals()) {
			xLabelWidth = Math.max(xLabelWidth, mTextPaint.measureText(label));
		}
		float side = Math.max(pad, xLabelWidth / 2 + 2 * mDensity);
		float yAxisWidth = Math.max(side, yLabelWidth + 8 * mDensity);
		float xAxisHeight = (mXAxis.isEnabled() ? mTextPaint.getFontSpacing() + 4 * mDensity : 0f);
		boolean bottom = (mXAxis.getPosition() == XAxisPosition.BOTTOM);
		mContent.set(mAxisLeft.isEnabled() ? yAxisWidth : side,
				pad + (bottom ? 0f : xAxisHeight),
				getWidth() - (mAxisRight.isEnabled() ? yAxisWidth : side),
				getHeight() - pad - (bottom ? xAxisHeight : 0f) - mExtraBottomOffset);
	}

	private void drawYAxis(Canvas canvas, YAxis axis, boolean left) {
		if (!axis.isEnabled()) {
			return;
		}
		float x = (left ? mContent.left : mContent.right);
		if (axis.isDrawAxisLineEnabled()) {
			mLinePaint.setColor(Color.GRAY);
			canvas.drawLine(x, mContent.top, x, mContent.bottom, mLinePaint);
		}
		mTextPaint.setTextAlign(left ? Paint.Align.RIGHT : Paint.Align.LEFT);
		float textX = x + (left ? -4 : 4) * mDensity;
		float centre = (mTextPaint.ascent() + mTextPaint.descent()) / 2;
		mLinePaint.setColor(Color.LTGRAY);
		for (float v : mYLabels) {
			float y = yToPx(v);
			if (axis.isDrawGridLinesEnabled()) {
				canvas.drawLine(mContent.left, y, mContent.right, y, mLinePaint);
			}
			canvas.drawText(mFormat.format(v), textX, y - centre, mTextPaint);
		}
	}

	private void drawXAxis(Canvas canvas) {
		if (!mXAxis.isEnabled()) {
			return;
		}
		boolean bottom = (mXAxis.getPosition() == XAxisPosition.BOTTOM);
		float y = (bottom ? mContent.bottom : mContent.top);
		if (mXAxis.isDrawAxisLineEnabled()) {
			mLinePaint.setColor(Color.GRAY);
			canvas.drawLine(mContent.left, y, mContent.right, y, mLinePaint);
		}
		List<String> labels = mData.getXVals();
		int skip = mXAxis.getLabelsToSkip();
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		float baseline = (bottom ? y + 4 * mDensity - mTextPaint.ascent() : y - 4 * mDensity - mTextPaint.descent());
		mLinePaint.setColor(Color.LTGRAY);
		for (int i = 0; i < labels.size(); i += skip + 1) {
			float x = xToPx(i);
			if (mXAxis.isDrawGridLinesEnabled()) {
				canvas.drawLine(x, mContent.top, x, mContent.bottom, mLinePaint);
			}
			canvas.drawText(labels.get(i), x, baseline, mTextPaint);
		}
	}
}
