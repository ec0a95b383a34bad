/*
 * Draws a meter cell: an optional icon at the top left, a title and subtitle to its right, and
 * below them a value string centred across the width. The value is kept as a float.
 * setupDisplayedValueString turns it into display text by meter type and optional format, both
 * after attributes load and whenever setValue or setMeterType run. onMeasure sizes the view from
 * measureUIElement, and onDraw places the same parts, colouring the value with the hint colour
 * when it reaches either limit. Setters that can change text or icon size request a new layout as
 * well as a redraw.
 */
package cn.com.brilabex.wewatt.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import cn.com.brilabex.wewatt.R;
import cn.com.brilabex.wewatt.utils.TextUtils;

public class IconMeterView extends View {
	/**
	 * Default format when no meterValueFormat is set; it prints six decimals, so 12.5 becomes
	 * "12.500000".
	 */
	private static final String FMT_NUMERICAL_VALUE = "%f";
	/**
	 * 画笔
	 */
	private TextPaint mTitlePaint = new TextPaint();
	private TextPaint mSubtitlePaint = new TextPaint();
	private TextPaint mValuePaint = new TextPaint();
	/**
	 * Text actually measured and drawn for the value; rebuilt from mValue, or set directly by
	 * setDisplayedValueString.
	 */
	private String mDisplayedValue = null;

	/**
	 * 画笔字体大小
	 */
	private float mTitleSize = mTitlePaint.getTextSize();
	/**
	 * Each size starts at the paint's default text size and is replaced only when the matching
	 * attribute is present.
	 */
	private float mSubtitleSize = mSubtitlePaint.getTextSize();
	private float mValueSize = mValuePaint.getTextSize();
	/**
	 * 文本颜色设置
	 */
	private int mTitleColor = Color.BLACK;
	private int mSubTitleColor = 0x99000000;
	private int mValueColor = Color.BLACK;
	private int mTitleHintColor = Color.RED;
	private int mSubTitleHintColor = 0x99ff0000;
	private int mValueHintColor = Color.RED;

	/** 图标距离上、左、下、右各边的距离 */
	private RectF mIconMargin = new RectF();

	/**
	 * 标题
	 */
	private String mTitle = null;
	/**
	 * 副标题
	 */
	private String mSubtitle = null;
	/**
	 * 数值显示格式化字符串
	 */
	private String mValueFormat = null;

	/**
	 * NaN means no reading; the display then shows "--", or "--%" for the Precent type.
	 */
	private float mValue = Float.NaN;

	/** 指示值的最小界限 */
	private float mLowLimitValue = Float.NaN;
	/** 指示值的最大界限 */
	private float mHighLimitValue = Float.NaN;

	/**
	 * 图标
	 */
	private Drawable mDblIcon = null;
	/**
	 * 仪表显示类型
	 */
	private MeterType mMeterType = MeterType.Numerical;

	public IconMeterView(Context context) {
		this(context, null);
	}

	public IconMeterView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public IconMeterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Load attributes
		final TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.IconMeterView, defStyle, 0);

		// Only attributes present in XML or the style are visited, so every other field keeps its
		// initializer.
		final int N = a.getIndexCount();
		for (int i = 0; i < N; ++i) {
			int attr = a.getIndex(i);
			switch (attr) {
			case R.styleable.IconMeterView_meterIcon:
				mDblIcon = a.getDrawable(attr);
				if (mDblIcon != null) {
					// Bounds start at the drawable's intrinsic size; onDraw resets them the same
					// way on each draw.
					mDblIcon.setBounds(0, 0, mDblIcon.getIntrinsicWidth(),
							mDblIcon.getIntrinsicHeight());
					mDblIcon.setState(ENABLED_STATE_SET);
				}
				break;
			case R.styleable.IconMeterView_meterIconMarginLeft:
				mIconMargin.left = a.getDimensionPixelSize(attr,
						(int) mIconMargin.left);
				break;
			case R.styleable.IconMeterView_meterIconMarginTop:
				mIconMargin.top = a.getDimensionPixelSize(attr,
						(int) mIconMargin.top);
				break;
			case R.styleable.IconMeterView_meterIconMarginRight:
				mIconMargin.right = a.getDimensionPixelSize(attr,
						(int) mIconMargin.right);
				break;
			case R.styleable.IconMeterView_meterIconMarginBottom:
				mIconMargin.bottom = a.getDimensionPixelSize(attr,
						(int) mIconMargin.bottom);
				break;
			case R.styleable.IconMeterView_meterTitle:
				mTitle = a.getString(attr);
				break;
			case R.styleable.IconMeterView_meterSubtitle:
				mSubtitle = a.getString(attr);
				break;
			case R.styleable.IconMeterView_meterValue:
				mValue = a.getFloat(attr, mValue);
				break;
			case R.styleable.IconMeterView_meterTitleSize:
				mTitleSize = a.getDimensionPixelSize(attr, (int) mTitleSize);
				break;
			case R.styleable.IconMeterView_meterSubtitleSize:
				mSubtitleSize = a
						.getDimensionPixelSize(attr, (int) mSubtitleSize);
				break;
			case R.styleable.IconMeterView_meterValueSize:
				mValueSize = a.getDimensionPixelSize(attr, (int) mValueSize);
				break;
			case R.styleable.IconMeterView_meterTitleColor:
				mTitleColor = a.getColor(attr, mTitleColor);
				break;
			case R.styleable.IconMeterView_meterSubtitleColor:
				mSubTitleColor = a.getColor(attr, mSubTitleColor);
				break;
			case R.styleable.IconMeterView_meterValueColor:
				mValueColor = a.getColor(attr, mValueColor);
				break;
			case R.styleable.IconMeterView_meterTitleHintColor:
				mTitleHintColor = a.getColor(attr, mTitleHintColor);
				break;
			case R.styleable.IconMeterView_meterSubtitleHintColor:
				mSubTitleHintColor = a.getColor(attr, mSubTitleHintColor);
				break;
			case R.styleable.IconMeterView_meterValueHintColor:
				mValueHintColor = a.getColor(attr, mValueHintColor);
				break;

			case R.styleable.IconMeterView_meterValueFormat:
				mValueFormat = a.getString(attr);
				break;
			case R.styleable.IconMeterView_meterType:
				// The attribute holds the numbers 1 to 4 that MeterType carries; any other number
				// yields null from valueOf.
				int ord = a.getInt(attr, mMeterType.getValue());
				mMeterType = MeterType.valueOf(ord);
			default:
				break;
			}
		}
		// The display string is built only after this loop because it needs both the meter type
		// and the value format read above.
		a.recycle();

		// 生成显示内容字符串
		setupDisplayedValueString();

		// 设置Paint基本属性
		mTitlePaint.setTextSize(mTitleSize);
		mTitlePaint.setTextAlign(Paint.Align.LEFT);
		mTitlePaint.setAntiAlias(true);
		mTitlePaint.setColor(mTitleColor);

		mSubtitlePaint.setTextSize(mSubtitleSize);
		mSubtitlePaint.setTextAlign(Paint.Align.LEFT);
		mSubtitlePaint.setAntiAlias(true);
		mSubtitlePaint.setColor(mSubTitleColor);

		mValuePaint.setTextSize(mValueSize);
		mValuePaint.setTextAlign(Paint.Align.CENTER);
		// The value paint gets its colour in onDraw, where it is chosen against the limits on each
		// draw.
		mValuePaint.setAntiAlias(true);

	}

	/**
	 * Builds mDisplayedValue from mValue under the current meter type, formatting in the default
	 * locale. Humidity and Temperature truncate toward zero, so 45.7 shows "45%" and 23.9 shows
	 * "23℃"; Precent appends "%" after the format. If formatting throws, as with a format that
	 * does not fit a float, the exception is printed and the previous string stays. A null meter
	 * type also lands in the catch and leaves the string unchanged.
	 */
	@SuppressLint("DefaultLocale")
	private final void setupDisplayedValueString() {
		try {

			switch (mMeterType) {
			case Numerical:
				if (Float.isNaN(mValue)) {
					mDisplayedValue = "--";
				} else if (null == mValueFormat) {
					mDisplayedValue = String.format(FMT_NUMERICAL_VALUE, mValue);
				} else {
					mDisplayedValue = String.format(mValueFormat, mValue);
				}
				break;
			case Humidity: {
				if (Float.isNaN(mValue)) {
					mDisplayedValue = "--";
				} else {
					mDisplayedValue = String.format("%d%%", (int) mValue);
				}
				break;

			}
			case Precent: {
				if (Float.isNaN(mValue)) {
					mDisplayedValue = "--%";
				} else if (mValueFormat == null) {
					mDisplayedValue = String.format(FMT_NUMERICAL_VALUE, mValue) + "%";
				} else {
					mDisplayedValue = String.format(mValueFormat, mValue) + "%";
				}
				break;
			}
			case Temperature: {
				if (Float.isNaN(mValue)) {
					mDisplayedValue = "--";
				} else {
					mDisplayedValue = String.format("%d℃", (int) (mValue));
				}
				break;

			}
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Width and height are chosen independently: EXACTLY takes the given size, AT_MOST the smaller
	 * of wanted and allowed, UNSPECIFIED the wanted size. Wanted sizes are truncated to int, so a
	 * wanted width of 120.7 under AT_MOST 200 gives 120.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int wMode = MeasureSpec.getMode(widthMeasureSpec);
		int hMode = MeasureSpec.getMode(heightMeasureSpec);
		int wSize = MeasureSpec.getSize(widthMeasureSpec);
		int hSize = MeasureSpec.getSize(heightMeasureSpec);

		int width = 0;
		int height = 0;
		float[] wantedSize = measureUIElement();

		switch (wMode) {
		case MeasureSpec.EXACTLY:
			width = wSize;
			break;
		case MeasureSpec.AT_MOST:
			if ((int) wantedSize[0] < wSize) {
				width = (int) wantedSize[0];
			} else {
				width = wSize;
			}
			break;
		case MeasureSpec.UNSPECIFIED:
			width = (int) wantedSize[0];
			break;
		}

		switch (hMode) {
		case MeasureSpec.EXACTLY:
			height = hSize;
			break;
		case MeasureSpec.AT_MOST:
			if ((int) wantedSize[1] < hSize) {
				height = (int) wantedSize[1];
			} else {
				height = hSize;
			}
			break;
		case MeasureSpec.UNSPECIFIED:
			height = (int) wantedSize[1];
			break;
		}
		setMeasuredDimension(width, height);
	}

	/**
	 * 计算所有UI元素需要的空间。这里不考虑父控件给子控件的尺寸约束。
	 */
	private float[] measureUIElement() {

		// Index 0 holds the wanted width and index 1 the wanted height, in pixels.
		float[] wantedSize = new float[2];
		Rect titleBounds = new Rect();
		Rect subtitleBounds = new Rect();
		Rect valueBounds = new Rect();

		// Sizes are reapplied so the bounds below use the configured text sizes.
		mTitlePaint.setTextSize(mTitleSize);
		mSubtitlePaint.setTextSize(mSubtitleSize);
		mValuePaint.setTextSize(mValueSize);

		float iconWidth = mDblIcon != null ? mDblIcon.getIntrinsicWidth() : 0;
		float iconHeight = mDblIcon != null ? mDblIcon.getIntrinsicHeight() : 0;

		// Margins count toward the icon's space even when there is no icon.
		iconWidth += mIconMargin.left + mIconMargin.right;
		iconHeight += mIconMargin.top + mIconMargin.bottom;

		// A null string leaves its bounds empty, so it adds zero width.
		if (mTitle != null) {
			mTitlePaint.getTextBounds(mTitle, 0, mTitle.length(), titleBounds);
		}
		if (mSubtitle != null) {
			mSubtitlePaint.getTextBounds(mSubtitle, 0, mSubtitle.length(),
					subtitleBounds);

		}
		if (mDisplayedValue != null) {
			mValuePaint.getTextBounds(mDisplayedValue, 0,
					mDisplayedValue.length(), valueBounds);
		}

		// Controller的宽度取三者的最大值
		wantedSize[0] = Math.max(Math.max(titleBounds.width(), subtitleBounds.width())
				+ iconWidth, valueBounds.width());

		// Controller的高度取图标高度与Title、Subtitle文本高度之和的较大值，再加上数值文本的高度。
		float headerHeight = Math.max(iconHeight,
				TextUtils.getTextHeight(mTitlePaint)
						+ TextUtils.getTextHeight(mSubtitlePaint));
		// Title and subtitle heights come from the paints, so they count even when those strings
		// are null. Example: an icon 48 high with margins 4 and 4 gives 56; title 20 plus subtitle
		// 16 is 36; the header is 56, and a value height of 30 makes 86.
		wantedSize[1] = headerHeight + TextUtils.getTextHeight(mValuePaint);

		return wantedSize;
	}

	/**
	 * Draws in three steps that share the running icon size and text heights: the icon, then the
	 * title and subtitle right of the icon's column, then the value below whichever header part is
	 * taller.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		float iconWidth = 0;
		float iconHeight = 0;
		float titleHeight = 0;
		float subtitleHeight = 0;

		if (null != mDblIcon) {
			iconWidth = mDblIcon.getIntrinsicWidth();
			iconHeight = mDblIcon.getIntrinsicHeight();
			// Bounds are reset from the intrinsic size on each draw, which also covers icons given
			// to setIcon without bounds.
			mDblIcon.setBounds(0, 0, (int) iconWidth, (int) iconHeight);
			iconWidth += mIconMargin.left + mIconMargin.right;
			iconHeight += mIconMargin.top + mIconMargin.bottom;

			// The canvas is shifted only when a left or top margin exists; save and restore keep
			// the shift from moving the text drawn later.
			if (mIconMargin.left + mIconMargin.top > 0) {
				canvas.save();
				canvas.translate(mIconMargin.left, mIconMargin.top);
				mDblIcon.draw(canvas);
				canvas.restore();
			} else {
				mDblIcon.draw(canvas);
			}
		}

		if (null != mTitle) {
			float baseline = TextUtils.getTextBaselinePosition(0, mTitlePaint);
			titleHeight = TextUtils.getTextHeight(mTitlePaint);
			// Text starts at the icon width including both margins, so it sits past the icon's
			// right margin.
			canvas.drawText(mTitle, iconWidth, baseline, mTitlePaint);
		}

		if (null != mSubtitle) {
			float baseline = TextUtils.getTextBaselinePosition(0,
					mSubtitlePaint);
			subtitleHeight = TextUtils.getTextHeight(mSubtitlePaint);
			// The subtitle goes directly under the title; with no title, titleHeight stays 0 and
			// it starts at the top.
			canvas.drawText(mSubtitle, iconWidth, titleHeight + baseline,
					mSubtitlePaint);
		}
		
		if (mDisplayedValue != null) {
			// Here a null title or subtitle adds no height. Example: an icon column 56 high and
			// texts totalling 36 put the value top at 56.
			float valueTop = Math.max(iconHeight, titleHeight
					+ subtitleHeight);
			float baseline = TextUtils.getTextBaselinePosition(valueTop,
					mValuePaint);

			// Both bounds are inclusive: with limits 10 and 30, a value of 30 gets the hint
			// colour. Any comparison with NaN is false, so unset limits or an unset value keep the
			// normal colour.
			if (mValue <= mLowLimitValue || mValue >= mHighLimitValue) {
				mValuePaint.setColor(mValueHintColor);
			} else {
				mValuePaint.setColor(mValueColor);
			}
			// The value paint is centre aligned, so x at half the width centres the text.
			canvas.drawText(mDisplayedValue, getWidth() * 0.5f, baseline,
					mValuePaint);
		}
	}

	/**
	 * 设置显示内容字符串
	 * 
	 * @param value
	 *            要显示的字符串
	 */
	public final void setDisplayedValueString(String value) {
		// This string is drawn as given until setValue or setMeterType rebuilds it from mValue.
		mDisplayedValue = value;
		// 根据新的字符串重新计算视图尺寸
		requestLayout();
		// 根据新的字符串重新绘制屏幕
		invalidate();
	}

	/**
	 * Rebuilds the display string in the current type and format; a new layout follows because the
	 * text width may change.
	 */
	public final void setValue(float value) {
		mValue = value;
		setupDisplayedValueString();
		// 根据新的字符串重新计算视图尺寸
		requestLayout();
		// 根据新的字符串重新绘制屏幕
		invalidate();
	}

	/**
	 * A relayout is requested and the view redrawn, as a text of the same size changes no frame.
	 */
	public final void setSubtitle(String subtitle) {
		mSubtitle = subtitle;
		// 根据新的字符串重新计算视图尺寸
		requestLayout();
		// 根据新的字符串重新绘制屏幕
		invalidate();
	}

	/**
	 * Looks up the string resource and hands it to setSubtitle, which relayouts and redraws.
	 */
	public void setSubtitle(int resid) {
		String subtitle = getContext().getResources().getString(resid);
		setSubtitle(subtitle);
	}

	public final void setTitle(String title) {
		mTitle = title;
		// 根据新的字符串重新计算视图尺寸
		requestLayout();
		// 根据新的字符串重新绘制屏幕
		invalidate();
	}

	/**
	 * Looks up the string resource and hands it to setTitle, which relayouts and redraws.
	 */
	public void setTitle(int resid) {
		String title = getContext().getResources().getString(resid);
		setTitle(title);
	}

	public final void setIcon(Drawable icon) {
		mDblIcon = icon;
		// 根据新的图标重新计算视图尺寸
		requestLayout();
		// 根据新的图标重新绘制屏幕
		invalidate();
	}

	/**
	 * Loads the drawable from resources; its bounds are set in onDraw.
	 */
	public final void setIcon(int resid) {
		mDblIcon = getContext().getResources().getDrawable(resid);
		// 根据新的图标重新计算视图尺寸
		requestLayout();
		// 根据新的图标重新绘制屏幕
		invalidate();
	}

	/**
	 * The display string is rebuilt here from mValue in the new type.
	 */
	public final void setMeterType(MeterType type) {
		mMeterType = type;
		setupDisplayedValueString();
		// 根据新的显示类型重新计算视图尺寸
		requestLayout();
		// 根据新的字符串重新绘制屏幕
		invalidate();
	}

	/**
	 * Limits affect only the value colour, so a redraw is enough and no relayout is requested.
	 */
	public void setLimit(float lowLimitValue, float highLimitValue) {
		mLowLimitValue = lowLimitValue;
		mHighLimitValue = highLimitValue;
		invalidate();
	}

	public void setLowLimit(float lowLimit) {
		mLowLimitValue = lowLimit;
		invalidate();
	}

	public void setHighLimit(float highLimit) {
		mHighLimitValue = highLimit;
		invalidate();
	}

	/**
	 * The normal value colour is applied in onDraw, so only a redraw is needed.
	 */
	public void setValueColor(int color) {
		mValueColor = color;
		invalidate();
	}

	/**
	 * Each constant carries the number used by the meterType attribute.
	 */
	public static enum MeterType {
		Numerical(1), Precent(2), Temperature(3), Humidity(4);

		private MeterType(int value) {
			this.mValue = value;
		}

		private int mValue = 0;

		public int getValue() {
			return mValue;
		}

		/**
		 * Maps 1 to 4 back to a constant and returns null for any other number.
		 */
		public static MeterType valueOf(int value) {
			MeterType type = null;
			switch (value) {
			case 1:
				type = MeterType.Numerical;
				break;
			case 2:
				type = MeterType.Precent;
				break;
			case 3:
				type = MeterType.Temperature;
				break;
			case 4:
				type = MeterType.Humidity;
				break;
			default:
				break;
			}
			return type;
		}
	}
}
