/*
 * Backs a three-page pager of monthly electricity charges. Page 0 shows mCurrentData, and pages 1
 * and 2 show the history record whose occurTime falls in a computed calendar month. Views removed
 * in destroyItem go into a queue that instantiateItem draws from before inflating, while a
 * SparseArray maps each displayed position to its view. Each filled view carries a Tag, so after
 * setDataSet calls notifyDataSetChanged, getItemPosition can refill changed views in place.
 */
package cn.com.brilabex.wewatt.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.brilabex.wewatt.R;
import cn.com.brilabex.wewatt.data.MonthlyChargeData;
import cn.com.brilabex.wewatt.utils.CalendarUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class MonthlyChargePagerAdapter extends PagerAdapter {

    private Context mContext = null;
    private List<MonthlyChargeData> mDataSet = null;
    private MonthlyChargeData mCurrentData = null;

    private Queue<View> mViewPool = new LinkedList<View>();
    private SparseArray<View> mDisplayedViewReference = new SparseArray<View>();

    public MonthlyChargePagerAdapter(Context context) {
        mContext = context;
    }

    public void setDataSet(MonthlyChargeData currentData, List<MonthlyChargeData> dataSet) {
        mCurrentData = currentData;

        // The old copy is dropped first, and a null or empty input leaves mDataSet null, so pages
        // 1 and 2 then show no data.
        if (mDataSet != null) {
            mDataSet.clear();
            mDataSet = null;
        }

        if (dataSet != null && dataSet.size() > 0) {
            // Items are cloned into the adapter's own list, so clearing it on the next call leaves
            // the caller's list intact.
            mDataSet = new ArrayList<MonthlyChargeData>(dataSet.size());

            for (MonthlyChargeData iNode : dataSet)
                mDataSet.add((MonthlyChargeData)iNode.clone());

            // Sorting and then reversing gives descending natural order, and the month lookup
            // returns the first record that matches.
            Collections.sort(mDataSet);
            Collections.reverse(mDataSet);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return 3;
    }

    protected View popViewFromPoll() {
        return mViewPool.poll();
    }

    protected void pushViewToPoll(View view) {
        mViewPool.offer(view);
    }

    @Override
    public int getItemPosition(Object object) {
        // Tag.data is compared by reference, so fresh clones from setDataSet always trigger a
        // refill, while an unchanged mCurrentData on page 0 does not. The super call returns
        // POSITION_UNCHANGED, so the pager keeps the refilled view.
        View contentView = (View)object;
        Tag tag = (Tag)contentView.getTag();

        if (tag != null) {
            MonthlyChargeData data = getMonthlyChargeData(tag.position);

            if (tag.data != data) {
                fillConvertView(tag.position, contentView);
                contentView.invalidate();
            }
        }

        return super.getItemPosition(object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View contentView = popViewFromPoll();

        // The view is inflated without a parent; addView below attaches it to the pager.
        if (contentView == null)
            contentView = LayoutInflater.from(mContext).inflate(R.layout.include_monthly_charge, null);

        contentView = fillConvertView(position, contentView);
        container.addView(contentView);
        // destroyItem finds views through this map rather than through its object argument.
        mDisplayedViewReference.put(position, contentView);
        return contentView;
    }

    private View fillConvertView(int position, View contentView) {
        MonthlyChargeData monthlyChargeData = getMonthlyChargeData(position);
        TextView txvTitle = (TextView) contentView.findViewById(R.id.TextViewMonthlyCharge);
        IconMeterView imvTotalCharge = (IconMeterView) contentView.findViewById(R.id.MeterTotalCharge);
        IconMeterView imvBasicCharge = (IconMeterView) contentView.findViewById(R.id.MeterBasicCharge);
        IconMeterView imvAdjustmentCharge = (IconMeterView) contentView.findViewById(R.id.MeterAdjustmentCharge);

        Calendar calendar = Calendar.getInstance();
        // Page n is titled from the month n months before today, and isCurrentMonth is decided
        // before the shift below.
        calendar.add(Calendar.MONTH, -position);
        boolean isCurrentMonth = CalendarUtils.isCurrentMonth(calendar);

        // On the 1st of a month M, the title moves back one more month: page 0 reads M-1 and page
        // 1 reads M-2, yet page 0 still counts as current for the meter setup.
        if (calendar.get(Calendar.DAY_OF_MONTH) < 2)
            calendar.add(Calendar.MONTH, -1);

        // Calendar.MONTH is zero-based, so January (0) is shown as 1.
        String monthlyTitle = String.format(
                mContext.getResources().getString(R.string.electricity_bills_monthly_title_format,
                calendar.get(Calendar.MONTH) + 1));
        txvTitle.setText(monthlyTitle);

        if (isCurrentMonth){
            imvTotalCharge.setTitle(R.string.electricity_bills_current_total_charge);
            imvTotalCharge.setLimit(0, 0);
        } else {
            imvTotalCharge.setTitle(R.string.electricity_bills_total_charge);
            imvTotalCharge.setHighLimit(Float.NaN);
        }

        // When no record is found, all three meters receive NaN.
        imvTotalCharge.setValue((monthlyChargeData == null) ? Float.NaN : monthlyChargeData.totalCharge);
        imvBasicCharge.setValue((monthlyChargeData == null) ? Float.NaN : monthlyChargeData.basicCharge);
        imvAdjustmentCharge.setValue(monthlyChargeData == null ? Float.NaN : monthlyChargeData.adjustmentCharge);
        contentView.setTag(new Tag(position, monthlyChargeData));

        return contentView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View removingView = mDisplayedViewReference.get(position);

        if (removingView != null) {
            container.removeView(removingView);
            pushViewToPoll(removingView);
            mDisplayedViewReference.remove(position);
        }
    }

    /**
     * Position 0 returns mCurrentData even when the history is empty. Other positions search for
     * today's month, moved back one on the 1st, then shifted by one minus position. On the 15th of
     * month M, position 1 looks for M and position 2 for M-1; on the 1st of M, position 1 looks
     * for M-1.
     */
    private MonthlyChargeData getMonthlyChargeData(int position) {
        if (position == 0)
            return mCurrentData;

        if (mDataSet == null || mDataSet.size() == 0)
            return null;

        Calendar calendar = Calendar.getInstance();

        if (calendar.get(Calendar.DAY_OF_MONTH) < 2)
            calendar.add(Calendar.MONTH, -1);

        calendar.add(Calendar.MONTH, -position + 1);
        Calendar nodeCalendar = Calendar.getInstance();

        for (MonthlyChargeData iNode : mDataSet) {
            nodeCalendar.setTimeInMillis(iNode.occurTime);

            if (calendar.get(Calendar.YEAR) == nodeCalendar.get(Calendar.YEAR)
                    && calendar.get(Calendar.MONTH) == nodeCalendar.get(Calendar.MONTH)) {
                return iNode;
            }
        }

        return null;
    }

    /**
     * Pairs a page view with its position and the exact data object it was filled from.
     */
    private static class Tag {
        int position = -2;
        MonthlyChargeData data = null;

        public Tag(int position, MonthlyChargeData data) {
            this.position = position;
            this.data = data;
        }
    }
}
