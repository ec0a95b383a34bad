/*
 * Gathers what the app keeps for one monitor: its identity and feature flags, the current month's
 * charges and usage, the current day's data, equipment readings, and lists of earlier months and
 * days. The constructor fills every data slot except esData with empty placeholder objects. Each
 * placeholder is stamped with the current time or a past date. clear() releases each part in turn
 * and leaves every data reference null.
 */
package cn.com.brilabex.wewatt.data;

import cn.com.brilabex.wewatt.Config;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class Monitor {
	
	/*----------------成员变量----------------*/

	public String monitorID = null;
	public String monitorName = null;
	public String monitorNameAbbreviation = null;
	public String billingType = null;
	
	public int isEnvironmentMonitored = 0;   // 是否被环境检测
	public int isChillerControlled = 0;   // 是否有冷机被控制
	public int hasES = 0;
	public int hasCompressor = 0;
	public int hasHarmonics = 0 ; 

	public MonthlyChargeData monthlyChargeBill = null;   //目前正在使用的当月电费的费用数据
	public MonthlyMonitorData monthlyMonitorData = null;  //目前生效的当月电费的用量数据
	public DailyMonitorData dailyMonitorData = null;      //目前正在使用的日监测数据

	public List<MonthlyChargeData> historicalMonthlyChargeBills = null; //历史电费统计详细信息 - 6个月
	public List<MonthlyMonitorData> historicalMonthlyMonitorData = null;    //监测仪用量表读数曲线，上个月 - 6个月
	public List<DailyMonitorData> historicalDailyMonitorData = null;          //监测仪每日数据 - 只有一天
	
	public ChillerData chillerData = null;	//当前监测仪获取到的冷机数据
	/**
	 * Unlike the other current-data fields, the constructor leaves this null, so it stays null
	 * until something assigns it.
	 */
	public ESData esData = null; //当前监测仪获取到的储能数据
	public HarmonicsData harmonicsData = null; //当前监测仪获取到的谐波数据
	public CompressorData compressorData = null; //当前监测仪获取到的压缩空气数据

	/*----------------构造方法----------------*/
	
	public Monitor() {
		
		/*----------------实时数据初始化----------------*/
		/*
		 * 初始化为当前最新的数据：当月、当日、冷机、谐波、压缩空气【其他电费数据需要从服务器查询】
		 */
		dailyMonitorData = new DailyMonitorData();
		monthlyChargeBill = new MonthlyChargeData();
		monthlyMonitorData = new MonthlyMonitorData();
		chillerData = new ChillerData();
		harmonicsData = new HarmonicsData();
		compressorData = new CompressorData();
		
		// All six current objects are stamped from this one unchanged Calendar, so they share a
		// single timestamp.
		Calendar calender = Calendar.getInstance();
		int month = 0;
		
		/*设置初始值*/
		dailyMonitorData.monitorID = monitorID;
		// monitorID is still null at this point in the constructor, so every child starts with a
		// null ID. Assigning monitorID later does not reach these objects.
		monthlyChargeBill.monitorID = monitorID;
		monthlyMonitorData.monitorID = monitorID;
		chillerData.monitorID = monitorID;
		harmonicsData.monitorID = monitorID;
		compressorData.monitorID = monitorID;
		
		dailyMonitorData.occurTime = calender.getTimeInMillis();
		monthlyChargeBill.occurTime = calender.getTimeInMillis();
		monthlyMonitorData.occurTime = calender.getTimeInMillis();
		chillerData.occurTime = calender.getTimeInMillis();
		harmonicsData.occurTime = calender.getTimeInMillis();
		compressorData.occurTime = calender.getTimeInMillis();
		
		/*----------------历史数据初始化----------------*/
		/*
		 * 初始化历史数据：[历史]月用量、月电费、日用量
		 */
		historicalMonthlyChargeBills = new LinkedList<MonthlyChargeData>();
		// A fresh Calendar for each list restarts the date walk from now.
		calender = Calendar.getInstance();
		for ( month = 0 ; month < Config.ElectricityBills.HistoricalBillsCountInData ; ++month ) {
			
			// The month is stepped back before each entry is made, so the list runs newest first
			// starting one month ago. For example, with a count of 6 built in March, the entries
			// fall in February, January, December, November, October and September.
			calender.add(Calendar.MONTH, -1);
			
			MonthlyChargeData emptyMonth = new MonthlyChargeData();
			emptyMonth.monitorID = monitorID;
			emptyMonth.occurTime = calender.getTimeInMillis();
			
			historicalMonthlyChargeBills.add(emptyMonth);
			
		}
		
		historicalMonthlyMonitorData = new LinkedList<MonthlyMonitorData>();
		calender = Calendar.getInstance();
		// Same backward monthly walk as the charge list, using its own Config count.
		for ( month = 0 ; month < Config.Monitor.HistoricalMonthlyMonitorCountInData ; ++month ) {
			
			calender.add(Calendar.MONTH, -1);
			
			MonthlyMonitorData emptyMonth = new MonthlyMonitorData();
			emptyMonth.monitorID = monitorID;
			emptyMonth.occurTime = calender.getTimeInMillis();
			
			historicalMonthlyMonitorData.add(emptyMonth);
			
		}
		
		historicalDailyMonitorData = new LinkedList<DailyMonitorData>();
		calender = Calendar.getInstance();
		int day = 0;
		for ( day = 0 ; day < Config.Monitor.HistoricalDailyMonitorCountInData ; ++day) {
			
			DailyMonitorData eachDay = new DailyMonitorData();
			eachDay.monitorID = monitorID;
			eachDay.occurTime = calender.getTimeInMillis();
			
			historicalDailyMonitorData.add(eachDay);
			
			// Here the day is stepped back after the entry is added, so the first entry carries
			// today's time and each following entry is one day earlier.
			calender.add(Calendar.DAY_OF_MONTH, -1);
		}
		
	}
	
	/*----------------功能方法----------------*/

	public void clear() {
		/*
		 * 调用相应model的clear功能，直接将各list置为null
		 */
		
		/*---月电费详单---*/
		if ( monthlyChargeBill != null ) {
			// Each part's own clear() runs before its reference is dropped. The null checks let
			// clear() run a second time without failing.
			monthlyChargeBill.clear();
			monthlyChargeBill = null;
		}
		if ( historicalMonthlyChargeBills != null ) {
			// Every historical entry is cleared one by one before the list itself is emptied and
			// discarded.
			for ( MonthlyChargeData historicalBill : historicalMonthlyChargeBills ) {
				historicalBill.clear();
			}
			historicalMonthlyChargeBills.clear();
			historicalMonthlyChargeBills = null;
		}
		
		/*---月监测仪用量表读数曲线---*/
		if ( monthlyMonitorData != null ) {
			monthlyMonitorData.clear();
			monthlyMonitorData = null;
		}
		if ( historicalMonthlyMonitorData != null ) {
			
			for ( MonthlyMonitorData historicalMonthlyMonitorDataPoint : historicalMonthlyMonitorData ) {
				historicalMonthlyMonitorDataPoint.clear();
			}
			historicalMonthlyMonitorData.clear();
			historicalMonthlyMonitorData = null;
		}
		
		/*---日监测仪用量表读数曲线---*/
		if ( dailyMonitorData != null ) {
			dailyMonitorData.clear();
			dailyMonitorData = null;
		}
		if ( historicalDailyMonitorData != null ) {
			for ( DailyMonitorData historicalDailyMonitorDataPoint : historicalDailyMonitorData ) {
				historicalDailyMonitorDataPoint.clear();
			}
			historicalDailyMonitorData.clear();
			historicalDailyMonitorData = null;
		}
		
		/*---冷机数据---*/
		if ( chillerData != null ) {
			chillerData.clear();
			chillerData = null;
		}
		
		/*---储能数据---*/
		if ( esData != null ) {
			// esData gets the same null check because it may never have been assigned.
			esData.clear();
			esData = null;
		}
		
		/*---谐波数据---*/
		if ( harmonicsData != null ) {
			harmonicsData.clear();
			harmonicsData = null;
		}
		
		/*---压缩空气数据---*/
		if ( compressorData != null ) {
			compressorData.clear();
			compressorData = null;
		}
		
	}
	
	@Override
	public String toString() {
		// Embeds each nested object's and each list's toString, so the output grows with the
		// history lengths and shows null for parts removed by clear().
		return "Monitor [monitorID=" + monitorID + ", monitorName=" + monitorName + ", monitorNameAbbreviation="
				+ monitorNameAbbreviation + ", billingType=" + billingType + ", isEnvironmentMonitored="
				+ isEnvironmentMonitored + ", isChillerControlled=" + isChillerControlled + ", hasES=" + hasES
				+ ", hasCompressor=" + hasCompressor + ", hasHarmonics=" + hasHarmonics + ", monthlyChargeBill="
				+ monthlyChargeBill + ", monthlyMonitorData=" + monthlyMonitorData + ", dailyMonitorData="
				+ dailyMonitorData + ", historicalMonthlyChargeBills=" + historicalMonthlyChargeBills
				+ ", historicalMonthlyMonitorData=" + historicalMonthlyMonitorData + ", historicalDailyMonitorData="
				+ historicalDailyMonitorData + ", chillerData=" + chillerData + ", esData=" + esData
				+ ", harmonicsData=" + harmonicsData + ", compressorData=" + compressorData + "]";
	}
	
}
