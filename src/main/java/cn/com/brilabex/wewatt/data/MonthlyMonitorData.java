/*
 * Holds one month of demand and power-factor readings for a monitor, parsed from org.json nodes
 * either as the current month or as a list of earlier months. Instances are ordered by occurTime.
 * equals and hashCode both treat monitorID plus occurTime as identity, so equal objects land in
 * the same hash bucket.
 */
package cn.com.brilabex.wewatt.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MonthlyMonitorData implements Comparable<MonthlyMonitorData>, Cloneable {

	/*----------------成员变量----------------*/

	public String monitorID = null;
	public long occurTime = 0;
	public float maxDemand = Float.NaN;
	public long maxDemandTime = 0;
	public float planedDemand = Float.NaN;
	public float powerFactor = Float.NaN;
	public float approvedPowerFactor = Float.NaN;

	/*----------------功能方法----------------*/

	@Override
	public Object clone(){
		Object o = null;
		try{
			// Makes a shallow copy through Object.clone; the fields are primitives and a String,
			// so nothing mutable is shared.
			o = (MonthlyMonitorData ) super.clone();
		}catch(CloneNotSupportedException e){
			e.printStackTrace();
		}
		return o;
	}
	
	/**
	 * Returns null for a null node. Missing readings become NaN, missing times become 0, and a
	 * missing monitorID becomes an empty string.
	 */
	public static MonthlyMonitorData createCurrentMonthMonitorDataFromJSON( JSONObject currentMonthMonitorNode ) {
		MonthlyMonitorData monitorData = null;
		
		if ( currentMonthMonitorNode == null ) {
			monitorData = null ;
		} else {
			monitorData = new MonthlyMonitorData();
			monitorData.occurTime = currentMonthMonitorNode.optLong("occurTime", 0);
			monitorData.monitorID = currentMonthMonitorNode.optString("monitorID");
			monitorData.maxDemand = (float) currentMonthMonitorNode.optDouble("maxDemand", Float.NaN);
			monitorData.maxDemandTime = currentMonthMonitorNode.optLong("maxDemandTime", 0);
			monitorData.planedDemand = (float) currentMonthMonitorNode.optDouble("planedDemand", Float.NaN);
			monitorData.powerFactor = (float) currentMonthMonitorNode.optDouble("powerFactor", Float.NaN);
			monitorData.approvedPowerFactor = (float) currentMonthMonitorNode.optDouble("approvedPowerFactor", Float.NaN);
		
		}
		
		return monitorData;
	}
	
	/**
	 * Returns null for a null array, otherwise an ArrayList in array order. Elements that are not
	 * objects are skipped, but unlike the charge list parser, no entry is dropped for lacking an
	 * ID or a time.
	 */
	public static List<MonthlyMonitorData> createHistoricalListFromJSON( JSONArray historicalMonitorListNode ) {
		List<MonthlyMonitorData> monitorDataList = null;

		if ( historicalMonitorListNode == null ) {
			monitorDataList = null ;
		} else {
			monitorDataList = new ArrayList<MonthlyMonitorData>();
			
			if ( historicalMonitorListNode != null ) {
				for ( int index = 0 ; index < historicalMonitorListNode.length() ; ++index ) {
					JSONObject historicalMonitorNode = historicalMonitorListNode.optJSONObject(index);
					if ( historicalMonitorNode != null ) {
						MonthlyMonitorData eachMonitorData = new MonthlyMonitorData();
						
						eachMonitorData.monitorID = historicalMonitorNode.optString("monitorID");
						eachMonitorData.occurTime = historicalMonitorNode.optLong("occurTime", 0);
						eachMonitorData.maxDemand = (float) historicalMonitorNode.optDouble("maxDemand", Float.NaN);
						eachMonitorData.maxDemandTime = historicalMonitorNode.optLong("maxDemandTime", 0);
						eachMonitorData.planedDemand = (float) historicalMonitorNode.optDouble("planedDemand", Float.NaN);
						eachMonitorData.powerFactor = (float) historicalMonitorNode.optDouble("powerFactor", Float.NaN);
						eachMonitorData.approvedPowerFactor = (float) historicalMonitorNode.optDouble("approvedPowerFactor", Float.NaN);
					
						monitorDataList.add(eachMonitorData);
					}
				}
			}
		}
		
		return monitorDataList;
	}

	/*
	 * 这个只是要求能够进行数据删除，而不是所有对象的清空 
	 */
	public void clear() {

	}

	@Override
	public int compareTo(MonthlyMonitorData another) {
		// The subtraction only decides the negative case; equal times give 0 and anything else
		// gives 1, so sorting puts the oldest first.
		boolean isNegative = ( ( occurTime - another.occurTime ) < 0 ) ? true : false;

		if ( isNegative == true ) {
			return -1;
		} else if ( occurTime == another.occurTime ) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public int hashCode() {
	    final int prime=31;  

	    int result=1;  

	    // Hashes the same two fields that equals compares, which keeps equal objects on equal
	    // hashes.
	    result=prime*result+((monitorID==null)?0:monitorID.hashCode());  

	    // Folds the high 32 bits of occurTime into the low ones before the int cast. For example,
	    // with monitorID null and occurTime 5, result goes from 1 to 31 to 31*31+5 = 966.
	    result=prime*result+((int)(occurTime^(occurTime>>>32)));  

	    return result;  

	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj) { return true; }  

		if(obj == null) { return false; }  

		if(getClass() != obj.getClass()) { return false; }   

		MonthlyMonitorData other=(MonthlyMonitorData)obj;  

		// A null monitorID matches only another null; readings and times other than occurTime do
		// not affect equality.
		if(monitorID == null) {  
			if(other.monitorID != null) {  
				return false;     
			}  
		} else if(!monitorID.equals(other.monitorID)) {  
			return false;  
		}  

		if( occurTime != other.occurTime) { return false; }   

		return true;  
	}

	@Override
	public String toString() {
		return "MonthlyMonitorData [monitorID=" + monitorID + ", occurTime=" + occurTime + ", maxDemand=" + maxDemand
				+ ", maxDemandTime=" + maxDemandTime + ", planedDemand=" + planedDemand + ", powerFactor=" + powerFactor
				+ ", approvedPowerFactor=" + approvedPowerFactor + "]";
	}

}
