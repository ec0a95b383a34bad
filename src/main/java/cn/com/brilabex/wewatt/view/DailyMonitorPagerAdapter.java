/*
 * Fills a view pager of at most two daily-monitor pages. The first page shows load meters and the
 * second shows outdoor temperature and humidity, and both read the first entry of the data list.
 * Page views are inflated on demand, tracked by position while shown, and returned to a queue when
 * the pager destroys them. Every fill of a view, whether new, recycled or refreshed, goes through
 * fillConvertView, which tags the view with the page position and the data object it used. When
 * setDataSet notifies the pager, getItemPosition checks that tag against the list and refills the
 * existing view in place.
 */
package cn.com.brilabex.wewatt.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;
import android.widget.TextView;

import cn.com.brilabex.wewatt.R;
import cn.com.brilabex.wewatt.data.DailyMonitorData;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class DailyMonitorPagerAdapter extends PagerAdapter {

    private Context mContext = null;

    private List<DailyMonitorData> mDataSet = null;

    /**
     * Views removed by destroyItem wait here until instantiateItem reuses one, so inflation
     * happens only when the queue is empty.
     */
    private Queue<View> mViewPool = new LinkedList<View>();

    /**
     * Maps each page position to the view currently shown for it. destroyItem finds the view to
     * remove here, not through its object argument.
     */
    private SparseArray<View> mDisplayedViewReference = new SparseArray<View>();

    public DailyMonitorPagerAdapter(Context context) {
        super();
        mContext = context;
    }

    /**
     * Keeps the caller's list reference itself. Notifying makes the pager call getItemPosition on
     * each shown view, and that call refreshes stale pages.
     */
    public void setDataSet(List<DailyMonitorData> data) {
        this.mDataSet = data;
        this.notifyDataSetChanged();
    }

    public List<DailyMonitorData> getDataSet() {
        return mDataSet;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, and any longer list is capped, e.g. five entries still give
        // two pages.
        int result = (mDataSet == null ? 0 : mDataSet.size());
        // 最多返回两条数据
        return (result > 2 ? 2 : result);
    }

    @Override
    public int getItemPosition(Object object) {
        View convertView = (View) object;
        Tag tag = (Tag) convertView.getTag();
        // Views with no tag, or whose tagged position is past the end of the new list, are left as
        // they are.
        if (tag != null && mDataSet != null && tag.position < mDataSet.size()) {
            DailyMonitorData currentData = mDataSet.get(tag.position);
            // Refills when the list holds a different object at the tagged position, compared by
            // identity, or when no data was recorded.
            if (tag.data != currentData || tag.data == null) {
                fillConvertView(tag.position, convertView);
                convertView.invalidate();
            }
        }
        // The base implementation reports the position as unchanged, so the pager keeps the view
        // that was just refilled instead of recreating it.
        return super.getItemPosition(object);
    }

    protected View popViewFromPoll() {
        return mViewPool.poll();
    }

    protected void pushViewToPoll(View view) {
        mViewPool.offer(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    @SuppressLint("InflateParams")
    public Object instantiateItem(ViewGroup container, int position) {
        // poll returns null on an empty queue, and that null is what triggers inflation below.
        View view = popViewFromPoll();
        if (view == null) {
            // Inflated without a parent because the container adds it a few steps later.
            view = LayoutInflater.from(mContext).inflate(R.layout.include_daily_monitor, null);
        }
        view = fillConvertView(position, view);
        container.addView(view);
        // Replaces any view recorded earlier for the same position.
        mDisplayedViewReference.put(position, view);
        return view;
    }

    /**
     * Precondition: the list holds at least one entry, since both pages read index 0 whatever
     * their position. The position only chooses titles, icons, meter types and which values reach
     * the two lower meters. Views are pooled, so every property either page sets must be set again
     * for the other.
     */
    @SuppressLint("DefaultLocale")
    private View fillConvertView(int position, View view) {

        DailyMonitorData dailyData = mDataSet.get(0);

        TextView txvTitle = (TextView) view.findViewById(R.id.TextViewDailyMonitor);
        Space spcTotalActivePower = (Space) view.findViewById(R.id.SpaceActivePower);
        IconMeterView imvTotalActivePower = (IconMeterView) view.findViewById(R.id.MeterTotalActivePower);
        IconMeterView imvMaxLoad = (IconMeterView) view.findViewById(R.id.MeterMaxLoad);
        IconMeterView imvMinLoad = (IconMeterView) view.findViewById(R.id.MeterMinLoad);

        String monitorTitle = "";

        Calendar cal = Calendar.getInstance();
        Calendar calNow = Calendar.getInstance();
        String currentLoadTime = "%02d:%02d";
        String maxLoadTime = "%02d:%02d";
        boolean isSinglePower = false;

        cal.setTimeInMillis(dailyData.occurTime);
        int theDay = cal.get(Calendar.DAY_OF_YEAR);
        int today = calNow.get(Calendar.DAY_OF_YEAR);
        int theInterDay = today - theDay;


        // 只有两页，所以只需要处理这两种情况
        if (position == 0) {
            // 今日 负荷图表
            monitorTitle = mContext.getResources().getString(R.string.monitor_daily_load_title_today);
            // A pooled view may last have shown page 1, so the load meters are set back as well.
            imvMaxLoad.setTitle(R.string.monitor_daily_max_load);
            imvMaxLoad.setIcon(R.drawable.ic_max_load);
            imvMaxLoad.setMeterType(IconMeterView.MeterType.Numerical);
            imvMinLoad.setTitle(R.string.monitor_daily_min_load);
            imvMinLoad.setIcon(R.drawable.ic_min_load);
            imvMinLoad.setMeterType(IconMeterView.MeterType.Numerical);
        } else if (position == 1) {
            // 今日 环境图表
            // 设置一个开关用于隐藏总功率图标
            isSinglePower = true;
            monitorTitle = mContext.getResources().getString(R.string.monitor_daily_environment_title_today);
            imvMaxLoad.setTitle(R.string.monitor_daily_environment_temperature);
            imvMaxLoad.setIcon(R.drawable.ic_temperature);
            imvMaxLoad.setMeterType(IconMeterView.MeterType.Temperature);
            imvMinLoad.setTitle(R.string.monitor_daily_environment_humidity);
            imvMinLoad.setIcon(R.drawable.ic_humidity);
            imvMinLoad.setMeterType(IconMeterView.MeterType.Humidity);
        }

        cal.setTimeInMillis(dailyData.occurTime);
        // Zero-padded 24-hour time, e.g. a quarter past nine in the evening gives "21:15".
        currentLoadTime = String.format(currentLoadTime,
                cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE));

        cal.setTimeInMillis(dailyData.maxLoadTime);
        maxLoadTime = String.format(maxLoadTime,
                cal.get(Calendar.HOUR_OF_DAY),
                cal.get(Calendar.MINUTE));

        txvTitle.setText(monitorTitle);

        // Page 1 hides the total power meter and its spacer. Page 0 must show them again because a
        // pooled view may come from page 1.
        spcTotalActivePower.setVisibility(isSinglePower ? View.GONE : View.VISIBLE);
        imvTotalActivePower.setVisibility(isSinglePower ? View.GONE : View.VISIBLE);
        imvTotalActivePower.setValue(dailyData.totalActivePower);
        imvTotalActivePower.setLimit(0, 0);
        // A NaN power reading gets no time subtitle.
        if (!Float.isNaN(dailyData.totalActivePower)) {
            imvTotalActivePower.setSubtitle(currentLoadTime);
        } else {
            imvTotalActivePower.setSubtitle(null);
        }

        if (position == 0) {
            imvMaxLoad.setValue(dailyData.maxLoad);
            // The negated comparison also catches NaN, since NaN > 0 is false. A NaN, zero or
            // negative maximum, or a non-positive time, therefore clears the time text.
            if (!(dailyData.maxLoad > 0.0f) || dailyData.maxLoadTime <= 0) {
                maxLoadTime = "";
            }
            imvMaxLoad.setSubtitle(maxLoadTime);
            imvMinLoad.setValue(dailyData.minLoad);
        } else if (position == 1) {
            // Clears the max-load time that a pooled page-0 view may still show.
            imvMaxLoad.setSubtitle(null);
            imvMaxLoad.setValue(dailyData.outTemperature);
            imvMinLoad.setValue(dailyData.outHumidity);
        }

        // getItemPosition later compares this data object with the list to decide whether to
        // refill.
        view.setTag(new Tag(position, dailyData));

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Looks up by position, so a position with no recorded view does nothing.
        View removingView = mDisplayedViewReference.get(position);
        if (removingView != null) {
            container.removeView(removingView);
            // The pooled view keeps its old contents and tag until instantiateItem refills it.
            pushViewToPoll(removingView);
            mDisplayedViewReference.remove(position);
        }
    }

    /**
     * Links a view to the page and data it was last filled with. The field defaults are always
     * overwritten by the only constructor.
     */
    private static class Tag {
        int position = -2;
        DailyMonitorData data = null;

        public Tag(int position, DailyMonitorData data) {
            this.position = position;
            this.data = data;
        }
    }

}
