/*
 * Retrieves harmonics data for one user and monitor and places it in DataManager through
 * setCurrentHarmonicsData; the polling task submits one of these each interval. A weak context
 * plus the user and monitor are captured at construction, and onPrepare checks them. onRun wraps a
 * retry loop that stops on success, on a forbidden reply, on bad JSON or when
 * Config.Request.REQUEST_RETRY_TIMES attempts are used. onRelease lets go of the inputs.
 */
package cn.com.brilabex.wewatt.loader;

import android.content.Context;

import cn.com.brilabex.wewatt.Commander;
import cn.com.brilabex.wewatt.Config;
import cn.com.brilabex.wewatt.components.AsynLoader;
import cn.com.brilabex.wewatt.components.HTTPRequest;
import cn.com.brilabex.wewatt.components.HTTPResponse;
import cn.com.brilabex.wewatt.components.URLHelper;
import cn.com.brilabex.wewatt.data.DataManager;
import cn.com.brilabex.wewatt.data.HarmonicsData;
import cn.com.brilabex.wewatt.data.Monitor;
import cn.com.brilabex.wewatt.data.User;
import cn.com.brilabex.wewatt.utils.Debugger;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadHarmonicsDataTask extends AsynLoader.Task {
	private static final String     TAG                 = "LoadHarmonisDataTask";

	/**
	 * Weakly held so the task does not prevent the context from being collected; once it has been,
	 * onPrepare reports the task as not ready.
	 */
	private WeakReference<Context>  mRefContext         = null;
	private User                    mLoadingUser        = null;
	private Monitor                 mLoadingMonitor     = null;
	private boolean                 mIsRefreshing       = false;

	public LoadHarmonicsDataTask(Context context, User user, Monitor monitor, boolean isRefresh) {
		mRefContext         = new WeakReference<Context>(context);
		mLoadingUser        = user;
		mLoadingMonitor     = monitor;
		mIsRefreshing       = isRefresh;
	}

	public LoadHarmonicsDataTask(Context context, User user, Monitor monitor) {
		this(context, user, monitor, false);
	}

	@Override
	public boolean onPrepare() {
		// All of context, user and monitor must be available; released tasks fail this check
		// because clear() empties the reference.
		if (mRefContext.get() != null && mLoadingUser != null && mLoadingMonitor != null) {
			return true;
		}

		return false;
	}

	@Override
	public void onRun() {
		// Both Exception and Error are caught, logged and dropped here, so the completion path
		// after onRun is not cut short by a throw from the load.
		try {
			getHarmonicsData();
		} catch (Exception exp) {
			Debugger.e(TAG, "[LoadHarmonisDataTask] getHarmonicsData task is down!");
			exp.printStackTrace();
		} catch (Error err) {
			Debugger.e(TAG, "[LoadHarmonisDataTask] getHarmonicsData task is down!");
			err.printStackTrace();
			}
		}
	

	private void getHarmonicsData() {
		// The loop reads these locals, not the fields, so onRelease nulling the fields during a
		// request does not affect later attempts.
		User loadingUser = mLoadingUser;
		Monitor loadingMonitor = mLoadingMonitor;
		int retryIter = 0;
		boolean needRetry = true;

		// needRetry starts true to enter the loop and is reset on each pass; only a status above
		// 300 sets it again. Example with a limit of 3: a 502 followed by a 200 makes two requests
		// and stores the second body.
		while (needRetry && retryIter < Config.Request.REQUEST_RETRY_TIMES) {
			needRetry = false;
			retryIter++;

			String urlPost = URLHelper.getHarmonicsDataUrlPost();
			String parameters = URLHelper.getHarmonicsDataParametersPackage(loadingUser.accessKey, loadingUser.userID, loadingMonitor.monitorID);
			HTTPRequest httpRequest = new HTTPRequest();
			final HTTPResponse responseResult = httpRequest.requestURL(urlPost, parameters);
			String response = responseResult.response;
			int responseStatusCode = responseResult.statusCode;

			Debugger.i(TAG, "[getHarmonicsData] response = " + responseResult);

			// A 403 Forbidden reply triggers Commander.notifyUserVerifyFailed and exits the loop,
			// leaving the stored harmonics data unchanged.
			if (responseStatusCode == HttpURLConnection.HTTP_FORBIDDEN) {
				Commander.getInstance().notifyUserVerifyFailed();
				break;
			} else if (responseStatusCode > 300) {
				needRetry = true;
				continue;
			}

			if (response != null && !response.isEmpty() && !response.equals("")) {
				JSONObject jsonObject = null;

				try {
					jsonObject = new JSONObject(response);
				} catch (JSONException exp) {
					exp.printStackTrace();
					// An invalid JSON body ends the load without retrying and without updating
					// DataManager.
					return;
				}

				HarmonicsData currentHarmonicsData = HarmonicsData.createCurrentHarmonicsDataFromJSON(jsonObject);

				DataManager.getInstance().setCurrentHarmonicsData(currentHarmonicsData);
			} else {
				// An empty or null body on a status of 300 or below stores a default
				// HarmonicsData, overwriting the previous value.
				HarmonicsData currentHarmonicsData = new HarmonicsData();

				DataManager.getInstance().setCurrentHarmonicsData(currentHarmonicsData);
			}
		}
	}

	@Override
	public void onRelease() {
		if (mRefContext != null) {
			// The weak reference is emptied but kept, so a later onPrepare on this task returns
			// false instead of throwing.
			mRefContext.clear();
		}

		mLoadingUser = null;
		mLoadingMonitor = null;
	}
}
