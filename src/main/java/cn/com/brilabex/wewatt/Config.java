/*
 * Holds the app's shared constants as static fields grouped in nested classes. They cover
 * preference keys, server endpoint URLs and request templates, HTTP header values and limits, SQL
 * statements with schema-upgrade lists, JSON field keys, colors, view sizes, polling intervals and
 * debug switches. Most templates are meant for String.format, and their %s and %d placeholders
 * must be filled in the order they appear. The Database lists are ordered drop-then-create pairs,
 * run in array order. Every field is static final except ResourceParse.HAS_PRELOADED_DATA, a
 * mutable flag shared by the whole process.
 */
package cn.com.brilabex.wewatt;

/**
 * Acts only as a namespace: every member is a nested static class, and nothing here holds
 * per-instance state.
 */
public class Config {
	/**
	 * Inside Config this nested name hides android.content.SharedPreferences, so code in Config
	 * that needs the Android type must use its fully qualified name.
	 */
	public static final class SharedPreferences {
		public static final String FILE_NAME = "WeWatt.ini";
		
		/**
		 * The stored key strings, not the constant names, identify saved values on disk; changing
		 * any string value makes previously saved entries unreachable under the new key.
		 */
		public static final String KEY_CURRENT_USER_ID = "CurrentUserID";
		public static final String KEY_CURRENT_USER_FIRST_LOGIN_TIME = "CurrentUserFirstLoginTime";
		public static final String KEY_LAST_HISTORICAL_BILL_RECORD = "LastHistoricalBillRecord";
		public static final String KEY_LAST_HISTORICAL_MONITOR_DATA_RECORD = "LastHistoricalMonitorDataRecord";
		public static final String KEY_LAST_HISTORICAL_DAILY_MONITOR_DATA_RECORD = "LastHistoricalDailyMonitorDataRecord";
		public static final String KEY_LAST_HISTORICAL_NOTIFICATIONS_RECORD = "LastHistoricalNotificationsRecord";
		public static final String KEY_TODAY_LOAD_DATA_LAST_UPATE_TIME = "DayLoadDataLastUplateTime";
	}
	
	public static class NetworkAPI {
        /**
         * Every endpoint below is built by plain concatenation onto this base, which already holds
         * the scheme, host, port and base path; changing it moves all GET and POST URLs together.
         */
        public static final String DOMAIN = "http://www.service.example:8080/wewattapi/services";
        /**
         * Standalone int that DOMAIN does not read; DOMAIN carries its own port literal, so
         * editing this value alone changes no URL.
         */
        public static final int PORT = 8080;
        
        /**
         * Full URLs with the query string built in; String.format inserts arguments verbatim, so
         * any value that may contain '&', '=' or spaces must be URL-encoded before formatting.
         */
        public static class GET {
        	/**
        	 * Takes seven arguments in this order: phone, password, systemName, systemVersion,
        	 * deviceModel, deviceToken, appVersion. Too few arguments makes String.format throw
        	 * MissingFormatArgumentException; extra ones are ignored silently.
        	 */
        	public static final String API_LOGIN   = DOMAIN + "/login?phone=%s&password=%s&systemName=%s&systemVersion=%s&deviceModel=%s&deviceToken=%s&appVersion=%s";
            public static final String API_UPLOAD_DEVITETOKEN = DOMAIN + "/uploadDeviceToken?accessKey=%s&userID=%s&deviceToken=%s";
			public static final String API_CHANGE_PASSWORD = DOMAIN + "/changePassword?userID=%s&oldPassword=%s&newPassword=%s";
			
            public static final String API_GET_MONITOR_DATA = DOMAIN + "/getRealtimeMonitorData?accessKey=%s&userID=%s&monitorID=%s";
            public static final String API_GET_BILLS_DATA = DOMAIN + "/getRealtimeBill?accessKey=%s&userID=%s&monitorID=%s";
			public static final String API_GET_HARMONICS_DATA = DOMAIN + "/getHarmonicsData?accessKey=%s&userID=%s&monitorID=%s";
			public static final String API_GET_COMPRESSOR_DATA = DOMAIN + "/getCompressorData?accessKey=%s&userID=%s&monitorID=%s";
			public static final String API_GET_MONTHLY_ELECTRICITY_STATISTICS_DATA = DOMAIN + "/getMonthlyElectricityStatisticsOfLatestHalfYear?accessKey=%s&userID=%s&monitorID=%s";
			/**
			 * Fourth placeholder is the start time, after accessKey, userID and monitorID.
			 */
			public static final String API_GET_TODAY_LOAD_DATA = DOMAIN + "/getTodayDemand?accessKey=%s&userID=%s&monitorID=%s&startTime=%s";
			/**
			 * Takes four arguments (accessKey, userID, monitorID, startTime); the POST variant of
			 * this call takes only three, so argument lists cannot be shared between the two.
			 */
			public static final String API_GET_NOTIFICATIONS_BY_TIME = DOMAIN + "/getNotificationsByTime?accessKey=%s&userID=%s&monitorID=%s&startTime=%s";
        	public static final String API_GET_CHILLER_DATA = DOMAIN + "/getChillerData?accessKey=%s&userID=%s&monitorID=%s";
			/**
			 * Has no placeholders, so it can be used as is without formatting.
			 */
			public static final String API_GET_UPDATE_APP = DOMAIN + "/updateApp";
		}
        
        /**
         * Each request is a URL constant paired with a matching _PARAMS body template. The body is
         * in form-urlencoded syntax, which matches Request.HTTP_PARAM_VALUE_CONTENT_TYPE, and the
         * arguments need the same encoding as the GET query strings.
         */
        public static class POST {
            public static final String API_LOGIN   = DOMAIN + "/login";
            /**
             * Same seven placeholders in the same order as the GET login URL, so one argument list
             * fits both.
             */
            public static final String API_LOGIN_PARAMS = "phone=%s&password=%s&systemName=%s&systemVersion=%s&deviceModel=%s&deviceToken=%s&appVersion=%s";
            
            public static final String API_UPLOAD_DEVICETOKEN = DOMAIN + "/uploadDeviceToken";
            public static final String API_UPLOAD_DEVICETOKEN_PARAMS = "accessKey=%s&userID=%s&deviceToken=%s";
            
            public static final String API_CHANGE_PASSWORD = DOMAIN + "/changePassword";
            public static final String API_CHANGE_PASSWORD_PARAMS = "userID=%s&oldPassword=%s&newPassword=%s";

            public static final String API_GET_MONITOR_DATA = DOMAIN + "/getRealtimeMonitorData";
            public static final String API_GET_MONITOR_DATA_PARAMS = "accessKey=%s&userID=%s&monitorID=%s";
            
            public static final String API_GET_BILLS_DATA = DOMAIN + "/getRealtimeBill";
            public static final String API_GET_BILLS_DATA_PARAMS = "accessKey=%s&userID=%s&monitorID=%s";
			
			public static final String API_GET_HARMONICS_DATA = DOMAIN + "/getHarmonicsData";
            public static final String API_GET_HARMONICS_DATA_PARAMS = "accessKey=%s&userID=%s&monitorID=%s";
			
			public static final String API_GET_COMPRESSOR_DATA = DOMAIN + "/getCompressorData";
            public static final String API_GET_COMPRESSOR_DATA_PARAMS = "accessKey=%s&userID=%s&monitorID=%s";
			
			public static final String API_GET_MONTHLY_ELECTRICITY_STATISTICS_DATA = DOMAIN + "/getMonthlyElectricityStatisticsOfLatestHalfYear";
            public static final String API_GET_MONTHLY_ELECTRICITY_STATISTICS_DATA_PARAMS = "accessKey=%s&userID=%s&monitorID=%s";
			
			public static final String API_GET_TODAY_LOAD_DATA = DOMAIN + "/getTodayDemand";
            public static final String API_GET_TODAY_LOAD_DATA_PARAMS = "accessKey=%s&userID=%s&monitorID=%s&startTime=%s";
			
			public static final String API_GET_NOTIFICATIONS_BY_TIME = DOMAIN + "/getNotificationsByTime";
          	/**
          	 * Only three placeholders (accessKey, userID, startTime), with no monitorID, unlike
          	 * the GET form of this call.
          	 */
          	public static final String API_GET_NOTIFICATIONS_BY_TIME_PARAMS = "accessKey=%s&userID=%s&startTime=%s";
          	
          	/**
          	 * Exists only as a POST request; GET has no counterpart.
          	 */
          	public static final String API_GET_ES_DATA = DOMAIN + "/getESData";
          	public static final String API_GET_ES_DATA_PARAMS = "accessKey=%s&userID=%s&monitorID=%s";
          	
          	public static final String API_GET_CHILLER_DATA = DOMAIN + "/getChillerData";
          	public static final String API_GET_CHILLER_DATA_PARAMS = "accessKey=%s&userID=%s&monitorID=%s";

          	public static final String API_SET_CHILLER_ONOFF = DOMAIN + "/setChillerOnOff";
          	public static final String API_SET_CHILLER_ONOFF_PARAMS = "accessKey=%s&userID=%s&monitorID=%s";
          	/**
          	 * This constant and the next are bare parameter names, not format templates; they
          	 * carry no placeholder, so their values must be supplied by the caller in addition to
          	 * the formatted _PARAMS string.
          	 */
          	public static final String API_SET_CHILLER_ONOFF_LIST = "onOffSettings";
          	public static final String API_SET_CHILLER_INDEX_LIST = "chillerIndexs";
          	
          	public static final String API_SET_CHILLER_TEMP = DOMAIN + "/setChillerTemp";
          	public static final String API_SET_CHILLER_TEMP_PARAMS = "accessKey=%s&userID=%s&monitorID=%s";
          	/**
          	 * Bare parameter name with no placeholder, used alongside API_SET_CHILLER_TEMP_PARAMS
          	 * in the same way as the on/off list names.
          	 */
          	public static final String API_SET_CHILLER_TEMP_LIST = "tempSettings";
          	
          	public static final String API_GET_UPDATE_APP = DOMAIN + "/updateApp";
          	/**
          	 * Unlike the GET form, which has no parameters, the POST body needs accessKey and
          	 * userID.
          	 */
          	public static final String API_GET_UPDATE_APP_PARAMS = "accessKey=%s&userID=%s";
		}
        
	}
	
	/**
	 * Header names and fixed header values, plus connection limits, for the HTTP client.
	 */
	public static class Request {
		public static final String HTTP_PARAM_KEY_ACCPET = "Accept";
		public static final String HTTP_PARAM_KEY_UA = "User-Agent";
		public static final String HTTP_PARAM_KEY_HOST = "Host";
		public static final String HTTP_PARAM_KEY_CONTENT_LENGTH = "Content-Length";
		public static final String HTTP_PARAM_KEY_CONTENT_TYPE = "Content-Type";
		
		public static final String HTTP_PARAM_VALUE_ACCEPT = "*/*";
		public static final String HTTP_PARAM_VALUE_HOST = "www.service.example";
		public static final String HTTP_PARAM_VALUE_UA = "Mozilla/5.0 (Macintosh; Intel Mac OS X 10.7; rv:9.0.1) Gecko/20100101 Firefox/9.0.1";
		/**
		 * Declares a UTF-8 form body, so body bytes should be encoded as UTF-8. Content-Length
		 * must then be the encoded byte count, not the character count; for example, a string of 2
		 * characters that each take 3 bytes gives 6.
		 */
		public static final String HTTP_PARAM_VALUE_CONTENT_TYPE = "application/x-www-form-urlencoded; charset=utf-8";
		
		public static final int PORT = 9080;
		/**
		 * 15 * 1000 = 15000, i.e. 15 seconds if read as milliseconds; the read timeout below uses
		 * the same value but is a separate constant.
		 */
		public static final int CONNECT_TIMEOUT = 15 * 1000;
		public static final int READ_TIMEOUT = 15 * 1000;
		public static final int REQUEST_RETRY_TIMES = 3;
		/**
		 * Size of one read chunk; a response longer than 2048 bytes needs several reads and must
		 * be appended piece by piece.
		 */
		public static final int READ_BUFFER_SIZE = 2048;
	}
	
	/**
	 * Opaque ARGB colors: the leading 0xff is the alpha byte. Dropping it would give alpha 0, a
	 * fully transparent color. Each literal exceeds Integer.MAX_VALUE, so as an int it is
	 * negative, which is how Android stores such colors.
	 */
	public static class Color {
		public static final int CUBE_LIGTH_GRAY = 0xffe6e6e6;
		public static final int CUBE_BLUE = 0xff00a8f1;
		public static final int CUBE_ORANGE = 0xffffab56;
		public static final int CUBE_LIGHT_BLUE = 0xff86d4fa;
	}
	
	public static class Database {
		public static final String DATABASE_NAME = "WeWattDatabase.db";
		/**
		 * Upgrade lists exist only for 3 to 4 and 4 to 5; raising this number needs a matching new
		 * list for the step from 5.
		 */
		public static final int DATABASE_VERSION = 5;
		
		/**
		 * Pairs of drop then create for Users, MonitorBills, MonitorData, Notifications and
		 * RealtimeMonitorData. Each drop runs before its create, so running the list on an
		 * existing database rebuilds these tables and erases their rows instead of failing on an
		 * existing table.
		 */
		public static final String[] INTIALIZE_TABLE_LIST = {
			User.FMT_DROP_TABLE,		User.FMT_CREATE_TABLE,
			MonitorBills.FMT_DROP_TABLE,MonitorBills.FMT_CREATE_TABLE,
			MonitorData.FMT_DROP_TABLE,MonitorData.FMT_CREATE_TABLE,
			Notifications.FMT_DROP_TABLE,Notifications.FMT_CREATE_TABLE,
			RealtimeMonitorData.FMT_DROP_TABLE,RealtimeMonitorData.FMT_CREATE_TABLE,
		};
		
		/**
		 * Rebuilds only RealtimeMonitorData; any rows stored in it are discarded by the drop.
		 */
		public static final String[] UPGRADE_TABLE_LIST_3_TO_4 = {
			RealtimeMonitorData.FMT_DROP_TABLE,RealtimeMonitorData.FMT_CREATE_TABLE,
		};
		
		/**
		 * Rebuilds Monitors, MonitorBills and MonitorData, discarding their rows; Users and
		 * Notifications keep their data across this step.
		 */
		public static final String[] UPGRADE_TABLE_LIST_4_TO_5 = {
			Monitor.FMT_DROP_TABLE,Monitor.FMT_CREATE_TABLE,
			MonitorBills.FMT_DROP_TABLE,MonitorBills.FMT_CREATE_TABLE,
			MonitorData.FMT_DROP_TABLE,MonitorData.FMT_CREATE_TABLE,
		};
		
		public static class User {
			public static final String TABLE_NAME = "Users";
			
			public static final String UserID = "UserID";
			public static final String CellPhone = "CellPhone";
			public static final String Password = "Password";
			public static final String Name = "Name";
			public static final String Level = "Level";
			public static final String AccessKey = "AccessKey";
			
			/**
			 * Despite the FMT prefix, this has no placeholders and runs as is.
			 */
			public static final String FMT_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
			/**
			 * UserID is the primary key and CellPhone is unique and not null, so a second row with
			 * an existing id or phone fails with a constraint error.
			 */
			public static final String FMT_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "("
					+ UserID + " integer not null primary key, "
					+ CellPhone + " text not null unique, "
					+ Password + " text, "
					+ Name + " text, "
					+ Level + " integer, "
					+ AccessKey + " text);";
					
			
			/**
			 * The template puts quotes around the phone itself, so callers pass the raw number
			 * without quotes.
			 */
			public static final String FMT_QUERY_USER_BY_CELLPHONE = "SELECT " + UserID + ", " + CellPhone + ", "
																				+ Password + "," + Name + "," + Level + "," + AccessKey
																				+ " FROM " + TABLE_NAME
																				+ " WHERE " + CellPhone + " = '%s';";
			
			/**
			 * The id goes in unquoted, so it is compared as a number.
			 */
			public static final String FMT_QUERY_USER_BY_USERID = "SELECT " + UserID + ", " + CellPhone + ", "
					+ Password + "," + Name + "," + Level + "," + AccessKey
					+ " FROM " + TABLE_NAME
					+ " WHERE " + UserID + " = %s;";
					
			/**
			 * Arguments in order: userID (%d), password, name, level (%d), accessKey, then the
			 * phone for WHERE. %d needs an integral type such as Integer or Long; passing a String
			 * throws IllegalFormatConversionException.
			 */
			public static final String FMT_UPDATE_USER_BY_CELLPHONE = "UPDATE " + TABLE_NAME
																							+ " SET " + UserID + " = %d, "
																							+ Password + " = '%s', "
																							+ Name + " = '%s', " 
																							+ Level + " = %d, "
																							+ AccessKey + " = '%s'"
																							+ " WHERE " + CellPhone + " = '%s';";

			public static final String FMT_DELETE_USER = "DELETE FROM " + TABLE_NAME
																		+ " WHERE " + CellPhone + " = '%s';";
			
			/**
			 * Values follow the explicit column list (UserID, CellPhone, Password, Name, Level,
			 * AccessKey). UserID and Level use %d, so they need integral arguments.
			 */
			public static final String FMT_INSERT_USER = "INSERT INTO " + TABLE_NAME
																		+ "(" + UserID + ", "
																		+ CellPhone + ", "
																		+ Password + ", "
																		+ Name + ", "
																		+ Level + ", "
																		+ AccessKey + ")"
																		+ " VALUES "
																		+ "(%d, '%s', '%s', '%s', %d, '%s');";
			
			public static final String FMT_QUERY_USERID_BY_CELLPHONE = "SELECT " + UserID
																		+ " FROM " + TABLE_NAME
																		+ " WHERE " + CellPhone + " = '%s';";

			/**
			 * The first %s is a column name and the second a value, both inserted raw, with no
			 * added quotes. A text value must therefore come with its own quotes: for example,
			 * (Level, 2, phone) gives "UPDATE Users SET Level = 2 WHERE CellPhone = '<phone>'",
			 * while a name needs "'abc'".
			 */
			public static final String FMT_UPDATE_USER = "UPDATE " + TABLE_NAME + " SET %s = %s"
																		+ " WHERE " + CellPhone + " = '%s';";
		}
		
		public static class Monitor {
			public static final String TABLE_NAME = "Monitors";
			
			public static final String MonitorID = "MonitorID";
			public static final String MonitorName = "MonitorName";
			public static final String MonitorNameAbbreviation = "MonitorNameAbbreviation";
			public static final String BillingType = "BillingType";
			public static final String IsEnvironmentMonitored = "IsEnvironmentMonitored";	
			public static final String IsChillerControlled = "IsChillerControlled";			
			public static final String HasES = "HasES";	
			public static final String HasCompressor = "HasCompressor";	
			public static final String HasHarmonics = "HasHarmonics";
			public static final String BindUserID = "BindUserID";
			
			public static final String FMT_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
			/**
			 * MonitorID is the primary key. The Is/Has flags are kept as integer columns.
			 * BindUserID ties a monitor to a Users.UserID by value only; no foreign key is
			 * declared, so the link is not enforced by the database.
			 */
			public static final String FMT_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "("
					+ MonitorID + " long not null primary key, "
					+ MonitorName + " text, "
					+ MonitorNameAbbreviation + " text, "
					+ BillingType + " integer, "
					+ IsEnvironmentMonitored + " integer, "
					+ IsChillerControlled + " integer, "
					+ HasES + " integer, "
					+ HasCompressor + " integer, "
					+ HasHarmonics + " integer, "
					+ BindUserID + " integer);";		
		}
		
		public static class MonitorBills {
			public static final String TABLE_NAME = "MonitorBills";
			
			public static final String OccurTime = "OccurTime";
			public static final String TotalCharge = "TotalCharge";
			public static final String BasicCharge = "BasicCharge";
			public static final String AdjustmentCharge = "AdjustmentCharge";
			public static final String YearCharge = "YearCharge";
			public static final String SavedCharge = "SavedCharge";
			public static final String SavedCarbon = "SavedCarbon";
			public static final String BindMonitorID = "BindMonitorID";
			
			public static final String FMT_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
			/**
			 * The composite key (BindMonitorID, OccurTime) allows one bill row per monitor per
			 * time; inserting the same pair again fails.
			 */
			public static final String FMT_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "("
					+ OccurTime + " long not null, "
					+ TotalCharge + " float, "
					+ BasicCharge + " float, "
					+ AdjustmentCharge + " float, "
					+ YearCharge + " float, "
					+ SavedCharge + " float, "
					+ SavedCarbon + " float, "
					+ BindMonitorID + " long not null, "
					+ "PRIMARY KEY(" + BindMonitorID + ", " + OccurTime
					+ "));";
		
			/**
			 * No column list, so the eight values bind by position in declaration order:
			 * OccurTime, TotalCharge, BasicCharge, AdjustmentCharge, YearCharge, SavedCharge,
			 * SavedCarbon, BindMonitorID. Reordering the columns in the schema would silently
			 * shift the values.
			 */
			public static final String FMT_INSERT_BILLS = "INSERT INTO " + TABLE_NAME 
					+ " VALUES (%s, %s, %s, %s, %s, %s, %s, %s);";
			
			/**
			 * Arguments: start time, end time, monitor id. Both bounds are inclusive, so rows
			 * exactly at the start or end are returned.
			 */
			public static final String FMT_QUERY_BILLS_WITHIN_DATE_BY_MONITOR_ID = "SELECT " + OccurTime + ", " + TotalCharge + ", " 
					+ BasicCharge + ", " + AdjustmentCharge + ", " + YearCharge + ", " + SavedCharge + ", " + SavedCarbon + ", " + BindMonitorID  
					+ " FROM " + TABLE_NAME + " WHERE " + OccurTime 
					+ " >= %s AND " + OccurTime + " <= %s AND " + BindMonitorID + " = %s;";
		
			/**
			 * The caller supplies a ready comma-separated id list; for example, "3,7" yields "in
			 * (3,7)".
			 */
			public static final String FMT_QUERY_BILLS_BY_MONITOR_IDS = "SELECT " + OccurTime + ", " + TotalCharge + ", " 
					+ BasicCharge + ", " + AdjustmentCharge + ", " + YearCharge + ", " + SavedCharge + ", " + SavedCarbon + ", " 
					+ BindMonitorID  + " FROM " + TABLE_NAME + " WHERE " + BindMonitorID + " in (%s);";
		
			public static final String FMT_DELETE_BILLS_BY_MONITOR_ID = "DELETE FROM " + TABLE_NAME + " WHERE " + BindMonitorID + " = %s;";
		}
		
		public static class MonitorData {
			public static final String TABLE_NAME = "MonitorData";
			
			public static final String OccurTime = "OccurTime";
			public static final String MaxDemand = "MaxDemand";
			public static final String MaxDemandTime = "MaxDemandTime";
			public static final String PlanedDemand = "PlanedDemand";
			public static final String PowerFactor = "PowerFactor";
			public static final String ApprovedPowerFactor = "ApprovedPowerFactor";
			public static final String BindMonitorID = "BindMonitorID";
			
			public static final String FMT_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
			/**
			 * Same keying as MonitorBills: one row per (BindMonitorID, OccurTime) pair.
			 */
			public static final String FMT_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "("
					+ OccurTime + " long not null, "
					+ MaxDemand + " float, "
					+ MaxDemandTime + " long, "
					+ PlanedDemand + " float, "
					+ PowerFactor + " float, "
					+ ApprovedPowerFactor + " float, "
					+ BindMonitorID + " long not null, "
					+ "PRIMARY KEY(" + BindMonitorID + ", " + OccurTime
					+ "));";
			
			/**
			 * Seven positional values in column order: OccurTime, MaxDemand, MaxDemandTime,
			 * PlanedDemand, PowerFactor, ApprovedPowerFactor, BindMonitorID.
			 */
			public static final String FMT_INSERT_MONITOR_DATA = "INSERT INTO " + TABLE_NAME 
					+ " VALUES (%s, %s, %s, %s, %s, %s, %s);";
			
			/**
			 * Arguments: start, end, monitor id, with both time bounds inclusive.
			 */
			public static final String FMT_QUERY_MONITOR_DATA_WITHIN_DATE_BY_MONITOR_ID = "SELECT " + OccurTime  + ", " + MaxDemand + ", " 
					+ MaxDemandTime + ", " + PlanedDemand + ", " + PowerFactor + ", " + ApprovedPowerFactor + ", " + BindMonitorID 
					+ " FROM " + TABLE_NAME + " WHERE " + OccurTime 
					+ " >= %s AND " + OccurTime + " <= %s AND " + BindMonitorID + " = %s;";
			
			public static final String FMT_QUERY_MONITOR_DATA_BY_MONITOR_IDS = "SELECT " + OccurTime + ", " + MaxDemand + ", " 
					+ MaxDemandTime + ", " + PlanedDemand + ", " + PowerFactor + ", " + ApprovedPowerFactor + ", " + BindMonitorID 
					+ " FROM " + TABLE_NAME + " WHERE " + BindMonitorID + " in (%s);";
			
			/**
			 * MAX over no matching rows still returns one row, holding NULL, so callers must
			 * handle a null result for a monitor with no data.
			 */
			public static final String FMT_QUERY_MAX_TIME_OF_MONITOR_DATA_BY_MONITOR_ID = "SELECT MAX(" + OccurTime  + ") FROM " 
					+ TABLE_NAME + " WHERE " + BindMonitorID + " = %s";
		
			public static final String FMT_DELETE_MONITOR_DATA_BY_MONITOR_ID = "DELETE FROM " + TABLE_NAME + " WHERE " + BindMonitorID + " = %s;";
		}
		
		public static class RealtimeMonitorData {
			public static final String TABLE_NAME = "RealtimeMonitorData";
			
			public static final String OccurTime = "OccurTime";
			public static final String ActiveDemand = "ActiveDemand";
			public static final String TotalActivePower = "TotalActivePower";
			public static final String BindMonitorID = "BindMonitorID";
			
			public static final String FMT_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
			/**
			 * The key is (OccurTime, BindMonitorID), so each monitor can have one point per time.
			 */
			public static final String FMT_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "("
					+ OccurTime + " long, "
					+ ActiveDemand + " float, "
					+ TotalActivePower + " float, "
					+ BindMonitorID + " long not null,  "
					+ "PRIMARY KEY(" + OccurTime + ", " + BindMonitorID
					+ "));";
			
			/**
			 * Argument order is monitor id first, then start time, unlike the MonitorData range
			 * queries, which take the time first. The start is inclusive and rows come back oldest
			 * first.
			 */
			public static final String FMT_QUERY_REALTIME_POINTS_BY_TIME = "SELECT " + OccurTime + ", " + ActiveDemand + ", " 
					+ TotalActivePower + ", " + BindMonitorID
					+ " FROM " + TABLE_NAME 
					+ " WHERE " + BindMonitorID + " = %s AND " + OccurTime + " >= %s "
					+ " ORDER BY " + OccurTime + " ASC;";
			
			/**
			 * Four positional values: OccurTime, ActiveDemand, TotalActivePower, BindMonitorID.
			 */
			public static final String FMT_INSERT_REALTIME_POINTS_BY_START_TIME = "INSERT INTO " 
					+ TABLE_NAME + " VALUES (%s, %s, %s, %s);";

			/**
			 * Returns a single NULL when the monitor has no points yet.
			 */
			public static final String FMT_QUERY_MAX_TIME_OF_REALTIME_POINTS_BY_MONITOR_ID = "SELECT MAX(" + OccurTime  + ") FROM " 
					+ TABLE_NAME + " WHERE " + BindMonitorID + " = %s";
		
			/**
			 * Deletes across every monitor and is strictly before the cutoff; a point exactly at
			 * the cutoff is kept, matching the inclusive >= of the query above.
			 */
			public static final String FMT_DELETE_REALTIME_POINTS_BEFORE_START_TIME = "DELETE FROM " + TABLE_NAME 
					+ " WHERE " + OccurTime + " < %s;";
		}
		
		public static class Notifications {
			public static final String TABLE_NAME = "Notifications";
			
			public static final String NotificationID = "NotificationID";
			public static final String MonitorNameAbbreviation = "MonitorNameAbbreviation";
			public static final String OccurTime = "OccurTime";
			public static final String Category = "Category";
			public static final String Title = "Title";
			public static final String Detail = "Detail";
			public static final String IsUnread = "IsUnread";
			public static final String BindMonitorID = "BindMonitorID";
			public static final String BindUserID = "BindUserID";
			
			public static final String FMT_DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
			/**
			 * The key is (NotificationID, BindUserID), so the same notification can be stored once
			 * for each user.
			 */
			public static final String FMT_CREATE_TABLE = "CREATE TABLE " + TABLE_NAME + "("
					+ NotificationID + " integer not null, "
					+ MonitorNameAbbreviation + " text, "
					+ OccurTime + " long, "
					+ Category + " integer, "
					+ Title + " text, "
					+ Detail + " text, "
					+ IsUnread + " boolean not null, "
					+ BindMonitorID + " long not null,"
					+ BindUserID + " integer not null, "
					+ "PRIMARY KEY(" + NotificationID + ", " + BindUserID
					+ "));";
			
			/**
			 * Nine columns but eight placeholders: IsUnread is fixed at 1, so every inserted
			 * notification starts unread. Arguments in order: id, abbreviation, time, category,
			 * title, detail, monitor id, user id; the three text values are quoted by the
			 * template.
			 */
			public static final String FMT_INSERT_NOTIFICATIONS = "INSERT INTO " + TABLE_NAME 
					+ " VALUES (%s, '%s', %s, %s, '%s', '%s', 1, %s, %s);";
			
			public static final String FMT_UPDATE_UNREAD_NOTIFICATIONS_TO_READ_BY_CATEROGY = "UPDATE " 
					+ TABLE_NAME + " SET " + IsUnread + " = 0 WHERE " + Category + " = %s AND " + BindUserID + " = %s;";
			
			/**
			 * The first argument is a comma-separated id list, for example "5,9", and the second
			 * is the user id; only that user's rows change.
			 */
			public static final String FMT_UPDATE_UNREAD_NOTIFICATIONS_TO_READ = "UPDATE " 
					+ TABLE_NAME + " SET " + IsUnread + " = 0 WHERE " + NotificationID + " IN (%s) AND " 
					+ BindUserID + " = %s;";
			
			public static final String FMT_QUERY_MAX_TIME_OF_NOTIFICATION_BY_USER_ID = "SELECT MAX(" + OccurTime  + ") FROM " 
					+ TABLE_NAME + " WHERE " + BindUserID + " = %s";
		
			/**
			 * Gives (category, count) rows for unread notifications of all users together. A
			 * category with no unread rows yields no row at all, so callers must treat a missing
			 * category as zero.
			 */
			public static final String FMT_QUERY_UNREAD_NOTIFICATIONS_COUNT = "SELECT " 
					+ Category + ", COUNT(" + NotificationID + ") FROM " + TABLE_NAME
					+ " WHERE " + IsUnread + " = 1 GROUP BY " + Category + " ORDER BY " + IsUnread + ";";
		
			public static final String FMT_QUERY_UNREAD_NOTIFICATIONS_COUNT_BY_USER = "SELECT " 
					+ Category + ", COUNT(" + NotificationID + ") FROM " + TABLE_NAME
					+ " WHERE " + IsUnread + " = 1 AND " 
					+ BindUserID + " = %s GROUP BY " + Category + " ORDER BY " + IsUnread + ";";
		
			/**
			 * Filters by monitor only, so unread rows of every user bound to that monitor are
			 * counted.
			 */
			public static final String FMT_QUERY_UNREAD_NOTIFICATIONS_COUNT_BY_MONITOR_ID = "SELECT " 
					+ Category + ", COUNT(" + NotificationID + ") FROM " + TABLE_NAME
					+ " WHERE " + IsUnread + " = 1 AND " + BindMonitorID + " = %s GROUP BY " + Category + " ORDER BY " + IsUnread + ";";
		
			/**
			 * Has no _id alias, unlike the category queries below.
			 */
			public static final String FMT_QUERY_NOTIFICATIONS_BY_MONITOR_IDS = "SELECT " 
					+ NotificationID + ", " + MonitorNameAbbreviation + ", " + OccurTime + ", " + Category + ", " + Title + ", " 
					+ Detail + ", " + IsUnread + ", " + BindMonitorID
					+ " FROM " + TABLE_NAME
					+ " WHERE " + BindMonitorID + " in (%s);";
		
			/**
			 * NotificationID is selected twice, once as _id; Android's CursorAdapter needs a
			 * column named _id. Results are newest first. Arguments: id list, then category.
			 */
			public static final String FMT_QUERY_NOTIFICATIONS_BY_MONITOR_IDS_AND_CATEGORY = "SELECT " + NotificationID + " AS _id, " 
					+ NotificationID + ", " + MonitorNameAbbreviation + ", " + OccurTime + ", " + Category + ", " + Title + ", " 
					+ Detail + ", " + IsUnread + ", " + BindMonitorID
					+ " FROM " + TABLE_NAME
					+ " WHERE " + BindMonitorID + " in (%s)"
					+ " AND " + Category + " = %s ORDER BY " + OccurTime + " DESC;";
		
			public static final String FMT_QUERY_NOTIFICATIONS_BY_MONITOR_ID_AND_CATEGORY = "SELECT " + NotificationID + " AS _id, " 
					+ NotificationID + ", " + MonitorNameAbbreviation + ", " + OccurTime + ", " + Category + ", " + Title + ", " 
					+ Detail + ", " + IsUnread + ", " + BindMonitorID 
					+ " FROM " + TABLE_NAME
					+ " WHERE " + BindMonitorID + " = %s"
					+ " AND " + Category + " = %s ORDER BY " + OccurTime + " DESC;";
		
		
			/**
			 * Same columns and order as the monitor-based queries, but filtered by user and
			 * category.
			 */
			public static final String FMT_QUERY_NOTIFICATIONS_BY_USER_ID_AND_CATEGORY = "SELECT " 
					+ NotificationID + " AS _id, " + NotificationID + ", " + MonitorNameAbbreviation + ", " + OccurTime + ", " + Category + ", " + Title + ", " 
					+ Detail + ", " + IsUnread + ", " + BindMonitorID 
					+ " FROM " + TABLE_NAME
					+ " WHERE " + BindUserID + " = %s"
					+ " AND " + Category + " = %s ORDER BY " + OccurTime + " DESC;";
		
			public static final String FMT_DELETE_NOTIFICATIONS_BY_ID = "DELETE FROM " 
					+ TABLE_NAME + " WHERE " + NotificationID + " = %s AND " + BindUserID + " = %s;";
		
			public static final String FMT_DELETE_NOTIFICATIONS_BY_CATEGORY = "DELETE FROM " + TABLE_NAME 
					+ " WHERE " + Category + " = %s AND " + BindUserID + " = %s;";
		
			/**
			 * Arguments in order: category, monitor id, user id.
			 */
			public static final String FMT_DELETE_NOTIFICATIONS_BY_CATEGORY_AND_MONITOR_ID = "DELETE FROM " + TABLE_NAME 
					+ " WHERE " + Category + " = %s AND " + BindMonitorID + " = %s AND " + BindUserID + " = %s;";
		}
	}
	
	/**
	 * Field names in the server's JSON. Several constants share one string, such as "monitorID",
	 * "occurTime" and "totalActivePower", so they are interchangeable at runtime; changing one
	 * value changes only the code that reads that constant.
	 */
	public static class JSON {
		public static final String KEY_USER_ID = "userID";
		public static final String KEY_USER_PHONE = "phone";
		public static final String KEY_USER_PASSWORD = "password";
		public static final String KEY_USER_NAME = "name";
		public static final String KEY_USER_LEVEL = "level";
		public static final String KEY_USER_ACCESS_KEY = "accessKey";
		

		public static final String KEY_MONITOR_LIST_NODE = "monitors";
		public static final String KEY_MONITOR_ID = "monitorID";
		public static final String KEY_MONITOR_NAME = "monitorName";
		public static final String KEY_MONITOR_NAME_ABBREVIATION = "monitorNameAbbreviation";
		public static final String KEY_MONITOR_BILLINGTYPE = "billingType";
		public static final String KEY_MONITOR_IS_ENVIRONMENT_MONITORED = "isEnvironmentMonitored";
		public static final String KEY_MONITOR_IS_CHILLER_CONTROLLED = "isChillerControlled";
		public static final String KEY_MONITOR_HAS_ES = "hasES";
		public static final String KEY_MONITOR_HAS_COMPRESSOR = "hasCompressor";
		public static final String KEY_MONITOR_HAS_HARMONICS = "hasHarmonics";
		
		public static final String KEY_APK_DOWNLOAD_URL = "updateUrl";
		public static final String KEY_APK_VERSION_NAME = "versionName";
		public static final String KEY_APK_SIZE = "appSize";
		public static final String KEY_APK_VERSION_CODE = "versionCode";
		public static final String KEY_APK_UPDATE_MESSAGE = "updateMessage";

		
		public static final String KEY_NOTIFICATIONS_ID = "notificationID";
		public static final String KEY_NOTIFICATIONS_MONITOR_ID = "monitorID";
		public static final String KEY_MONITOR_DATA_MONITOR_ID = "monitorID";
		public static final String KEY_NOTIFICATIONS_MONITOR_NAME_ABBREVIATION = "monitorNameAbbreviation";
		public static final String KEY_NOTIFICATIONS_CATEGORY = "category";
		public static final String KEY_NOTIFICATIONS_OCCUR_TIME = "occurTime";
		public static final String KEY_NOTIFICATIONS_TITLE = "title";
		public static final String KEY_NOTIFICATIONS_DETAIL = "detail";
		
		/**
		 * Both the max-load and min-load groups reuse "occurTime" and "totalActivePower" for their
		 * inner fields.
		 */
		public static final String KEY_MONITOR_MAX_LOAD_NODE = "maxLoad";
		public static final String KEY_MONITOR_MAX_LOAD_TIME = "occurTime";
		public static final String KEY_MONITOR_MAX_LOAD = "totalActivePower";
		
		public static final String KEY_MONITOR_MIN_LOAD_NODE = "minLoad";
		public static final String KEY_MONITOR_MIN_LOAD_TIME = "occurTime";
		public static final String KEY_MONITOR_MIN_LOAD = "totalActivePower";
		

		public static final String KEY_MONITOR_OCCUR_TIME = "occurTime";
		public static final String KEY_MONITOR_MAX_DEMAND = "maxDemand";
		public static final String KEY_MONITOR_MAX_DEMAND_TIME = "maxDemandTime";
		public static final String KEY_MONITOR_PLANED_DEMAND = "planedDemand";
		public static final String KEY_MONITOR_POWER_FACTOR = "powerFactor";
		public static final String KEY_MONITOR_APPROVED_POWER_FACTOR = "approvedPowerFactor";
		public static final String KEY_MONITOR_TOTAL_ACTIVE_POWER = "totalActivePower";
		
		public static final String KEY_ES_SOC = "soc";
		public static final String KEY_ES_SOH = "soh";
		public static final String KEY_ES_POWER = "power";
		public static final String KEY_ES_SINGLE_DISCHARGE_KWH = "singleDischargeKwh";
		public static final String KEY_ES_REMAIN_DISCHARGE_KWH = "remainDischargeKwh";
		public static final String KEY_ES_SINGLE_CHARGE_KWH = "singleChargeKwh";
		public static final String KEY_ES_REMAIN_CHARGE_KWH = "remainChargeKwh";
		public static final String KEY_ES_DATA_OCCUR_TIME = "occurTime";
		public static final String KEY_ES_DISCHARGE_STATE = "dischargeState";
		public static final String KEY_ES_CHARGE_STATE = "chargeState";
		public static final String KEY_ES_ALARM_STATE = "alarmState";
		public static final String KEY_ES_DATA_MONITOR_ID = "monitorID";
		
		public static final String KEY_SAVED_CHARGE = "savedCharge";
		public static final String KEY_SAVED_CARBON = "savedCarbon";
		public static final String KEY_ADJUSTMENT_CHARGE = "adjustmentCharge";
		public static final String KEY_BASIC_CHARGE = "basicCharge";
		public static final String KEY_YEAR_CHARGE =  "yearCharge";
		public static final String KEY_BILL_OCCUR_TIME = "occurTime";
		public static final String KEY_TOTAL_CHARGE = "totalCharge";
		
		public static final String KEY_HISTORICAL_BILLS_MONITOR_ID = "monitorID";
		public static final String KEY_HISTORICAL_BILLS_OCCUR_TIME = "occurTime";
		public static final String KEY_HISTORICAL_BILLS_TOTAL_CHARGE = "totalCharge";
		public static final String KEY_HISTORICAL_BILLS_BASIC_CHARGE = "basicCharge";
		public static final String KEY_HISTORICAL_BILLS_ADJUSTMENT_CHARGE = "adjustmentCharge";
		
		public static final String KEY_MONITOR_DAILY_MONITOR_ID = "monitorID";
		public static final String KEY_MONITOR_DAILY_OCCUR_TIME = "occurTime";
		public static final String KEY_MONITOR_DAILY_ACTIVE_DEMAND = "activeDemand";
		public static final String KEY_MONITOR_DAILY_TOTAL_ACTIVE_POWER = "totalActivePower";
		
		public static final String KEY_HARMONICS_DATA_MONITOR_ID = "monitorID";
		public static final String KEY_HARMONICS_DATA_OCCUR_TIME = "occurTime";
		public static final String KEY_HARMONICS_UA_THD = "uaTHD";
		public static final String KEY_HARMONICS_UB_THD = "ubTHD";
		public static final String KEY_HARMONICS_UC_THD = "ucTHD";
		public static final String KEY_HARMONICS_IA_THD = "iaTHD";
		public static final String KEY_HARMONICS_IB_THD = "ibTHD";
		public static final String KEY_HARMONICS_IC_THD = "icTHD";
		public static final String KEY_HARMONICS_COUNT = "harmonicsCount";
		public static final String KEY_HARMONICS_DETAIL_DATA_NODE = "harmonicsDetailDatas";
		
		public static final String KEY_COMPRESSOR_DATA_MONITOR_ID = "monitorID";
		public static final String KEY_COMPRESSOR_DATA_OCCUR_TIME = "occurTime";
		public static final String KEY_COMPRESSOR_FLOWRATE = "compressorFlowrate";
		public static final String KEY_COMPRESSOR_PRESSURE = "compressorPressure";
		public static final String KEY_COMPRESSOR_DEWPOINT_TEMP = "compressorDewpointTemp";
		public static final String KEY_COMPRESSOR_COUNT = "compressorCount";
		public static final String KEY_COMPRESSOR_OPERATING_DATA_NODE = "compressorOperatingDatas";
		
		public static final String KEY_CHILLER_DATA_MONITOR_ID = "monitorID";
		public static final String KEY_CHILLER_DATA_OCCUR_TIME = "occurTime";
		public static final String KEY_CHLLER_CHILLER_CURRENT_SETTING = "chillerCurrentSetting";
		public static final String KEY_CHLLER_CHILLER_RUN_STATUS = "chillerRunStatus";
		public static final String KEY_CHLLER_CHILLING_WATER_SUPPLY_TEMP_SETTING = "chillingWaterSupplyTempSetting";
		public static final String KEY_CHLLER_CHILLING_WATER_SUPPLY_TEMP = "chillingWaterSupplyTemp";
		public static final String KEY_CHLLER_CHILLING_WATER_RETURN_TEMP = "chillingWaterReturnTemp";
		public static final String KEY_CHLLER_COOLING_WATER_SUPPLY_TEMP = "coolingWaterSupplyTemp";
		public static final String KEY_CHLLER_COOLING_WATER_RETURN_TEMP = "coolingWaterReturnTemp";
		public static final String KEY_CHLLER_CHILLER_CURRENT = "chillerCurrent";
		public static final String KEY_CHILLER_COUNT = "chillerCount";
		public static final String KEY_CHLLER_OPERATING_DATA_NODE = "chillerOperatingDatas";

		public static final String KEY_MONITOR_ENVIRONMENT_INNER_NODE = "innerEnvironment";
		public static final String KEY_MONITOR_ENVIRONMENT_OUT_NODE = "outEnvironment";
		public static final String KEY_MONITOR_ENVIRONMENT_INNER_TEMPERATURE = "innerTemperature";
		public static final String KEY_MONITOR_ENVIRONMENT_INNER_HUMIDITY = "innerHumidity";
		public static final String KEY_MONITOR_ENVIRONMENT_OUT_TEMPERATURE = "outTemperature";
		public static final String KEY_MONITOR_ENVIRONMENT_OUT_HUMIDITY = "outHumidity";
		
	}
	
	/**
	 * Plain int sizes for the bill views; no unit is stated beside them.
	 */
	public static class ElectricityBills {
		public static final int HistoricalBillsCountInPage = 3;
		public static final int HistoricalBillsCountInData = 6;
		public static final int SettlementDate = 2;
		
		public static final int BillBarVerticalLabelCount = 4;
	}
	
	public static class Monitor {
		public static final int MANY = 15;
		public static final int SettlementDate = 2;
		public static final int PollingInterval = 60000;
		public static final int HistoricalMonthlyMonitorCountInPage = 3;
		public static final int HistoricalMonthlyMonitorCountInData = 6;
		public static final int HistoricalDailyMonitorCountInPage = 2;
		public static final int HistoricalDailyMonitorCountInData = 1;
		
		/**
		 * 24 * 60 + 1 = 1441: the 1440 minutes of a day plus one, enough for a per-minute series
		 * that includes both end points.
		 */
		public static final int MaxDayCurveDataCount = 24 * 60 + 1;
		public static final int PlanedDemandCurveLineWidth = 1;
		public static final int CurveVerticalLabelCount = 3;
	}
	
	public static class ResourceParse {
		public static final boolean ENABLE_DATA_PRELOAD = true;
		public static final int LOADER_THREAD_PRIPORTY = 4;
		public static final String LOADER_THREAD_NAME = "ResourceLoadThread";
		public static final int ORDER_LOADER_THREAD_SIZE = 1;
		public static final int CONCURRENCY_LOADER_THREAD_SIZE = 4;
		public static final long LOADER_THREAD_SHUTDOWN_TIMEOUT = 1000;
		/**
		 * The only non-final field in Config: a process-wide flag that starts false in each new
		 * process and can be changed by any code.
		 */
		public static boolean HAS_PRELOADED_DATA = false;
	}
	
	public static class Notifications {
		public static final int PollingInterval = 60000;
		public static final int NotificationTipBallonValueLimit = 999;
		
		/**
		 * Read together with the icon and category arrays by index: entry i of each describes the
		 * same classification, so adding or reordering one means changing all three at the same
		 * position. Categories start at 1 while indexes start at 0, so with the current contents
		 * category c is at index c - 1; for example, category 3 is index 2.
		 */
		public static final int[] NotificationClassificationsTexts = new int[] {
			R.string.notifications_high_load_notification,
			R.string.notifications_low_power_factor_notification,
			R.string.notifications_environment_notification,
			R.string.notifications_auto_control_information
		};
		
		public static final int[] NotificationClassificationsIcons = new int[] {
			R.drawable.ic_high_load_notification,
			R.drawable.ic_low_power_factor_notification,
			R.drawable.ic_environment_warn,
			R.drawable.ic_auto_control_information
		};
		
		// Notification.category
		// 1.高负荷通知
		// 2.低功率因数通知
		// 3.环境预警
		// 4.联控
		public static final int[] NotificationClassificationsCaterogies = new int[] {
			1,
			2,
			3,
			4
		};
		
		/**
		 * MIME type and label for clip data that code puts on the clipboard.
		 */
		public static final String ClipMimeType = "text/*";   
		public static final String ClipDescription = "WeWatt clip data"; 
	}
	
	/**
	 * Request and result codes for the password-change screen; the three values are distinct from
	 * each other, so a result is never mistaken for the request code.
	 */
	public static class Intent {
		public static final int RequestModifyPasswordCode = 1;
		public static final int ResultModifyPassword_OK = 2;
		public static final int ResultModifyPassword_Cancel = 3;
	}
	
	/**
	 * Each flag below is ENABLE && false, so it stays false even if ENABLE is set true; the flag's
	 * own false must be changed too. These are compile-time constants, which javac inlines into
	 * the classes that use them, so changing one needs those classes recompiled.
	 */
	public static class Debugger {
		public final static boolean ENABLE = false;
		public final static boolean ENABLE_LOG = ENABLE && false; // 是否在系统中输出Debug Log信息
		public final static boolean ENABLE_THROWABLE = ENABLE && false; // 是否忽略Debug Exception
		public final static boolean ENABLE_ASSERT = ENABLE && false; // 是否忽略Debug断言
		public static final boolean ENABLE_PRINT_RENDERTHREAD_INFO = ENABLE && false;
		public static final boolean ENABLE_PRINT_TEST_INDENTIFY_INFO = ENABLE && false;
		public final static boolean DEBUG_ANTI_ALIAS = ENABLE && false;
		public final static boolean ENABLE_RENDER_DEBUG = ENABLE && false;
		public final static boolean ENABLE_TOUCH_DEBUG = ENABLE && false;
		
		public static final String TEST_INDENTIFY = "微瓦.ax.v1.3.3.1";
	}
	
	/**
	 * Compressor, ES, Harmonic and Chiller each keep their own PollingInterval, so changing one
	 * leaves the others at 60000.
	 */
	public static class Compressor {
		public static final int PollingInterval = 60000;
	}
	
	public static class ES {
		public static final int PollingInterval = 60000;
	}
	
	public static class Harmonic {
		public static final int PollingInterval = 60000;
	}
	
	public static class Chiller {
		public static final int PollingInterval = 60000;
	}
}
