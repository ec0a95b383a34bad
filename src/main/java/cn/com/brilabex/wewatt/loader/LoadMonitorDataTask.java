/*
 * Loads one monitor's data for one user in a fixed order on the task's thread: current-month
 * bills, monthly history, current monitor data, then today's realtime points, and finally queues a
 * separate notifications task. Each step posts to the server inside the same bounded retry loop
 * and writes its results into the DataManager singleton. The history and today steps also read or
 * write the local database through DataBaseOperator. onRun reports progress to an optional
 * listener as a bit mask of the parts still pending, ending with STATE_CODE_NONE. The steps read
 * the user and monitor fields without null checks, and onPrepare returns false when either is null
 * or the context has been collected.
 */
package cn.com.brilabex.wewatt.loader;

import android.annotation.SuppressLint;
import android.content.Context;

import cn.com.brilabex.wewatt.Commander;
import cn.com.brilabex.wewatt.Config;
import cn.com.brilabex.wewatt.components.AsynLoader;
import cn.com.brilabex.wewatt.components.HTTPRequest;
import cn.com.brilabex.wewatt.components.HTTPResponse;
import cn.com.brilabex.wewatt.components.URLHelper;
import cn.com.brilabex.wewatt.data.DailyMonitorData;
import cn.com.brilabex.wewatt.data.DataBaseOperator;
import cn.com.brilabex.wewatt.data.DataManager;
import cn.com.brilabex.wewatt.data.Monitor;
import cn.com.brilabex.wewatt.data.MonthlyChargeData;
import cn.com.brilabex.wewatt.data.MonthlyMonitorData;
import cn.com.brilabex.wewatt.data.User;
import cn.com.brilabex.wewatt.utils.CalendarUtils;
import cn.com.brilabex.wewatt.utils.Debugger;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 加载逆变器数据数据的任务。各变量细节请看代码注释。
 * 本类对外发布了请求，命令，用户验证失败，等事件。
 * </p>
 * 
 */
public class LoadMonitorDataTask extends AsynLoader.Task{
	
	/** 调试用标签 */
	private static final String TAG = "LoadMonitorDataTask";
	
	/** 对外发布事件的状态码: 次数据代表无任何状态。 */
	public static int STATE_CODE_NONE = 0x00;
	/** 对外发布事件的状态码：此数据代表正在获取账单数据。 */
	public static int STATE_CODE_BILLS_DATA = 0x01;
	/** 对外发布事件的状态码：此数据代表正在获取逆变器数据。 */
	public static int STATE_CODE_MONITOR_DATA = 0x02;
	/** 对外发布事件的状态码：此数据代表正在获取通知列表。 */
	public static int STATE_CODE_NOTIFICATION_DATA = 0x04;
	/** 对外发布事件的状态码：此数据代表正在获取所有数据。 */
	public static int STATE_CODE_ALL_DATA = STATE_CODE_BILLS_DATA | STATE_CODE_MONITOR_DATA | STATE_CODE_NOTIFICATION_DATA ;

	/** 外部的上下文对象。 */
	private WeakReference<Context> mRefContext = null;
	/** 将要获取数据的用户信息。 */
	private User mLoadingUser = null;
	/** 将要获取指定监控数据的逆变器信息。 */
	private Monitor mLoadingMonitor = null;
	/** 此标志表示是否是刷新动作。 */
	private boolean mIsRefreshing = false;

	/** 加载数据状态变化监听器。 */
	private OnLoadStateChangedListener mOnLoadStateChangedListener = null;
	
	/*
	 * (non-Javadoc)
	 * @param context 外部的上下文对象。
	 * @param user 将要获取数据的用户信息。
	 * @param monitor 将要获取指定监控数据的逆变器信息。
	 * @see LoadMonitorDataTask#LoadMonitorDataTask(Context, User, Monitor, boolean)
	 */
	public LoadMonitorDataTask(Context context, User user, Monitor monitor){
		this(context, user, monitor, false);
	}
	
	/**
	 * (non-Javadoc)
	 * @param context 外部的上下文对象。
	 * @param user 将要获取数据的用户信息。
	 * @param monitor 将要获取指定监控数据的逆变器信息。
	 * @param isRefreshing 此标志表示是否是刷新动作。
	 */
	public LoadMonitorDataTask(Context context, User user, Monitor monitor, boolean isRefreshing){
		mRefContext = new WeakReference<Context>(context);
		mLoadingUser = user;
		mLoadingMonitor = monitor;
		mIsRefreshing = isRefreshing;
	}
	
	/** 设置数据状态变化监听器。 */
	public void setOnLoadStateChangedListener(final OnLoadStateChangedListener onLoadStateChangedListener){
		mOnLoadStateChangedListener = onLoadStateChangedListener;
	}

	@Override
	public boolean onPrepare() {
		// False when the context has been collected or either the user or the monitor is null; the
		// steps below use these values without checking them again.
		return mRefContext.get() != null && mLoadingUser != null && mLoadingMonitor != null;
	}

	@Override
	public void onRun() {
		
		// The mask starts at 7 (0x01|0x02|0x04). It drops to 6 after the two bill steps, to 4
		// after the two monitor steps, and to 0 once notifications are queued; each set bit marks
		// a part not yet finished.
		fireLoadStateChangedEvent(STATE_CODE_BILLS_DATA | STATE_CODE_MONITOR_DATA | STATE_CODE_NOTIFICATION_DATA);
		
		// Each step has its own try block catching both Exception and Error, so a failure in one
		// step is only logged and the next step still runs.
		try {
			/* 获取当前月的电费数据 */	
			getCurrentBillsData();
		} catch (Exception exp) {
			Debugger.e(TAG, "[LoadMonitorDataTask] getCurrentBillsData task is down!");
			exp.printStackTrace();
		} catch (Error err) {
			Debugger.e(TAG, "[LoadMonitorDataTask] getCurrentBillsData task is down!");
			err.printStackTrace();
		}
		
		try {
			/* 获取月周期历史电费数据 */
			getMonthlyElectricityStatisticsData();
		} catch (Exception exp) {
			Debugger.e(TAG, "[LoadMonitorDataTask] getMonthlyElectricityStatisticsData task is down!");
			exp.printStackTrace();
		} catch (Error err) {
			Debugger.e(TAG, "[LoadMonitorDataTask] getMonthlyElectricityStatisticsData task is down!");
			err.printStackTrace();
		}

		fireLoadStateChangedEvent(STATE_CODE_MONITOR_DATA | STATE_CODE_NOTIFICATION_DATA);
		
		try {
			/* 获取逆变器监控数据 */
			getCurrentMonitorData();
		} catch (Exception exp) {
			Debugger.e(TAG, "[LoadMonitorDataTask] getCurrentMonitorData task is down!");
			exp.printStackTrace();
		} catch (Error err) {
			Debugger.e(TAG, "[LoadMonitorDataTask] getCurrentMonitorData task is down!");
			err.printStackTrace();
		}
		
		try {
			/* 获取日报数据 */
			getTodayLoadData();
		} catch (Exception exp) {
			Debugger.e(TAG, "[LoadMonitorDataTask] getTodayLoadData task is down!");
			exp.printStackTrace();
		} catch (Error err) {
			Debugger.e(TAG, "[LoadMonitorDataTask] getTodayLoadData task is down!");
			err.printStackTrace();
		}

		fireLoadStateChangedEvent(STATE_CODE_NOTIFICATION_DATA);
		
		try {
			/* 按时间获取通知 */
			queryNotificationsByTime();
		} catch (Exception exp) {
			Debugger.e(TAG, "[LoadMonitorDataTask] queryNotificationsByTime task is down!");
			exp.printStackTrace();
		} catch (Error err) {
			Debugger.e(TAG, "[LoadMonitorDataTask] queryNotificationsByTime task is down!");
			err.printStackTrace();
		}
		
		// Notifications load later as their own task, so NONE is reported before that task has
		// finished.
		fireLoadStateChangedEvent(STATE_CODE_NONE);
	}

	/** 
	 * <p>
	 * 执行对服务器上电费数据的请求与管理。
	 * 将返回的当前月电费数据打包保存在DataManager中。
	 * </p>
	 * */
	private void getCurrentBillsData() {
		User user = mLoadingUser;
		Monitor monitor = mLoadingMonitor;

		boolean retry = true;
		int time = 0;
		// retry is cleared at the top of each pass, and only a status above 300 other than 403
		// sets it again. The loop therefore repeats only for such statuses, up to
		// REQUEST_RETRY_TIMES requests, while a 403, an empty body or a parsed result ends it
		// after one pass.
		while (retry && time < Config.Request.REQUEST_RETRY_TIMES) {
			/* get the latest bills data from web */
			retry = false;
			time++;

			String postURL = URLHelper.getBillsDataUrlPost();
			String params = URLHelper.getBillsDataParametersPackage(
					user.accessKey, user.userID, monitor.monitorID);
			HTTPRequest request = new HTTPRequest();
			HTTPResponse responseResult = request.requestURL(postURL, params);
			String response = responseResult.response;
			int responseStatusCode = responseResult.statusCode;
			Debugger.i(TAG, "[getBillsData] response = " + responseResult);

			// A 403 counts as failed account verification: Commander is told and no retry is made.
			// Only this step notifies Commander; the other steps just stop on 403. Any status of
			// 300 or below, not only 200, goes on to the body handling.
			if (responseStatusCode == HttpURLConnection.HTTP_FORBIDDEN) {
				/* 用户帐号验证失败! */
				Commander.getInstance().notifyUserVerifyFailed();
				break;
			} else if (responseStatusCode > 300) {
				/* 服务器不能处理请求 */
				retry = true;
				continue;
			}

			MonthlyChargeData billData;
			// An empty body replaces the stored bills with a fresh MonthlyChargeData stamped with
			// the current time, so DataManager no longer holds the earlier bills. The continue
			// then ends the loop because retry is false.
			if (response == null || response.isEmpty() || response.equals("")) {
				/* 服务器返回了空值，在处理的时候用空的电费把DataManager中的数据覆盖 */
				billData = new MonthlyChargeData();
				Calendar calendar = Calendar.getInstance();
				billData.occurTime = calendar.getTimeInMillis();
				DataManager.getInstance().setCurrentMonitorMonthlyBills(billData);
				continue;
			}

			JSONObject json;
			try {
				json = new JSONObject(response);
			} catch (JSONException exp) {// 解析失败
				exp.printStackTrace();
				// A malformed body returns without touching DataManager, which keeps whatever
				// bills it held before.
				return;
			}

			/* 解析电费基本数据 */
			billData = MonthlyChargeData.createFromJSON(json);
			DataManager.getInstance().setCurrentMonitorMonthlyBills(billData);
		}
	}

	/** 
	 * <p>
	 * 执行对服务器上逆变器实时数据的请求与管理。
	 * 将返回的当前月逆变器实时数据打包保存在DataManager中。
	 * </p>
	 * */
	private void getCurrentMonitorData() {
		User user = mLoadingUser;
		Monitor monitor = mLoadingMonitor;

		boolean retry = true;
		int time = 0;
		while (retry && time < Config.Request.REQUEST_RETRY_TIMES) {
			/* post data request */
			retry = false;
			time++;

			String postURL = URLHelper.getMonitorDataUrlPost();
			String params = URLHelper.getMonitorDataParametersPackage(
					user.accessKey, user.userID, monitor.monitorID);
			HTTPRequest request = new HTTPRequest();
			HTTPResponse responseResult = request.requestURL(postURL, params);
			String response = responseResult.response;
			int responseStatusCode = responseResult.statusCode;
			Debugger.i(TAG, "[getMonitorData] response = " + responseResult);

			// Unlike the bills step, a 403 here ends the step without notifying Commander.
			if (responseStatusCode == HttpURLConnection.HTTP_FORBIDDEN) {
				/* 用户帐号验证失败! */
				break;
			} else if (responseStatusCode > 300) {
				/* 服务器不能处理请求 */
				retry = true;
				continue;
			}

			MonthlyMonitorData loadData;
			DailyMonitorData dailyLoadData;
			// An empty body replaces both the monthly and the daily current data with empty
			// records carrying this monitor's ID and the current time.
			if (response == null || response.isEmpty() || response.equals("")) {	
				/* 服务器返回了空值，在处理的时候用空数据把DataManager中的数据覆盖 */
				loadData = new MonthlyMonitorData();
				dailyLoadData = new DailyMonitorData();
				loadData.monitorID = monitor.monitorID;
				dailyLoadData.monitorID = monitor.monitorID;
				loadData.occurTime = Calendar.getInstance().getTimeInMillis();
				dailyLoadData.occurTime = Calendar.getInstance().getTimeInMillis();
				DataManager.getInstance().setCurrentMonitorData(loadData);
				DataManager.getInstance().setCurrentDailyMonitorData(dailyLoadData);
				continue;
			}

			JSONObject json;
			try {
				json = new JSONObject(response);
			} catch (JSONException exp) {// 解析失败
				exp.printStackTrace();
				return;
			}

			/* 解析基本数据 */
			loadData = MonthlyMonitorData.createCurrentMonthMonitorDataFromJSON(json);
			dailyLoadData = DailyMonitorData.createCurrentDayMonitorDataFromJSON(json);
			// Only the daily record gets monitorID from the loaded monitor; the monthly record
			// keeps whatever its parser sets.
			dailyLoadData.monitorID = monitor.monitorID;
			DataManager.getInstance().setCurrentMonitorData(loadData);
			DataManager.getInstance().setCurrentDailyMonitorData(dailyLoadData);
		}
	}

	/** 
	 * <p>
	 * 执行对服务器上月数据（月周期的历史月电费，逆变器历史月发电量与收益）的请求与管理。
	 * 将返回的历史电费数据打包保存在DataManager中。
	 * 将返回的历史逆变器发电量与收益数据打包保存在DataManager中。
	 * 同时把数据保存在sqlite数据库中。
	 * </p>
	 * */
	@SuppressLint("DefaultLocale")
	private void getMonthlyElectricityStatisticsData() {
		User user = mLoadingUser;
		Monitor monitor = mLoadingMonitor;
		
		// A null context skips the local cache check and goes straight to the server request.
		Context context  = mRefContext.get();
		
		// 检查是否本地数据都有
		if(context != null) {
			// 获取当前时间
			Calendar calendar  = Calendar.getInstance();

			// 获取最后记录的时间
			DataBaseOperator dbOperator = new DataBaseOperator(context);
			// If the returned time is 0, the calendar lands in January 1970, which never matches
			// yesterday's month, so the server is asked.
			long lastHistoricalMonitorDataRecord = dbOperator.getHistoricalMonitorLastRecordTime(monitor);
			dbOperator.close();

			// 设置时间为前一天
			calendar.add(Calendar.DAY_OF_MONTH, -1);

			// 获取应该具有的最后记录的时间
			int expectedYear = calendar.get(Calendar.YEAR);
			int expectedMonth = calendar.get(Calendar.MONTH);

			// 获取最后记录的时间
			calendar.setTimeInMillis(lastHistoricalMonitorDataRecord);

			// 判断年份和月份是否相同
			if(calendar.get(Calendar.YEAR) == expectedYear &&
					calendar.get(Calendar.MONTH) == expectedMonth) {
				// 年份和月份相同，则本地数据都有
				Debugger.i(TAG, "[getMonthlyElectricityStatisticsData] load from database");

				List<MonthlyMonitorData> monitorDataList; // 逆变器数据
				List<MonthlyChargeData> billList; // 电费账单

				// 读取逆变器数据
				dbOperator = new DataBaseOperator(context);
				// Both history lists are read from the database starting at the last record time,
				// and the method then returns without any network request.
				monitorDataList = dbOperator.getHistoricalMonitorData(monitor,
						lastHistoricalMonitorDataRecord);
				DataManager.getInstance().setHistoricalMonitorData(monitorDataList);

				// 读取电费账单数据
				billList = dbOperator.getHistoricalBills(monitor,
						lastHistoricalMonitorDataRecord);
				DataManager.getInstance().setHistoricalBills(billList);
				dbOperator.close();
				return;
			} else {
				Debugger.i(TAG, "[getMonthlyElectricityStatisticsData] get from server");
			}
		} // end if(context != null)

		boolean retry = true;
		int time = 0;
		while (retry && time < Config.Request.REQUEST_RETRY_TIMES) {
			/* get the latest month data package from web */
			retry = false;
			time++;
			String postURL = URLHelper.getMonthlyElectricityStatisticsDataUrlPost();
			String params = URLHelper.getMonthlyElectricityStatisticsDataParametersPackage(
					user.accessKey, user.userID, monitor.monitorID);
			HTTPRequest request = new HTTPRequest();
			HTTPResponse responseResult = request.requestURL(postURL, params);
			String response = responseResult.response;
			int responseStatusCode = responseResult.statusCode;
			Debugger.i(TAG, "[getMonthlyElectricityStatisticsData] response = " + responseResult);

			if (responseStatusCode == HttpURLConnection.HTTP_FORBIDDEN) {
				/* 用户帐号验证失败! */
				break;
			} else if (responseStatusCode > 300) {
				/* 服务器不能处理请求 */
				retry = true;
				continue;
			}

			// An empty body stores nothing and leaves DataManager and the database as they were.
			if (response == null || response.isEmpty() || response.equals("")) {
				/* 服务器返回了空值，不做处理 */
				continue;
			}

			JSONArray json;
			try {
				// The body must be a JSON array; a parse failure ends the step with nothing
				// stored.
				json = new JSONArray(response);
			} catch (JSONException e) {
				e.printStackTrace();
				break;
			}

			/* 解析基本数据 */
			// 逆变器数据
			List<MonthlyMonitorData> monitorDataList = MonthlyMonitorData.createHistoricalListFromJSON(json);
			List<MonthlyMonitorData> tmpMonitorDataList = new LinkedList<MonthlyMonitorData>();

			for (MonthlyMonitorData data : monitorDataList) {
				// DataManager receives clones while the original objects go to the database, so
				// the two do not share instances.
				tmpMonitorDataList.add((MonthlyMonitorData) data.clone());
			}

			// 把服务器上的数据保存到DataManager中
			DataManager.getInstance().setHistoricalMonitorData(tmpMonitorDataList);
			
			// 保存到数据库中
			DataBaseOperator historicalMonitorDatabaseOperator = new DataBaseOperator(
					context);
			historicalMonitorDatabaseOperator.saveHistoricalMonitorData(
					monitorDataList, true);
			historicalMonitorDatabaseOperator.close();

			// 电费账单
			List<MonthlyChargeData> billList = MonthlyChargeData.createListFromJSON(json);
			List<MonthlyChargeData> tmpBillList = new LinkedList<MonthlyChargeData>();

			for (MonthlyChargeData data : billList) {
				tmpBillList.add((MonthlyChargeData) data.clone());
			}

			// 把服务器上的数据保存到DataManager中
			DataManager.getInstance().setHistoricalBills(tmpBillList);
			
			// 保存到数据库中
			DataBaseOperator historicalBillsDatabaseOperator = new DataBaseOperator(
					context);
			historicalBillsDatabaseOperator.saveHistoricalBills(billList, true);
			historicalBillsDatabaseOperator.close();
		}
	}

	/** 
	 * <p>
	 * 执行对服务器上今日实时数据的请求与管理。
	 * 将返回的新的今日实时数据点存放在本地数据库。
	 * 同时将今日实时数据保存在DataManager中。
	 * </p>
	 * */
	private void getTodayLoadData() {
		User user = mLoadingUser;
		Monitor monitor = mLoadingMonitor;
		Context context  = mRefContext.get();
		// The start point sits 600 below what CalendarUtils returns. This shifted value is both
		// the lower bound for stored points read back and the base of the minute counts below.
		long todayStartTime = CalendarUtils.getTodayStartTime() - 600;

		/* get the latest realtime monitor data record time */
		DataBaseOperator databaseOperator = new DataBaseOperator(context);
		long lastUpdateRecord = databaseOperator.getDailyRealtimeDataLastRecordTime(monitor);
		
		// With no stored point, the request starts at the shifted day start. Otherwise today's
		// stored points are pushed to DataManager first, so they are shown even if every request
		// fails, and the request is sent with the last stored record time.
		if (lastUpdateRecord == 0) {// 未找到记录
			lastUpdateRecord = todayStartTime;
		} else {// 找到了最新纪录
			/* 从数据库中读取今日实时数据 */
			List<DailyMonitorData.RealtimeData> preRealtimeMonitorDataList = databaseOperator
					.getDailyRealtimeDataPoints(monitor, todayStartTime, true);/* 从数据库中读取数据 */
			/* 将今日实时数据保存到DataManager中，注意这个数据可能是空的 */
			DataManager.getInstance().setDailyRealtimePointSet(preRealtimeMonitorDataList);
		}
		databaseOperator.close();

		boolean retry = true;
		int time = 0;
		while (retry && time < Config.Request.REQUEST_RETRY_TIMES) {
			/* get the latest load data package from web */
			retry = false;
			time++;
			Debugger.showLongString(TAG, "[getTodayLoadData] lastUpdateRecord = " + lastUpdateRecord);
			String postURL = URLHelper.getTodayLoadDataUrlPost();
			String params = URLHelper.getTodayLoadDataParametersPackage(
					user.accessKey, user.userID, monitor.monitorID,
					lastUpdateRecord);
			HTTPRequest request = new HTTPRequest();
			HTTPResponse responseResult = request.requestURL(postURL, params);
			String response = responseResult.response;
			int responseStatusCode = responseResult.statusCode;
			Debugger.showLongString(TAG, "[getTodayLoadData] response = " + responseResult);

			if (responseStatusCode == HttpURLConnection.HTTP_FORBIDDEN) {
				/* 用户帐号验证失败! */
				break;
			} else if (responseStatusCode > 300) {
				/* 服务器不能处理请求 */
				retry = true;
				continue;
			}

			// An empty body ends the step and leaves the preloaded stored points in DataManager.
			if (response == null || response.isEmpty() || response.equals("")) {
				/* 服务器返回了空值，在处理本地保存的数据既是今日实时监控数据 */
				break;
			}

			JSONObject json;
			try {
				json = new JSONObject(response);
			} catch (JSONException exp) {// 解析失败
				exp.printStackTrace();
				return;
			}

			/* 解析服务器返回的新的今日实时数据 */
			List<DailyMonitorData.RealtimeData> gotRealtimeMonitorDataList = DailyMonitorData
					.createDailyDataPointFromJSON(json);
			/* 将服务器获取的新的今日实时数据保存到数据库中，如果保存成功，将新的数据列表清空 */
			DataBaseOperator saveDatabaseOperator = new DataBaseOperator(context);
			// New points go to the database first, and the received list is cleared only when that
			// save succeeded. DataManager is then filled from a fresh read of all of today's
			// stored points rather than from the response itself.
			boolean isSaveToDatabaseSuccessed = saveDatabaseOperator
					.saveDailyRealtimeDataPoints(gotRealtimeMonitorDataList);/* 把数据保存到数据库中 */
			// The server returns its points in time order; with no new point the last stored
			// record stands for the newest one.
			long maxTime = gotRealtimeMonitorDataList.isEmpty() ? lastUpdateRecord : gotRealtimeMonitorDataList.get(
					gotRealtimeMonitorDataList
							.size() - 1).occurTime;
			/* 计算最新数据点到凌晨的分钟数 */
			int minutesToMaxTime = (int) ((maxTime - todayStartTime) / 60000);
			if (isSaveToDatabaseSuccessed) {
				gotRealtimeMonitorDataList.clear();
			}

			/* 从数据库中读取新的今日实时监控数据 */
			List<DailyMonitorData.RealtimeData> realtimeMonitorDataList = saveDatabaseOperator
					.getDailyRealtimeDataPoints(mLoadingMonitor,
							todayStartTime, false);
			// The operator is closed only after the reread, since the reread goes through it.
			saveDatabaseOperator.close();
			/* 将数据保存到DataManager中 */
			DataManager.getInstance().setDailyRealtimePointSet(realtimeMonitorDataList);
			
			// No point of today at all counts as minute 0.
			int minutesToLastPoint = realtimeMonitorDataList.isEmpty() ? 0 : (int) ((realtimeMonitorDataList
					.get(realtimeMonitorDataList.size() - 1).occurTime - todayStartTime) / 60000);
		}
	}

	/**
	 * 执行对服务器上最新通知数据的请求与管理。
	 * 提交一个加载通知的任务，将返回的最新的通知数据保存在数据库中。
	 * */
	private void queryNotificationsByTime() {
		Context context = mRefContext.get();
		if(context != null) {
			/* 开始向服务器请求最新的通知消息 */
			LoadNotificationsTask task = new LoadNotificationsTask(
					context, mLoadingUser, mLoadingMonitor);
			// The load is queued on AsynLoader as an ordered task instead of running here, so this
			// task finishes without waiting for it. With a collected context nothing is queued.
			AsynLoader.getInstace().submitOrderTask(task);
		}
	}
	
	/** 引发事件：更改数据加载状态*/
	private final void fireLoadStateChangedEvent(final int stateCode){
		// The listener is called directly on the thread running onRun, with no handoff to another
		// thread.
		if(mOnLoadStateChangedListener != null){
			mOnLoadStateChangedListener.onLoadStateChanged(stateCode);
		}
	}

	@Override
	public void onRelease() {
		// Clearing the weak reference and nulling the fields make any later onPrepare on this
		// instance return false.
		if(mRefContext != null){
			mRefContext.clear();
		}
		mLoadingUser = null;
		mLoadingMonitor = null;
	}
	
	/** 加载状态变化事件监听器。 */
	public static interface OnLoadStateChangedListener{
		/**
		 * stateCode is a bit mask of the STATE_CODE_ flags still pending, and 0 when loading is
		 * done.
		 */
		public void onLoadStateChanged(final int stateCode);
	}
}
