/*
 * Holds harmonic distortion readings for one monitor: a header with the monitor ID, a time and a
 * count, plus a list of per-entry THD values. createCurrentHarmonicsDataFromJSON reads the header
 * fields. It then hands the same JSON object to createHarmonicDetailDataFromJSON, which reads the
 * harmonicsDetailDatas array from it.
 */
package cn.com.brilabex.wewatt.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HarmonicsData {

	public static class HarmonicDetailData {
		public float iaTHD = Float.NaN;   //A相谐波畸变率
		public float ibTHD = Float.NaN;   //B相谐波畸变率
		public float icTHD = Float.NaN;   //C相谐波畸变率
		public float uaTHD = Float.NaN;   //Ua的电压谐波畸变率
		public float ubTHD = Float.NaN;   //Ub的电压谐波畸变率
		public float ucTHD = Float.NaN;   //Uc的电压谐波畸变率

	}
	
	/*----------------成员变量----------------*/

	public String monitorID = null;
	public long occurTime = 0;
	/**
	 * Parsing fills this from the harmonicsCount key and sets it to 1 when that key is missing.
	 */
	public int chillerCount = 1; // 冷机数量
	//list.size() == chillerCount
	public List<HarmonicDetailData> harmonicDetailData = null ;  //冷机的谐波详细数据，数组，each item is the harmonics Data for each chiller

	
	/*----------------功能方法----------------*/

	public void clear() {
		// Empties and drops the detail list; the header fields keep their values.
		if ( harmonicDetailData != null ) {
			harmonicDetailData.clear();
			harmonicDetailData = null;
		}
	}

	public static HarmonicsData createCurrentHarmonicsDataFromJSON(JSONObject harmonicsDataNode) {

		HarmonicsData harmonicsData = null;
		
		if ( harmonicsDataNode == null ) {
			harmonicsData = null;
		} else {
			harmonicsData = new HarmonicsData();
			
			harmonicsData.monitorID = harmonicsDataNode.optString("monitorID");
			harmonicsData.occurTime = harmonicsDataNode.optLong("occurTime", 0);
			harmonicsData.chillerCount = harmonicsDataNode.optInt("harmonicsCount", 1);
			
			// The detail parser receives the whole node, not the array, and looks up the array key
			// itself.
			harmonicsData.harmonicDetailData = createHarmonicDetailDataFromJSON(harmonicsDataNode);
		
		}
		
		return harmonicsData;
	}
	
	/**
	 * Returns null only for a null node; a node without a harmonicsDetailDatas array gives an
	 * empty list. Each array element becomes one HarmonicDetailData in array order, and any
	 * missing THD key is left as NaN.
	 */
	public static List<HarmonicDetailData> createHarmonicDetailDataFromJSON(JSONObject harmonicsDetailNode) {
		List<HarmonicsData.HarmonicDetailData> detailList = null ;
		
		if ( harmonicsDetailNode == null ) {
			detailList = null ;
		} else {
			detailList = new ArrayList<HarmonicsData.HarmonicDetailData>();
			
			JSONArray detailArray = harmonicsDetailNode.optJSONArray("harmonicsDetailDatas");
			if ( (detailArray != null) && (detailArray.length() >= 0) ) {
				for ( int index = 0 ; index < detailArray.length() ; ++index ) {
					HarmonicsData.HarmonicDetailData eachDetail = new HarmonicDetailData();
					
					// The element is fetched again for each field; Float.NaN widens to a double
					// NaN as the default and narrows back when cast.
					eachDetail.iaTHD = (float) detailArray.optJSONObject(index).optDouble("iaTHD", Float.NaN);
					eachDetail.ibTHD = (float) detailArray.optJSONObject(index).optDouble("ibTHD", Float.NaN);
					eachDetail.icTHD = (float) detailArray.optJSONObject(index).optDouble("icTHD", Float.NaN);
					eachDetail.uaTHD = (float) detailArray.optJSONObject(index).optDouble("uaTHD", Float.NaN);
					eachDetail.ubTHD = (float) detailArray.optJSONObject(index).optDouble("ubTHD", Float.NaN);
					eachDetail.ucTHD = (float) detailArray.optJSONObject(index).optDouble("ucTHD", Float.NaN);
					
					detailList.add(eachDetail);
				}
			}
		}
		
		return detailList ;
	}


}
