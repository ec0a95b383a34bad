/*
 * Fetches notifications newer than a stored time point for one user and stores them locally. onRun
 * takes the time from the config file's last notification record, falls back to the user's first
 * login time, posts it inside a bounded retry loop, and saves any parsed notifications to the
 * database. It then reads the unread counts and advances the stored time point only when the
 * database holds a newer record. Finally it publishes the counts to DataManager with a change
 * notification. onPrepare rejects a collected context or a null user or monitor; the monitor is
 * held but not sent in the request.
 */
package cn.com.brilabex.wewatt.loader;

import android.content.Context;
import android.util.SparseIntArray;

import cn.com.brilabex.wewatt.Config;
import cn.com.brilabex.wewatt.components.AsynLoader;
import cn.com.brilabex.wewatt.components.ConfigFileOperator;
import cn.com.brilabex.wewatt.components.HTTPRequest;
import cn.com.brilabex.wewatt.components.HTTPResponse;
import cn.com.brilabex.wewatt.components.URLHelper;
import cn.com.brilabex.wewatt.data.DataBaseOperator;
import cn.com.brilabex.wewatt.data.DataManager;
import cn.com.brilabex.wewatt.data.Monitor;
import cn.com.brilabex.wewatt.data.Notification;
import cn.com.brilabex.wewatt.data.User;
import cn.com.brilabex.wewatt.utils.Debugger;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 
 * 加载服务器端存在的本地还未包含通知列表的任务。
 */
public class LoadNotificationsTask extends AsynLoader.Task {

	/** 调试用标签 */
	private static final String TAG = "LoadNotificationsTask";
	
	/** 外部的上下文对象。 */
	private WeakReference<Context> mRefContext = null;
	/** 将要获取数据的用户信息。 */
	private User mLoadingUser = null;
	/** 将要获取指定监控数据的逆变器信息。 */
	private Monitor mLoadingMonitor = null;
	
	/**
	 * (non-Javadoc)
	 * @param context 外部的上下文对象。
	 * @param user 将要获取数据的用户信息。
	 * @param monitor 将要获取指定监控数据的逆变器信息。
	 * @see LoadMonitorDataTask#LoadMonitorDataTask(Context, User, Monitor, boolean)
	 */
	public LoadNotificationsTask(Context context, User user, Monitor monitor) {
		mRefContext = new WeakReference<Context>(context);
		mLoadingUser = user;
		mLoadingMonitor = monitor;
	}

	@Override
	public boolean onPrepare() {
		return mRefContext.get() != null && mLoadingUser != null && mLoadingMonitor != null;
	}

	@Override
	public void onRun() {

		Context context  = mRefContext.get();
		User user = mLoadingUser;

		if (context != null) {
			/* 获取用户登陆后第一次更新的服务器端的时间 */
			ConfigFileOperator configOperator = new ConfigFileOperator(context);
			/* the updateTime is INPUT PARAMETER */
			long updateTimePoint = configOperator.getHistoricalNotificationsRecord();// 先去取历史的通知时间
			// A stored time of 0 falls back to the user's first login time as the starting point.
			if (Float.isNaN(updateTimePoint) || updateTimePoint == 0) {// 如果没有历史的通知时间，则取首次登陆时间
				updateTimePoint = configOperator.getUserFirstLoginTime(user);
			}
			/* post data request */
			Debugger.i(TAG, "LoadNotificationsTask updateTimePoint: " + updateTimePoint);

			boolean retry = true;
			int time = 0;
			while (retry && time < Config.Request.REQUEST_RETRY_TIMES) {
				retry = false;
				time++;

				String postURL = URLHelper.getNotificationsByTimeUrlPost();
				String params = URLHelper.getNotificationsByTimeParametersPackage(user.accessKey, user.userID, updateTimePoint);
				HTTPRequest request = new HTTPRequest();
				HTTPResponse responseResult = request.requestURL(postURL, params);
				String response = responseResult.response;
				int responseStatusCode = responseResult.statusCode;
				Debugger.showLongString(TAG, "[loadNotificationsTask] json = " + response);

				// A 403 ends the task silently. Only statuses above 300 set retry again, for up to
				// REQUEST_RETRY_TIMES requests.
				if (responseStatusCode == HttpURLConnection.HTTP_FORBIDDEN) {
					return;
				} else if (responseStatusCode > 300) {
					/* 服务器不能处理请求 */
					retry = true;
					continue;
				}

				// A null or empty body changes nothing, and with retry false the loop then ends.
				if (response != null && !response.isEmpty()) {
					JSONArray json;
					try {
						json = new JSONArray(response);
					} catch (JSONException exp) {// 解析失败
						exp.printStackTrace();
						return;
					}

					List<Notification> notificationList = Notification.createListFromJSON(json);
					if (notificationList != null && notificationList.size() > 0) {
						DataBaseOperator databaseOperator = new DataBaseOperator(context);
						databaseOperator.saveHistoricalNotificationsList(notificationList, user);

						// Unread counts are read after the save, so they include the new
						// notifications.
						SparseIntArray unreadNotificationCount = databaseOperator.getUnreadNotificationsCount(user);

						/* 获取通知的最后记录时间，比已记录的时间新时才保存 */
						long lastRecordTime = databaseOperator.getHistoricalNotificaitonLastRecordTime(user);
						// Example: with a stored point of 1000 and a newest record of 1500, 1500
						// is saved. With a newest record of 900 the stored 1000 is kept, so the
						// point never moves back.
						if (lastRecordTime > updateTimePoint) {
							configOperator.saveHistoricalNotificationsRecord(lastRecordTime);
						}

						databaseOperator.close();
						// DataManager is updated only after the database is closed, and listeners
						// are then told that notifications changed.
						DataManager.getInstance().setUnreadNotificationCount(unreadNotificationCount);
						DataManager.getInstance().notifyNotificationsChanged();
					}
				}
			}
		}
	}

	@Override
	public void onRelease() {
		// Afterwards onPrepare returns false for this instance.
		mRefContext.clear();
		mLoadingUser = null;
		mLoadingMonitor = null;
	}
}
