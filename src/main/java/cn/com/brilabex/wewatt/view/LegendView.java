/*
 * Draws a legend whose shape comes from LegendStyle. The Line style splits the height into two
 * rows, each with a coloured line and its text, while the Rect style draws one coloured square
 * with the first text beside it. Texts, colours, text size and style are read from attributes in
 * the constructor. The texts and colours are parallel two-entry arrays indexed together. Drawing
 * uses only the current width and height, and nothing is drawn when the style attribute held an
 * unknown number.
 */
package cn.com.brilabex.wewatt.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import cn.com.brilabex.wewatt.R;
import cn.com.brilabex.wewatt.utils.TextUtils;

/**
 * 图例控件， 控件由图形样式、图例文本、图例颜色组成，支持设置图例的形状、颜色、文本和文本大小。
 * 
 */
public class LegendView extends View {

	public static enum LegendStyle {
		Line(1), Rect(2);

		private int mValue = 0;

		private LegendStyle(int value) {
			this.mValue = value;
		}

		/**
		 * Returns null for numbers other than 1 and 2; onDraw then draws nothing.
		 */
		public static LegendStyle covertToLegendStyle(int value) {
			LegendStyle style = null;
			switch (value) {
			case 1:
				style = LegendStyle.Line;
				break;
			case 2:
				style = LegendStyle.Rect;
				break;

			default:
				break;
			}
			return style;
		}
	}

	private LegendStyle mLegendStyle = LegendStyle.Line;

	/**
	 * Entries at the same index in the text and colour arrays describe one legend row.
	 */
	private String[] mLegendTexts = { "", "" };

	private int[] mLegendColors = { Color.RED, Color.GREEN };

	// 画笔
	private TextPaint mLegendTextPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
	private Paint mLegendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static final float Spacing = 2;
	/**
	 * Sizes in dp units; the square, the line thickness and the gap are scaled by density.
	 */
	private static final RectF RectSize = new RectF(0, 0, 10, 10);
	private static final RectF LineSize = new RectF(0, 0, 30, 1);

	public LegendView(Context context) {
		this(context, null);
	}

	public LegendView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LegendView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = getResources().getDisplayMetrics().density;
		mLegendPaint.setStyle(Paint.Style.FILL);
		// Line thickness is LineSize's one unit height scaled by density, e.g. 2 pixels at density
		// 2.
		mLegendPaint.setStrokeWidth(LineSize.height() * density);

		// Load attributes
		final TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.LegendView, defStyle, 0);
		final int N = a.getIndexCount();
		for (int i = 0; i < N; ++i) {
			int attr = a.getIndex(i);
			switch (attr) {
			case R.styleable.LegendView_legendStyle:
				// An unknown number gives a null style.
				mLegendStyle = LegendStyle.covertToLegendStyle(a.getInteger(
						attr, 1));
				break;
			case R.styleable.LegendView_legendA:
				mLegendTexts[0] = a.getString(attr);
				break;
			case R.styleable.LegendView_legendB:
				mLegendTexts[1] = a.getString(attr);
				break;
			case R.styleable.LegendView_legendColorA:
				mLegendColors[0] = a.getColor(attr, mLegendColors[0]);
				break;
			case R.styleable.LegendView_legendColorB:
				mLegendColors[1] = a.getColor(attr, mLegendColors[1]);
				break;
			case R.styleable.LegendView_legendTextSize:
				mLegendTextPaint.setTextSize(a.getDimension(attr,
						mLegendTextPaint.getTextSize()));
				break;
			default:
				break;
			}
		}
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mLegendStyle != null)
			switch (mLegendStyle) {
			case Line:
				drawLineStyleLegend(canvas);
				break;
			case Rect:
				drawRectStyleLegend(canvas);
				break;
			default:
				break;
			}
	}

	/**
	 * Each entry gets half the height. With height 40, the lines sit at y 10 and 30, the centres
	 * of the two halves. Each text baseline is the first half's centred baseline moved down by one
	 * half per row. Line length is LineSize's width, used without density scaling.
	 */
	private void drawLineStyleLegend(Canvas canvas) {
		float density = getResources().getDisplayMetrics().density;
		float width = getWidth();
		float height = getHeight();
		float halfHeight = height * 0.5f;
		float quarterHeight = halfHeight * 0.5f;
		float lineWidth = LineSize.width();
		for (int i = 0; i < mLegendTexts.length; ++i) {
			float yDrawText = TextUtils.getTextVerticalCenterBaseline(
					halfHeight, mLegendTextPaint)
					+ i * halfHeight;
			float yLine = quarterHeight * (i * 2 + 1);
			mLegendPaint.setColor(mLegendColors[i]);
			canvas.drawLine(0, yLine, lineWidth, yLine, mLegendPaint);
			// Text starts after the line plus a gap of Spacing scaled by density.
			canvas.drawText(mLegendTexts[i], lineWidth + Spacing * density,
					yDrawText, mLegendTextPaint);
		}
	}

	/**
	 * Only the first text and colour are used in this style.
	 */
	private void drawRectStyleLegend(Canvas canvas) {
		float density = getResources().getDisplayMetrics().density;
		String text = mLegendTexts[0];
		Rect bounds = new Rect();
		float width = getWidth();
		float height = getHeight();
		float rectWidth = RectSize.width() * density;
		float rectHeight = RectSize.height() * density;

		mLegendTextPaint.getTextBounds(text, 0, text.length(), bounds);

		// 把颜色块放在区域的最左边，然后居中在竖直方向上
		float yRect = (height - rectHeight) * 0.5f;
		mLegendPaint.setColor(mLegendColors[0]);
		canvas.drawRect(0, yRect, rectWidth, yRect + rectHeight, mLegendPaint);

		// 然后把图例文本画在颜色块的右边，同样居中
		canvas.drawText(text, rectWidth + Spacing * density,
				TextUtils.getTextVerticalCenterBaseline(height,
						mLegendTextPaint), mLegendTextPaint);
	}

}
