/*
 * Turns a JSON array of notification records into Notification objects, each holding one message
 * about a monitor with its category code, title and detail text. createListFromJSON reads each
 * entry with defaulted lookups and keeps only entries that carry a monitor ID, an occur time and a
 * notification ID.
 */
package cn.com.brilabex.wewatt.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Notification {
    /**
     * 系统通知消息标识
     */
    public int notificationID = 0;

    /**
     * 电量监控仪标识
     */
    public String monitorID = null;

    /**
     * 监控仪简称
     */
    public String monitorNameAbbreviation = null;

    /**
     * 系统产生此通知时的时间
     */
    public long occurTime = 0;

    /**
     * 触发事件提醒的类别
     */
    public int category = 0;

    /**
     * 事件提醒标题
     */
    public String title = null;

    /**
     * 事件操作详情
     */
    public String detail = null;

    /**
     * 无提醒
     */
    public static final int NONE_WARNING = 0;

    /**
     * 高负荷预警
     */
    public static final int HIGH_LOAD_WARNING = 1;

    /**
     * 低功率因素预警
     */
    public static final int LOW_POWER_FACTOR_WARNING = 2;

    /**
     * 运行环境预警
     */
    public static final int ENVIRONMENT_WARNING = 3;

    /**
     * 自动控制信息
     */
    public static final int AUTO_CONTROL_INFORMATION = 4;

    /**
     * 从JSONArray对象创建通知列表
     *
     * @param notificationList
     * @return
     */
    public static List<Notification> createListFromJSON(JSONArray notificationList) {
        // Stays null when the input array is null, so callers must tell a null result (no array)
        // apart from an empty list (no usable entries).
        List<Notification> dataList = null;

        if (notificationList != null) {
            dataList = new ArrayList<Notification>();

            if (notificationList != null) {
                int size = notificationList.length();

                for (int index = 0; index < size; ++index) {
                    // Entries that are not JSON objects come back as null here and are skipped
                    // instead of failing the whole list.
                    JSONObject node = notificationList.optJSONObject(index);

                    if (node != null) {
                        Notification data = new Notification();

                        data.occurTime = node.optLong("occurTime", 0);
                        data.notificationID = node.optInt("notificationID", 0);
                        data.monitorID = node.optString("monitorID");
                        data.monitorNameAbbreviation = node.optString("monitorNameAbbreviation");
                        data.category = node.optInt("category", NONE_WARNING);
                        data.title = node.optString("title");
                        data.detail = node.optString("detail");

                        // optString gives an empty string for a missing key, so a record is
                        // dropped when its monitorID is missing or empty, or when occurTime or
                        // notificationID is absent or 0; for example {notificationID: 7,
                        // occurTime: 0} is left out.
                        if (!(data.monitorID.isEmpty() || (data.occurTime == 0) || (data.notificationID == 0))) {
                            dataList.add(data);
                        }
                    }
                }
            }
        }

        return dataList;
    }
}
