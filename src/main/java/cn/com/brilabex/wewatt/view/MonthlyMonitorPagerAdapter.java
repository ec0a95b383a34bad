/*
 * Backs a three-page pager of monthly monitor readings: max demand with its time, planned demand,
 * power factor and approved power factor. Page 0 shows mCurrentData, and pages 1 and 2 look up
 * history by calendar month. Views are recycled through a queue and tracked in a position map. A
 * Tag on each view lets getItemPosition refill it in place after setDataSet calls
 * notifyDataSetChanged. getDataSet exposes the internal list, and setDataSet accepts that same
 * list back without clearing it first.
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
import cn.com.brilabex.wewatt.data.MonthlyMonitorData;
import cn.com.brilabex.wewatt.utils.CalendarUtils;

import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class MonthlyMonitorPagerAdapter extends PagerAdapter {

    private Context mContext = null;
    private List<MonthlyMonitorData> mDataSet = null;
    private MonthlyMonitorData mCurrentData = null;

    private Queue<View> mViewPool = new LinkedList<>();
    private SparseArray<View> mDisplayedViewReference = new SparseArray<>();

    public MonthlyMonitorPagerAdapter(Context context) {
        mContext = context;
    }

    public final void setDataSet(MonthlyMonitorData currentData, List<MonthlyMonitorData> dataSet) {
        mCurrentData = currentData;

        // The incoming list may be the one getDataSet returned, so that one is not cleared.
        if (mDataSet != null && mDataSet != dataSet) {
            mDataSet.clear();
            mDataSet = null;
        }

        if (dataSet != null && dataSet.size() > 0) {
            // When dataSet is the list from getDataSet, it is copied here before mDataSet is
            // pointed at the new sorted copy.
            mDataSet = new LinkedList<>();

            for (MonthlyMonitorData iNode : dataSet)
                mDataSet.add((MonthlyMonitorData) iNode.clone());

            Collections.sort(mDataSet);
            Collections.reverse(mDataSet);
        }

        notifyDataSetChanged();
    }

    /**
     * This returns the internal list itself, or null when no history is held; edits made through
     * it are seen by later month lookups.
     */
    public final List<MonthlyMonitorData> getDataSet() {
        return mDataSet;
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
        View contentView = (View) object;
        // A reference mismatch between Tag.data and the current lookup triggers an in-place
        // refill, and the pager keeps the view because super returns POSITION_UNCHANGED.
        Tag tag = (Tag)contentView.getTag();

        if (tag != null) {
            MonthlyMonitorData data = getMonthlyMonitorData(tag.position);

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

        if (contentView == null)
            contentView = LayoutInflater.from(mContext).inflate(R.layout.include_monthly_monitor, null);

        contentView = fillConvertView(position, contentView);
        container.addView(contentView);
        // destroyItem removes views by this position map and ignores positions it has no entry
        // for.
        mDisplayedViewReference.put(position, contentView);
        return contentView;
    }

    private View fillConvertView(int position, View contentView) {
        MonthlyMonitorData monthlyMonitorData = getMonthlyMonitorData(position);
        TextView txvTitle = (TextView) contentView.findViewById(R.id.TextViewMonthlyMonitor);
        IconMeterView imvMaxDemand = (IconMeterView) contentView.findViewById(R.id.MeterMaxDemand);
        IconMeterView imvPlanedDemand = (IconMeterView) contentView.findViewById(R.id.MeterPlanedDemand);
        IconMeterView imvPowerFactor = (IconMeterView) contentView.findViewById(R.id.MeterPowerFactor);
        IconMeterView imvMeterApprovedPowerFactor = (IconMeterView) contentView.findViewById(R.id.MeterApprovedPowerFactor);

        Calendar calendar = Calendar.getInstance();
        // The format is month/day hour:minute, zero-padded; for example, 3 July at 14:05 becomes
        // 07/03 14:05.
        String maxDemandTimeFormat = "%02d/%02d %02d:%02d";
        calendar.add(Calendar.MONTH, -position);
        boolean isCurrentMonth = CalendarUtils.isCurrentMonth(calendar);

        // On the 1st of a month the title names the previous month, but isCurrentMonth was already
        // decided from the unshifted date.
        if (calendar.get(Calendar.DAY_OF_MONTH) < 2)
            calendar.add(Calendar.MONTH, -1);

        // The month is shown one-based because Calendar.MONTH starts at 0.
        String monthlyTitle = String.format(
                mContext.getResources().getString(R.string.monitor_monthly_title_format,
                calendar.get(Calendar.MONTH) + 1));
        txvTitle.setText(monthlyTitle);

        // With no record, every meter shows NaN, the demand subtitle is blank and both high limits
        // are set to NaN.
        if (monthlyMonitorData == null) {
            imvMaxDemand.setValue(Float.NaN);
            imvMaxDemand.setSubtitle("");
            imvPlanedDemand.setValue(Float.NaN);
            imvPowerFactor.setValue(Float.NaN);
            imvMeterApprovedPowerFactor.setValue(Float.NaN);
            imvMaxDemand.setHighLimit(Float.NaN);
            imvPowerFactor.setHighLimit(Float.NaN);
        } else {
            // The calendar is reused for the demand timestamp only after the title has been built
            // from it.
            calendar.setTimeInMillis(monthlyMonitorData.maxDemandTime);
            String maxDemandTime = String.format(maxDemandTimeFormat,
                    calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
                    calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));

            imvMaxDemand.setValue(monthlyMonitorData.maxDemand);
            // The time appears only when demand and its timestamp are both positive; a demand of 0
            // leaves the subtitle blank.
            imvMaxDemand.setSubtitle((monthlyMonitorData.maxDemand > 0
                    && monthlyMonitorData.maxDemandTime > 0)
                    ? maxDemandTime : "");

            // Planned demand of 0.01 or less, such as 0.0 or 0.005, is shown as NaN.
            if (monthlyMonitorData.planedDemand > 0.01)
                imvPlanedDemand.setValue(monthlyMonitorData.planedDemand);
            else
                imvPlanedDemand.setValue(Float.NaN);

            imvPowerFactor.setValue(monthlyMonitorData.powerFactor);
            imvMeterApprovedPowerFactor.setValue(monthlyMonitorData.approvedPowerFactor);

            // Limits are applied only when a record exists: the current month gets a zero limit
            // pair on both meters, and earlier months get a NaN high limit.
            if (isCurrentMonth) {
                imvMaxDemand.setLimit(0, 0);
                imvPowerFactor.setLimit(0, 0);
            } else {
                imvMaxDemand.setHighLimit(Float.NaN);
                imvPowerFactor.setHighLimit(Float.NaN);
            }
        }

        contentView.setTag(new Tag(position, monthlyMonitorData));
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

    private boolean isCurrentMonth(Calendar calendar) {
        Calendar currentCalendar = Calendar.getInstance();
        return calendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR)
                && calendar.get(Calendar.MONTH) == currentCalendar.get(Calendar.MONTH);
    }

    /**
     * Position 0 returns mCurrentData. Otherwise the target month is today's, moved back one on
     * the 1st, then shifted by one minus position. Calendar.add rolls the year, so on the 1st of
     * January position 2 looks for November of the previous year.
     */
    private MonthlyMonitorData getMonthlyMonitorData(int position) {
        if (position == 0)
            return mCurrentData;

        if (mDataSet == null || mDataSet.size() == 0)
            return null;

        Calendar calendar = Calendar.getInstance();

        if (calendar.get(Calendar.DAY_OF_MONTH) < 2)
            calendar.add(Calendar.MONTH, -1);

        calendar.add(Calendar.MONTH, -position + 1);
        Calendar nodeCalendar = Calendar.getInstance();

        // The scan runs over the descending copy, so if two records share a month, the one that
        // sorts highest wins.
        for (MonthlyMonitorData iNode : mDataSet) {
            nodeCalendar.setTimeInMillis(iNode.occurTime);

            if (calendar.get(Calendar.YEAR) == nodeCalendar.get(Calendar.YEAR)
                    && calendar.get(Calendar.MONTH) == nodeCalendar.get(Calendar.MONTH)) {
                return iNode;
            }
        }

        return null;
    }

    /**
     * Pairs a page view with its position and the exact data object it was filled from, which
     * getItemPosition compares by reference.
     */
    private static class Tag {
        int position = -2;
        MonthlyMonitorData data = null;

        public Tag(int position, MonthlyMonitorData data) {
            this.position = position;
            this.data = data;
        }
    }
}
