/*
 * Builds a chiller group's readings from one JSON object. createCurrentChillerDataFromJSON copies
 * the header fields, then passes the same object to createChillerOperatingDataFromJSON, which
 * fills one ChillerOperatingData for each element of its "chillerOperatingDatas" array. Absent
 * values fall back to defaults: 0 for occurTime, 1 for chillerCount and NaN for each reading, so
 * callers should test readings with Float.isNaN rather than against zero. clear() empties and then
 * drops the list.
 */
package cn.com.brilabex.wewatt.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 冷水机组的数据
 */

public class ChillerData {
    public String          monitorID = null;                    //图块参数id
    public long            occurTime = 0;                       //数据产生时间
    public int             chillerCount = 1;                    //冷水机组的个数
    public List<ChillerOperatingData> chillerOperatingData = null;          //chillerCount个冷水机组中每个机组的能耗表记录

    //根据JSONObject生成冷水机组的当前数据
    public static ChillerData createCurrentChillerDataFromJSON(JSONObject jsonObject){
        // Stays null when the input is null, so callers must check the result before using it.
        ChillerData currentData = null;

        if (jsonObject == null)
            ;
        else {
            currentData = new ChillerData();

            // optString gives an empty string, not null, when the key is absent, so a parsed
            // object never has a null monitorID.
            currentData.monitorID                 = jsonObject.optString("monitorID");
            currentData.occurTime                 = jsonObject.optLong("occurTime", 0L);
            // Read on its own and not compared with the size of the parsed list.
            currentData.chillerCount              = jsonObject.optInt("chillerCount", 1);
            // The array is read from the same top-level object, not from a nested one.
            currentData.chillerOperatingData      = ChillerData.createChillerOperatingDataFromJSON(jsonObject);
        }

        return currentData;
    }

    //根据JSONObject生成冷水机组运行参数
    public static List<ChillerData.ChillerOperatingData> createChillerOperatingDataFromJSON(JSONObject jsonObject) {
        List<ChillerOperatingData> response = null;

        if (jsonObject == null)
            ;
        else {
            // A non-null input always yields a list, which stays empty when the array key is
            // absent, so a null result means only that the input itself was null.
            response = new ArrayList<>();

            JSONArray operatingDataArray =  jsonObject.optJSONArray("chillerOperatingDatas");
            if (operatingDataArray == null || operatingDataArray.length() < 0)
                ;
            else {
                for (int i = 0; i < operatingDataArray.length(); i ++) {
                    ChillerData.ChillerOperatingData data  = new ChillerData.ChillerOperatingData();

                    // A status missing from an element becomes 0, and each missing reading becomes
                    // NaN. Doubles are narrowed to float, so 7.25 stays exact but a value with
                    // many decimal digits keeps only float precision.
                    data.chillerRunStatus = operatingDataArray.optJSONObject(i).optInt("chillerRunStatus",0);
                    data.chillerCurrent = (float)operatingDataArray.optJSONObject(i).optDouble("chillerCurrent", Double.NaN);
                    data.chillerCurrentSetting = (float)operatingDataArray.optJSONObject(i).optDouble("chillerCurrentSetting", Double.NaN);
                    data.chillingWaterReturnTemp = (float)operatingDataArray.optJSONObject(i).optDouble("chillingWaterReturnTemp", Double.NaN);
                    data.chillingWaterSupplyTemp = (float)operatingDataArray.optJSONObject(i).optDouble("chillingWaterSupplyTemp", Double.NaN);
                    data.chillingWaterSupplyTempSetting = (float)operatingDataArray.optJSONObject(i).optDouble("chillingWaterSupplyTempSetting", Double.NaN);
                    data.coolingWaterReturnTemp = (float)operatingDataArray.optJSONObject(i).optDouble("coolingWaterReturnTemp", Double.NaN);
                    data.coolingWaterSupplyTemp = (float)operatingDataArray.optJSONObject(i).optDouble("coolingWaterSupplyTemp", Double.NaN);

                    // List order matches the JSON array, so list index i is array element i.
                    response.add(data);
                }
            }
        }

        return response;
    }

    //清除数据
    public void clear(){
        // Empties the list before dropping the reference, so any other holder of the same list
        // sees it empty too.
        if (chillerOperatingData != null) {
            chillerOperatingData.clear();
            chillerOperatingData = null;
        }
    }

    /**
     * One entry per chiller; a NaN field means the JSON element lacked that reading.
     */
    public static class ChillerOperatingData{
        public int           chillerRunStatus = 0;                    //冷冻机运行状态
        public float         chillerCurrentSetting = Float.NaN;       //冷冻机电流设定值    (A)
        public float         chillingWaterSupplyTempSetting = Float.NaN; //冷冻水供水温度设定值 (℃)
        public float         chillerCurrent = Float.NaN;              //冷水机组相电流      (A)
        public float         chillingWaterSupplyTemp = Float.NaN;     //冷冻水供水温度      (℃)
        public float         chillingWaterReturnTemp = Float.NaN;     //冷冻水回水温度      (℃)
        public float         coolingWaterReturnTemp = Float.NaN;      //冷却水回水温度      (℃)
        public float         coolingWaterSupplyTemp = Float.NaN;      //冷却水供水温度      (℃)
    }
}
