/*
 * Parses a meter's daily history in two independent ways. createCurrentDayMonitorDataFromJSON
 * reads the day summary, taking maximum load, minimum load and outdoor and indoor climate from
 * optional nested objects. createDailyDataPointFromJSON pairs the parallel "occurTime" and
 * "activeDemand" arrays by index into RealtimeData points. Neither parser fills the realtimeData
 * field, so a caller has to assign the point list to it. clear() empties and releases that list.
 */
package cn.com.brilabex.wewatt.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 仪表每日历史数据
 */
public class DailyMonitorData {
    public String  monitorID = null;                    //参数id
    public long    occurTime = 0;                       //总有功电量加载的当前时间
    public float   totalActivePower = Float.NaN;        //总有功电量(kWH)
    public float   maxLoad = Float.NaN;                 //最大负荷(kWH)
    public long    maxLoadTime = 0;                     //最大负荷发生时间
    public float   minLoad = Float.NaN;                 //最小负荷(kWH)
    public float   outTemperature = Float.NaN;          //室外温度(℃)
    public float   outHumidity = Float.NaN;             //室外湿度(%)
    public float   innerTemperature = Float.NaN;        //室内温度(℃)
    public float   innerHumidity = Float.NaN;           //室内湿度(%)
    public List<RealtimeData> realtimeData = null;      //历史数据

    //根据JSONObject生成当日仪表数据
    public static DailyMonitorData createCurrentDayMonitorDataFromJSON(JSONObject jsonObject){
        // Stays null for a null input.
        DailyMonitorData dailyData = null;

        if (jsonObject == null)
            ;
        else {
            dailyData = new DailyMonitorData();

            dailyData.monitorID            = jsonObject.optString("monitorID");
            dailyData.totalActivePower     = (float)jsonObject.optDouble("totalActivePower", Double.NaN);
            dailyData.occurTime            = jsonObject.optLong("occurTime", 0L);

            // Each nested object is optional, and when one is absent its fields keep their NaN or
            // 0 defaults.
            JSONObject maxObj = jsonObject.optJSONObject("maxLoad");
            if (maxObj != null) {
                dailyData.maxLoad          = (float) maxObj.optDouble("totalActivePower", Double.NaN);
                // optLong without a default yields 0 when the time is missing.
                dailyData.maxLoadTime      = maxObj.optLong("occurTime");
            }

            JSONObject minObj = jsonObject.optJSONObject("minLoad");
            if (minObj != null) {
                // Only the value is read for the minimum; no time of occurrence is kept.
                dailyData.minLoad          = (float) minObj.optDouble("totalActivePower", Double.NaN);
            }

            JSONObject outEvrObj =  jsonObject.optJSONObject("outEnvironment");
            if (outEvrObj != null) {
                dailyData.outTemperature   = (float) outEvrObj.optDouble("outTemperature", Double.NaN);
                dailyData.outHumidity      = (float) outEvrObj.optDouble("outHumidity", Double.NaN);
            }

            JSONObject innerEvrObj = jsonObject.optJSONObject("innerEnvironment");
            if (innerEvrObj != null) {
                dailyData.innerTemperature = (float) innerEvrObj.optDouble("innerTemperature", Double.NaN);
                dailyData.innerHumidity    = (float)innerEvrObj.optDouble("innerHumidity", Double.NaN);
            }
        }

        return dailyData;
    }

    //根据JSONObject数列生成历史数据点的列表
    public static List<RealtimeData> createDailyDataPointFromJSON(JSONObject jsonObject){
        List<RealtimeData> list = null;

        if (jsonObject == null)
            ;
        else {
            // Non-null input always yields a list, possibly empty.
            list = new ArrayList<>();

            String monitorID = jsonObject.optString("monitorID");
            JSONArray occurTimeArray = jsonObject.optJSONArray("occurTime");
            JSONArray activeDemandArray = jsonObject.optJSONArray("activeDemand");

            // An absent monitorID reads as empty and rejects the whole input. Unequal array
            // lengths, for example 24 times against 23 demands, also leave the list empty instead
            // of pairing them partially.
            if (monitorID.isEmpty() ||
                    occurTimeArray == null || activeDemandArray == null ||
                    occurTimeArray.length() != activeDemandArray.length())
                ;
            else {
                for(int i = 0; i < occurTimeArray.length(); i ++) {
                    RealtimeData data  = new RealtimeData();

                    // A missing or non-numeric time reads as 0.
                    data.occurTime = occurTimeArray.optLong(i, 0L);
                    // Points with a zero time are dropped, so the list can be shorter than the
                    // arrays: times [t1, null, t3] give two points.
                    if (data.occurTime == 0L)
                        continue;

                    // optDouble without a default yields NaN for a missing or non-numeric demand,
                    // and the point is still kept.
                    data.activeDemand = (float)activeDemandArray.optDouble(i);
                    data.monitorID = monitorID;

                    list.add(data);
                }
            }
        }

        return list;
    }

    /**
     * Empties the list before dropping the reference, so any other holder of the list sees it
     * empty.
     */
    public void clear(){
        if (realtimeData != null) {
            realtimeData.clear();
            realtimeData = null;
        }
    }

    public static class RealtimeData{
        public long   occurTime = 0;                    //产生时间
        /**
         * Never set by createDailyDataPointFromJSON, so parsed points keep 0 here, unlike the NaN
         * defaults elsewhere.
         */
        public float  totalActivePower = 0;             //总有功电量
        public float  activeDemand = Float.NaN;         //有功需量
        public String monitorID = null;
    }
}
