/*
 * A ViewPager that sizes its height to its first child plus an indicator, and draws one indicator
 * per page along the bottom edge. The constructor reads the indicator drawable and spacing from
 * the view's styled attributes. onMeasure reserves room for the indicator row, and onDraw paints
 * every page in the enabled state and then the current page in the selected state on top.
 */
package cn.com.brilabex.wewatt.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import cn.com.brilabex.wewatt.R;

public class CircleViewPager extends ViewPager
{
    private Drawable mDblIndicator = null;
    /**
     * This default of 30 is in raw pixels and applies only when the spacing attribute is not set.
     */
    private float mIndicatorSpacing = 30;

    public CircleViewPager(Context context)
    {
        this(context, null);
    }

    public CircleViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleViewPager, 0, 0);
        final int nbAttr = a.getIndexCount();
        // Only attributes actually present in the XML are iterated, so unset ones keep the field
        // defaults.
        for (int i = 0; i < nbAttr; i++)
        {
            int attr = a.getIndex(i);
            switch (attr)
            {
                // indicator drawable
                case R.styleable.CircleViewPager_indicator:
                    mDblIndicator = a.getDrawable(attr);

                    if (mDblIndicator != null)
                    {
                        // Bounds at the intrinsic size are required for draw() to paint anything;
                        // each copy is placed later by translating the canvas.
                        mDblIndicator.setBounds(0, 0, mDblIndicator.getIntrinsicWidth(), mDblIndicator.getIntrinsicHeight());
                    }
                    break;
                // indicator spacing
                case R.styleable.CircleViewPager_indicatorSpacing:
                    mIndicatorSpacing = a.getDimension(attr, context.getResources().getDisplayMetrics().density * 30);
                    break;
            }
        }
        // The TypedArray must be recycled once it has been read.
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        int height = 0;
        int count = getChildCount();
        for (int i = 0; i 	< count; i++)
        {
            View child = getChildAt(i);
            if (child != null)
            {
                // The first non-null child alone decides the height. It is measured with an
                // unspecified height to get its natural size, and the pager is then capped at that
                // height plus the indicator height. For example, a child of 200 with a 12-pixel
                // indicator gives AT_MOST 212. Without an indicator, 0 is added.
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.UNSPECIFIED));
                super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(child.getMeasuredHeight() + (mDblIndicator != null ? mDblIndicator.getIntrinsicHeight() : height), MeasureSpec.AT_MOST));
                return;
            }
        }

        // With no children, the parent's measure specs are used unchanged.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas c)
    {
        super.onDraw(c);
        if (mDblIndicator != null)
        {
            final PagerAdapter adapter = getAdapter();
            final float itemWdt = mDblIndicator.getIntrinsicWidth();
            final float itemHgt = mDblIndicator.getIntrinsicHeight();
            final int count = adapter == null ? 0 : adapter.getCount();
            final int current = getCurrentItem();
            // The row is width itemWdt + spacing × (count − 1) and is centred. For example, width
            // 300, item 10, spacing 30 and count 4 give (300 − 100) / 2 = 100.
            float posX =  (getWidth() - (itemWdt + mIndicatorSpacing * (count - 1))) * 0.5f;
            // The canvas scrolls with the pages, so adding getScrollX keeps the indicators fixed
            // on screen.
            posX += getScrollX();
            final float posY = getHeight() - itemHgt;

            mDblIndicator.setState(ENABLED_STATE_SET);
            for (int i =0; i < count; ++i)
            {
                c.save();
                c.translate((posX + i * mIndicatorSpacing), posY);
                mDblIndicator.draw(c);
                c.restore();
            }

            // The current page is redrawn over its enabled copy in the selected state. This
            // happens even when count is 0, in which case one selected indicator is drawn at the
            // first slot.
            mDblIndicator.setState(SELECTED_STATE_SET);
            c.save();
            c.translate((posX + current * mIndicatorSpacing), posY);
            mDblIndicator.draw(c);
            c.restore();
        }
    }
}
