/*
 * Builds an air-compressor group's readings from one JSON object. The header fields come first,
 * then createCompressorOperatingDataFromJSON reads the same object's "compressorOperatingDatas"
 * array into one CompressorOperatingData per element, in array order. Absent values default to 0
 * for occurTime, 1 for compressorCount and NaN for readings.
 */
package cn.com.brilabex.wewatt.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 空压机组的数据
 */

public class CompressorData {
    public String          monitorID = null;                           //设备id
    public long            occurTime = 0;                              //数据产生时间
    public int             compressorCount = 1;                        //空压机的个数
    public List<CompressorOperatingData> compressorOperatingData = null;          //compressorCount个空压机中每个机组的能耗表记录

    //根据JSONObject生成空压机组的当前数据
    public static CompressorData createCurrentCompressorDataFromJSON(JSONObject jsonObject){
        // Null input gives a null result, which callers must check.
        CompressorData currentData = null;

        if (jsonObject == null)
            ;
        else {
            currentData = new CompressorData();

            // An absent key gives an empty string rather than null.
            currentData.monitorID                 = jsonObject.optString("monitorID");
            currentData.occurTime                 = jsonObject.optLong("occurTime", 0L);
            currentData.compressorCount              = jsonObject.optInt("compressorCount", 1);
            // compressorCount is not compared with the size of this list.
            currentData.compressorOperatingData      = CompressorData.createCompressorOperatingDataFromJSON(jsonObject);
        }

        return currentData;
    }

    //根据JSONObject生成空压机运行参数
    public static List<CompressorData.CompressorOperatingData> createCompressorOperatingDataFromJSON(JSONObject jsonObject) {
        List<CompressorData.CompressorOperatingData> response = null;

        if (jsonObject == null)
            ;
        else {
            // Non-null input always yields a list; a missing array leaves it empty.
            response = new ArrayList<>();

            JSONArray operatingDataArray =  jsonObject.optJSONArray("compressorOperatingDatas");
            if (operatingDataArray == null || operatingDataArray.length() < 0)
                ;
            else {
                for (int i = 0; i < operatingDataArray.length(); i ++) {
                    CompressorData.CompressorOperatingData data  = new CompressorData.CompressorOperatingData();

                    // JSON keys carry a "compressor" prefix that the fields drop, so renaming
                    // either side must keep this mapping. Each absent key becomes NaN, narrowed to
                    // float.
                    data.flowrate = (float)operatingDataArray.optJSONObject(i).optDouble("compressorFlowrate", Double.NaN);
                    data.dewpointTemp = (float)operatingDataArray.optJSONObject(i).optDouble("compressorDewpointTemp", Double.NaN);
                    data.pressure = (float)operatingDataArray.optJSONObject(i).optDouble("compressorPressure", Double.NaN);

                    response.add(data);
                }
            }
        }

        return response;
    }

    //清除数据
    public void clear(){
        // Empties the shared list before dropping the reference.
        if (compressorOperatingData != null) {
            compressorOperatingData.clear();
            compressorOperatingData = null;
        }
    }

    /**
     * NaN in a field means that reading was absent from the JSON element.
     */
    public static class CompressorOperatingData{
        public float     flowrate = Float.NaN;                           //空压机流量         (m³/min)
        public float     dewpointTemp = Float.NaN;                       //空压机露点温度      (℃)
        public float     pressure = Float.NaN;                           //空压机出口压力      (MPa)
    }
}
