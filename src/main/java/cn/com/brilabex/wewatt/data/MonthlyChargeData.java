/*
 * Holds one month's electricity charges for a monitor. Two parsers build instances from org.json
 * nodes: the single-object parser reads every amount, while the list parser reads a subset and
 * drops entries that lack an ID or a time. equals matches on monitorID and occurTime, and
 * compareTo orders by occurTime.
 */
package cn.com.brilabex.wewatt.data;

import cn.com.brilabex.wewatt.utils.Debugger;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MonthlyChargeData implements Comparable<MonthlyChargeData>, Cloneable {

	/*----------------成员变量----------------*/

	public String monitorID = null;
	public long occurTime = 0;
	/**
	 * Amounts start as NaN, so a month that was never filled can be told apart from a zero charge.
	 */
	public float totalCharge = Float.NaN;
	public float basicCharge = Float.NaN;   //需求量电费部分
	public float adjustmentCharge = Float.NaN;
	public float yearCharge = Float.NaN;
	public float savedCharge = Float.NaN;  //对比上个月节省的电费
	public float savedCarbon = Float.NaN;  //对比上个月节省的碳排放

	/*----------------功能方法----------------*/

	public static MonthlyChargeData copy(MonthlyChargeData originalData) {

		// Builds a new instance field by field; originalData must not be null, or the first field
		// read throws NullPointerException.
		MonthlyChargeData monthlyChargeData = new MonthlyChargeData();
		
		monthlyChargeData.monitorID = originalData.monitorID;
		monthlyChargeData.occurTime = originalData.occurTime;
		monthlyChargeData.totalCharge = originalData.totalCharge;
		monthlyChargeData.basicCharge = originalData.basicCharge;
		monthlyChargeData.adjustmentCharge = originalData.adjustmentCharge;
		monthlyChargeData.yearCharge = originalData.yearCharge;
		monthlyChargeData.savedCharge = originalData.savedCharge;
		monthlyChargeData.savedCarbon = originalData.savedCarbon;
		
		return monthlyChargeData;
	}

	@Override
	public Object clone(){
		Object o = null;
		try{
			// Object.clone makes a shallow field copy; every field is a primitive or an immutable
			// String, so the copy shares nothing mutable. The catch would return null.
			o = (MonthlyChargeData ) super.clone();
		}catch(CloneNotSupportedException e){
			e.printStackTrace();
		}
		return o;
	}

	public MonthlyChargeData(){
		
	}
	
	/**
	 * Returns null for a null node. Unlike the list parser, it reads all seven values and keeps
	 * the result even when monitorID is empty or occurTime is 0.
	 */
	public static MonthlyChargeData createFromJSON( JSONObject jsonNode ) {
		MonthlyChargeData chargeData = null ;
		
		if ( jsonNode == null ) {
			chargeData = null ;
		} else {

			chargeData = new MonthlyChargeData() ;
		
			chargeData.monitorID = jsonNode.optString("monitorID");
			chargeData.occurTime = jsonNode.optLong("occurTime", 0);
			chargeData.totalCharge = (float) jsonNode.optDouble("totalCharge", Double.NaN);
			chargeData.basicCharge = (float) jsonNode.optDouble("basicCharge", Double.NaN);
			chargeData.adjustmentCharge = (float) jsonNode.optDouble("adjustmentCharge", Double.NaN);
			chargeData.yearCharge = (float) jsonNode.optDouble("yearCharge", Double.NaN);
			chargeData.savedCharge = (float) jsonNode.optDouble("savedCharge", Double.NaN);
			chargeData.savedCarbon = (float) jsonNode.optDouble("savedCarbon", Double.NaN);
		
		}
		
		return chargeData ;
		
	}

	/**
	 * Returns null for a null array, otherwise a list in array order; elements that are not
	 * objects are skipped.
	 */
	public static List<MonthlyChargeData> createListFromJSON(JSONArray jsonArray) {
		List<MonthlyChargeData> chargeData = null;
		
		if ( jsonArray == null ) {
			chargeData = null ;
		} else {
			JSONArray historicalBillsListNode = jsonArray;
			if ( historicalBillsListNode != null ) {
				chargeData = new LinkedList<MonthlyChargeData>();
				
				for ( int index = 0 ; index < historicalBillsListNode.length() ; ++index ) {
					JSONObject historicalBillsNode = historicalBillsListNode.optJSONObject(index);
					
					if ( historicalBillsNode != null ) {
						MonthlyChargeData eachChargebill = new MonthlyChargeData();
						
						// Only five fields are read here, so yearCharge, savedCharge and
						// savedCarbon stay NaN for historical bills.
						eachChargebill.occurTime = historicalBillsNode.optLong("occurTime", 0);
						eachChargebill.monitorID = historicalBillsNode.optString("monitorID");
						eachChargebill.basicCharge = (float) historicalBillsNode.optDouble("basicCharge", Double.NaN);
						eachChargebill.adjustmentCharge = (float) historicalBillsNode.optDouble("adjustmentCharge", Double.NaN);
						eachChargebill.totalCharge = (float) historicalBillsNode.optDouble("totalCharge", Double.NaN);
						
						/*
						 * 只保留带有monitorID和occurTime的电费数据
						 */
						if ( !eachChargebill.monitorID.isEmpty() && (eachChargebill.occurTime != 0) ) {
							// optString yields an empty string for a missing key, so a bill
							// lacking monitorID, or lacking occurTime (0 by default), is not
							// added.
							chargeData.add(eachChargebill);
						}
						
						// Every parsed element is logged, including those just left out.
						Debugger.i("MonthlyChargeData", eachChargebill.toString());
					}
				}
			}
		}
		
		return chargeData ;
	}
	
	/*
	 * 这个只是要求能够进行数据删除，而不是所有对象的清空 
	 */
	public void clear() {
		
	}

	@Override
	public int compareTo(MonthlyChargeData another) {
		// The long difference is converted for Math.signum and cast back, giving -1, 0 or 1. For
		// example, occurTime 1000 against 3000 gives -2000, signum -1.0 and result -1, so sorting
		// puts the oldest first.
		return (int) Math.signum( occurTime - another.occurTime );
	}

	@Override
	public boolean equals(Object obj) {
		if(this == obj) { return true; }  

		if(obj == null) { return false; }  

		if(getClass() != obj.getClass()) { return false; }   

		MonthlyChargeData other=(MonthlyChargeData)obj;  

		// Two records are equal when monitorID matches (two nulls count as equal) and occurTime
		// matches; the amounts are not compared.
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
		return "MonthlyChargeData [monitorID=" + monitorID + ", occurTime=" + occurTime + ", totalCharge=" + totalCharge
				+ ", basicCharge=" + basicCharge + ", adjustmentCharge=" + adjustmentCharge + ", yearCharge="
				+ yearCharge + ", savedCharge=" + savedCharge + ", savedCarbon=" + savedCarbon + ", getClass()="
				+ getClass() + ", hashCode()=" + hashCode() + ", toString()=" + super.toString() + "]";
	}

}
