/*
 * Builds request URLs and form-style parameter strings for the service's endpoints. Each endpoint
 * has up to three builders: a GET URL with its query filled in, a bare POST URL, and a body string
 * with the same fields for that POST URL. Arguments fill the %s slots in order through
 * String.format, each as its string form with no URL encoding. Callers must therefore pass a value
 * for every slot, already escaped where needed. The list helpers produce repeated name=value
 * pairs, each ending in '&', so their output can be placed in front of another parameter string.
 */
package cn.com.brilabex.wewatt.components;

import java.util.List;

public class URLHelper
{
	/**
	 * 构建登录请求的GET请求
	 */
	public static String getLoginUrlGet(Object... paramas)
	{
		// Seven slots in this order: phone, password, systemName, systemVersion, deviceModel,
		// deviceToken, appVersion; too few arguments throw MissingFormatArgumentException, and
		// extra ones are ignored.
		return String
				.format("http://www.wewatt-service.example:8080/wewattapi/services/login"
						+ "?phone=%s&password=%s&systemName=%s&systemVersion=%s&deviceModel=%s&deviceToken=%s&appVersion=%s", paramas);
	}
	
	/**
	 * 构建登录请求的POST请求
	 */
	public static String getLoginUrlPost( )
	{
		// A plain constant; the login fields go in the body built by
		// getLoginPostParametersPackage.
		return "http://www.wewatt-service.example:8080/wewattapi/services/login";
	}
	
	/**
	 * 构建登录参数包
	 */
	public static String getLoginPostParametersPackage( Object... paramas )
	{
		// The same seven fields in the same order as the GET query, without the leading '?'.
		return String
				.format("phone=%s&password=%s&systemName=%s&systemVersion=%s&deviceModel=%s&deviceToken=%s&appVersion=%s", paramas);
	}
	
	/**
	 * 构建实时电费数据获取数据请求的GET请求
	 */
	public static String getBillsDataUrlGet(Object... paramas)
	{
		// Three slots in the order accessKey, userID, monitorID.
		return String
				.format("http://www.wewatt-service.example:8080/wewattapi/services/getRealtimeBill"
						+ "?accessKey=%s&userID=%s&monitorID=%s", paramas);
	}
	
	/**
	 * 构建实时电费数据获取数据请求的POST请求
	 */
	public static String getBillsDataUrlPost( )
	{
		// The text has no format specifiers, so format with no arguments returns it unchanged; the
		// other POST URL builders behave the same way.
		return String
				.format("http://www.wewatt-service.example:8080/wewattapi/services/getRealtimeBill");
	}
	
	/**
	 * 构建电费数据获取参数包
	 */
	public static String getBillsDataParametersPackage( Object... paramas )
	{
		// Expects the same three values, in the same order, as getBillsDataUrlGet.
		return String
				.format("accessKey=%s&userID=%s&monitorID=%s", paramas);
	}
	
	/**
	 * 构建实时电能监测数据获取请求的GET请求
	 */
	public static String getMonitorDataUrlGet(Object... paramas)
	{
		return String
				.format("http://www.wewatt-service.example:8080/wewattapi/services/getRealtimeMonitorData"
						+ "?accessKey=%s&userID=%s&monitorID=%s", paramas);
	}
	
	/**
	 * 构建实时电能监测数据获取请求的POST请求
	 */
	public static String getMonitorDataUrlPost( )
	{
		return String
				.format("http://www.wewatt-service.example:8080/wewattapi/services/getRealtimeMonitorData");
	}
	
	/**
	 * 构建电能监测数据获取参数包
	 */
	public static String getMonitorDataParametersPackage( Object... paramas )
	{
		// The same three-field body as the bills package; only the POST URL selects the endpoint.
		return String
				.format("accessKey=%s&userID=%s&monitorID=%s", paramas);
	}
	
	/**
	 * 构建最近半年的月度用电量统计数据请求的GET请求
	 */
	public static String getMonthlyElectricityStatisticsDataUrlGet(Object... paramas)
	{
		return String
				.format("http://www.wewatt-service.example:8080/wewattapi/services/getMonthlyElectricityStatisticsOfLatestHalfYear"
						+ "?accessKey=%s&userID=%s&monitorID=%s", paramas);
	}
	
	/**
	 * 构建最近半年的月度用电量统计数据请求的POST请求
	 */
	public static String getMonthlyElectricityStatisticsDataUrlPost( )
	{
		return String
				.format("http://www.wewatt-service.example:8080/wewattapi/services/getMonthlyElectricityStatisticsOfLatestHalfYear");
	}
	
	/**
	 * 构建最近半年的月度用电量统计数据获取参数包
	 */
	public static String getMonthlyElectricityStatisticsDataParametersPackage( Object... paramas )
	{
		return String
				.format("accessKey=%s&userID=%s&monitorID=%s", paramas);
	}
	
	/**
	 * 构建今日功率数据获取请求的GET请求
	 */
	public static String getTodayLoadDataUrlGet( Object... paramas )
	{
		// Adds a fourth slot, startTime, after monitorID.
		return String
				.format("http://www.wewatt-service.example:8080/wewattapi/services/getTodayDemand"
						+ "?accessKey=%s&userID=%s&monitorID=%s&startTime=%s", paramas);
	}

	/**
	 * 构建今日功率数据获取请求的POST请求
	 */
	public static String getTodayLoadDataUrlPost( )
	{
		return String
				.format("http://www.wewatt-service.example:8080/wewattapi/services/getTodayDemand");
	}
	
	/**
	 * 构建今日功率数据获取参数包
	 */
	public static String getTodayLoadDataParametersPackage( Object... paramas )
	{
		// Four values: accessKey, userID, monitorID, startTime.
		return String
				.format("accessKey=%s&userID=%s&monitorID=%s&startTime=%s", paramas);
	}
	
	
	/**
	 * 构建指定位置时间之后的新提醒GET请求
	 */
	public static String getNotificationsByTimeUrlGet( Object... paramas )
	{
		// Four slots, including monitorID before startTime.
		return String
				.format("http://www.wewatt-service.example:8080/wewattapi/services/getNotificationsByTime"
						+ "?accessKey=%s&userID=%s&monitorID=%s&startTime=%s", paramas);
	}
	
	/**
	 * 构建提醒请求的POST请求
	 */
	public static String getNotificationsByTimeUrlPost( )
	{
		return String
				.format("http://www.wewatt-service.example:8080/wewattapi/services/getNotificationsByTime");
	}
	
	/**
	 * 构建指定位置时间之后的新提醒参数包
	 */
	public static String getNotificationsByTimeParametersPackage( Object... paramas )
	{
		// Three slots (accessKey, userID, startTime) with no monitorID, so the argument order
		// differs from the GET builder.
		return String
				.format("accessKey=%s&userID=%s&startTime=%s", paramas);
	}
	
		
	/**
	 * 构建修改密码请求的GET请求
	 */
	public static String getChangedPasswordUrlGet(Object... paramas)
	{
		// Slots userID, oldPassword, newPassword; there is no accessKey slot here.
		return String
				.format("http://www.wewatt-service.example:8080/wewattapi/services/changePassword"
						+ "?userID=%s&oldPassword=%s&newPassword=%s", paramas);
	}
	
	/**
	 * 构建修改密码请求的POST请求
	 */
	public static String getChangedPasswordUrlPost( )
	{
		return String
				.format("http://www.wewatt-service.example:8080/wewattapi/services/changePassword");
	}
	
	/**
	 * 构建修改密码参数包
	 */
	public static String getChangedPasswordParametersPackage( Object... paramas )
	{
		// The same three fields and order as the GET query.
		return String
				.format("userID=%s&oldPassword=%s&newPassword=%s", paramas);
	}
	
	
	/**
	 * 构建上传设备Token请求的GET请求
	 */
	public static String getUploadDeviceTokenUrlGet(Object... paramas)
	{
		// deviceToken takes the third slot.
		return String
				.format("http://www.wewatt-service.example:8080/wewattapi/services/uploadDeviceToken"
						+ "?accessKey=%s&userID=%s&deviceToken=%s", paramas);
	}
	
	/**
	 * 构建上传设备Token请求的POST请求
	 */
	public static String getUploadDeviceTokenUrlPost( )
	{
		return String
				.format("http://www.wewatt-service.example:8080/wewattapi/services/uploadDeviceToken");
	}
	
	/**
	 * 构建上传设备Token参数包
	 */
	public static String getUploadDeviceTokenParametersPackage( Object... paramas )
	{
		return String
				.format("accessKey=%s&userID=%s&deviceToken=%s", paramas);
	}
	
	
	/**
	 * 构建冷却塔数据请求的GET请求
	 */
	public static String getChillerDataUrlGet(Object... paramas)
	{
		return String
				.format("http://www.wewatt-service.example:8080/wewattapi/services/getChillerData"
						+ "?accessKey=%s&userID=%s&monitorID=%s", paramas);
	}
	/**
	 * 构建冷却塔数据请求的POST请求
	 */
	public static String getChillerDataUrlPost( )
	{
		return String
				.format("http://www.wewatt-service.example:8080/wewattapi/services/getChillerData");
	}
	/**
	 * 构建冷却塔数据参数包
	 */
	public static String getChillerDataParametersPackage( Object... paramas )
	{
		// The same three common fields as the other monitor endpoints.
		return String
				.format("accessKey=%s&userID=%s&monitorID=%s", paramas);
	}
	
	/**
	 * 构建设置冷却塔温度请求的POST请求
	 */
	public static String getSetChillerTempUrlPost( )
	{
		// Only a POST builder is defined for this endpoint.
		return String
				.format("http://www.wewatt-service.example:8080/wewattapi/services/setChillerTemp");
	}
	/**
	 * 构建设置冷却塔温度参数包
	 */
	public static String getSetChillerTempParametersPackage( Object... paramas )
	{
		// Holds only the three common fields; the per-item values come from
		// getSetChillerTempListParameters and getSetChillerIndexListParameters.
		return String
				.format("accessKey=%s&userID=%s&monitorID=%s", paramas);
	}
	
	/**
	 * 构建设置冷却塔温度参数列表
	 */
	public static String getSetChillerTempListParameters( List<String> tempSettings )
	{
		// Stays empty when the list is null or empty.
		String listString = "";
		if( tempSettings != null )
		{
			for (int i = 0; i < tempSettings.size(); i++)
			{
				// Example: ["20","22"] gives "tempSettings=20&tempSettings=22&", keeping the
				// trailing '&'; values are not escaped.
				listString += "tempSettings" + "=" + tempSettings.get(i) + "&";
			}
		}
		
		return listString;
	}
	
	/**
	 * 构建设置冷却塔索引列表
	 */
	public static String getSetChillerIndexListParameters( List<String> chillerIndexs )
	{
		String listString = "";
		if( chillerIndexs != null )
		{
			for (int i = 0; i < chillerIndexs.size(); i++)
			{
				// Example: ["0","1"] gives "chillerIndexs=0&chillerIndexs=1&", in list order.
				listString += "chillerIndexs" + "=" + chillerIndexs.get(i) + "&";
			}
		}
		
		return listString;
	}
	
	/**
	 * 构建冷却塔开关请求的POST请求
	 */
	public static String getSetChillerOnOffUrlPost( )
	{
		return String
				.format("http://www.wewatt-service.example:8080/wewattapi/services/setChillerOnOff");
	}
	/**
	 * 构建冷却塔开关参数包
	 */
	public static String getSetChillerOnOffParametersPackage( Object... paramas )
	{
		// Holds the common fields only; the switch states are built by
		// getSetChillerOnOffListParameters.
		return String
				.format("accessKey=%s&userID=%s&monitorID=%s", paramas);
	}
	
	/**
	 * 构建冷却塔开关列表
	 */
	public static String getSetChillerOnOffListParameters( List<String> onOffSettings )
	{
		String listString = "";
		if( onOffSettings != null )
		{
			for (int i = 0; i < onOffSettings.size(); i++)
			{
				// The same pattern under the name onOffSettings; a null element becomes the text
				// "null".
				listString += "onOffSettings" + "=" + onOffSettings.get(i) + "&";
			}
		}
		
		return listString;
	}
	
	/**
	 * 构建ES数据请求的POST请求
	 */
	public static String getESDataUrlPost( )
	{
		return String
				.format("http://www.wewatt-service.example:8080/wewattapi/services/getESData");
	}
	/**
	 * 构建ES数据参数包
	 */
	public static String getESDataParametersPackage( Object... paramas )
	{
		// Three slots: accessKey, userID, monitorID.
		return String
				.format("accessKey=%s&userID=%s&monitorID=%s", paramas);
	}
	
	/**
	 * 构建谐波数据请求的GET请求
	 */
	public static String getHarmonicsDataUrlGet(Object... paramas)
	{
		return String
				.format("http://www.wewatt-service.example:8080/wewattapi/services/getHarmonicsData"
						+ "?accessKey=%s&userID=%s&monitorID=%s", paramas);
	}
	/**
	 * 构建谐波数据请求的POST请求
	 */
	public static String getHarmonicsDataUrlPost( )
	{
		return String
				.format("http://www.wewatt-service.example:8080/wewattapi/services/getHarmonicsData");
	}
	/**
	 * 构建谐波数据参数包
	 */
	public static String getHarmonicsDataParametersPackage( Object... paramas )
	{
		// The same three common fields, in the same order as the harmonics GET query.
		return String
				.format("accessKey=%s&userID=%s&monitorID=%s", paramas);
	}
	
	/**
	 * 构建空压机数据请求的GET请求
	 */
	public static String getCompressorDataUrlGet(Object... paramas)
	{
		return String
				.format("http://www.wewatt-service.example:8080/wewattapi/services/getCompressorData"
						+ "?accessKey=%s&userID=%s&monitorID=%s", paramas);
	}
	/**
	 * 构建空压机数据请求的POST请求
	 */
	public static String getCompressorDataUrlPost( )
	{
		return String
				.format("http://www.wewatt-service.example:8080/wewattapi/services/getCompressorData");
	}
	/**
	 * 构建空压机数据参数包
	 */
	public static String getCompressorDataParametersPackage( Object... paramas )
	{
		// Expects the same three values as getCompressorDataUrlGet.
		return String
				.format("accessKey=%s&userID=%s&monitorID=%s", paramas);
	}
	
	/**
	 * 构建程序更新数据请求的POST请求
	 */
	public static String getAppUpdateUrlPost( )
	{
		return String
				.format("http://www.wewatt-service.example:8080/wewattapi/services/updateApp");
	}
	/**
	 * 构建程序更新数据参数包
	 */
	public static String getAppUpdateParametersPackage( Object... paramas )
	{
		// Only two slots, accessKey and userID; any extra argument is ignored.
		return String
				.format("accessKey=%s&userID=%s", paramas);
	}
}
