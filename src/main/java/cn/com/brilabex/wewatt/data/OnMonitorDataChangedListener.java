package cn.com.brilabex.wewatt.data;

import java.util.List;

/**
 * Callbacks for each granularity of monitor data: realtime, current day, historical days, current
 * month and historical months. Each callback receives the monitor that produced the data.
 */
public interface OnMonitorDataChangedListener {
    /**
     * 实时负荷监控数据变化
     *
     * @param sender
     * @param dataList
     */
    public void onMonitorRealtimeDailyMonitorDataChanged(Monitor sender, List<DailyMonitorData.RealtimeData> dataList);

    /**
     * 当天监控数据变化
     *
     * @param sender
     * @param data
     */
    public void onMonitorCurrentDayDataChanged(Monitor sender, DailyMonitorData data);

    /**
     * 历史天监控数据变化
     *
     * @param sender
     * @param dataList
     */
    public void onMonitorHistoricalDailyMonitorDataChanged(Monitor sender, List<DailyMonitorData> dataList);

    /**
     * 当前月数据变化
     *
     * @param sender
     * @param data
     */
    public void onMonitorCurrentMonthDataChanged(Monitor sender, MonthlyMonitorData data);

    /**
     * 历史月监控数据变化
     *
     * @param sender
     * @param dataList
     */
    public void onMonitorHistoricalMonthlyMonitorDataChanged(Monitor sender, List<MonthlyMonitorData> dataList);
}
