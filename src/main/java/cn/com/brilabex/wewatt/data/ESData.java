/*
 * Holds one energy-storage reading for a monitor and builds it from a JSON object with org.json's
 * opt getters, so missing keys fall back to defaults instead of throwing.
 */
package cn.com.brilabex.wewatt.data;

import org.json.JSONObject;

public class ESData {

	/*----------------成员变量----------------*/

	public String monitorID = null;
	public long occurTime = 0;
	public int chargeState = 0;
	public int dischargeState = 0;
	public int alarmState = 0;
	
	public float power = 0;
	public float remainChargeKwh = 0;
	public float remainDischargeKwh = 0;
	public float singleChargeKwh = 0;
	public float singleDischargeKwh = 0;
	public float soh = 0;
	public float soc = 0;
	
	/*----------------功能方法----------------*/

	public void clear() {

	}

	/**
	 * Returns null for a null node. A missing monitorID becomes an empty string and missing state
	 * codes become 0. Missing float readings become NaN rather than the field's initial 0, so
	 * callers can tell an absent value from a real zero.
	 */
	public static ESData createCurrentESDataFromJSON(JSONObject esDataNode) {
		ESData esData = null;
		
		if ( esDataNode == null ) {
			esData = null;
		} else {
			esData = new ESData();
			
			esData.monitorID = esDataNode.optString("monitorID");
			esData.occurTime = esDataNode.optLong("occurTime", 0);
			esData.alarmState = esDataNode.optInt("alarmState", 0);
			esData.chargeState = esDataNode.optInt("chargeState");
			esData.dischargeState = esDataNode.optInt("dischargeState");
			// Double.NaN narrows to Float.NaN, and any number that is present loses precision when
			// cast to float.
			esData.power = (float) esDataNode.optDouble("power", Double.NaN);
			esData.soc = (float) esDataNode.optDouble("soc", Double.NaN);
			esData.soh = (float) esDataNode.optDouble("soh", Double.NaN);
			esData.remainChargeKwh = (float) esDataNode.optDouble("remainChargeKwh", Double.NaN);
			esData.remainDischargeKwh = (float) esDataNode.optDouble("remainDischargeKwh", Double.NaN);
			esData.singleChargeKwh = (float) esDataNode.optDouble("singleChargeKwh", Double.NaN);
			esData.singleDischargeKwh = (float) esDataNode.optDouble("singleDischargeKwh", Double.NaN);
		
		}
		
		return esData;
	}
}
