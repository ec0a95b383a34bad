/*
 * Loads ES data for a user and monitor from the server and, when a usable body arrives, saves it
 * in DataManager. The constructor stores a weak context with the user and monitor, onPrepare
 * checks they are all still available, onRun drives the request loop, and onRelease discards them.
 * Unlike a reply that carries data, an empty body here changes nothing in DataManager.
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
import cn.com.brilabex.wewatt.data.ESData;
import cn.com.brilabex.wewatt.data.Monitor;
import cn.com.brilabex.wewatt.data.User;
import cn.com.brilabex.wewatt.utils.Debugger;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadESDataTask extends AsynLoader.Task {
	private static final String     TAG                 = "LoadESDataTask";

	/**
	 * A weak reference lets the context be collected while this task waits; a collected context
	 * makes onPrepare return false.
	 */
	private WeakReference<Context>  mRefContext         = null;
	private User                    mLoadingUser        = null;
	private Monitor                 mLoadingMonitor     = null;
	private boolean                 mIsRefreshing       = false;

	public LoadESDataTask(Context context, User user, Monitor monitor, boolean isRefresh) {
		mRefContext         = new WeakReference<Context>(context);
		mLoadingUser        = user;
		mLoadingMonitor     = monitor;
		mIsRefreshing       = isRefresh;
	}

	public LoadESDataTask(Context context, User user, Monitor monitor) {
		this(context, user, monitor, false);
	}
	
	@Override
	public boolean onPrepare() {
		// Returns true only with a live context, a user and a monitor; each one is needed by the
		// request or the readiness check.
		if (mRefContext.get() != null && mLoadingUser != null && mLoadingMonitor != null) {
			return true;
		}

		return false;
	}

	@Override
	public void onRun() {
		// Failures of any kind inside getESData are logged and swallowed here rather than
		// propagated.
		try {
			getESData();
		} catch (Exception exp) {
			Debugger.e(TAG, "[LoadESDataTask] getESData task is down!");
			exp.printStackTrace();
		} catch (Error err) {
			Debugger.e(TAG, "[LoadESDataTask] getESData task is down!");
			err.printStackTrace();
			}
		}
	

	private void getESData() {
		// Locals pin the user and monitor for the whole loop, so a concurrent onRelease cannot
		// swap them out between attempts.
		User loadingUser = mLoadingUser;
		Monitor loadingMonitor = mLoadingMonitor;
		int retryIter = 0;
		boolean needRetry = true;

		// With a limit of 2, a 500 then a 200 gives two requests; two 500 replies give two
		// requests and leave the stored ES data untouched.
		while (needRetry && retryIter < Config.Request.REQUEST_RETRY_TIMES) {
			needRetry = false;
			retryIter++;

			String urlPost = URLHelper.getESDataUrlPost();
			String parameters = URLHelper.getESDataParametersPackage(loadingUser.accessKey, loadingUser.userID, loadingMonitor.monitorID);
			HTTPRequest httpRequest = new HTTPRequest();
			final HTTPResponse responseResult = httpRequest.requestURL(urlPost, parameters);
			String response = responseResult.response;
			int responseStatusCode = responseResult.statusCode;

			Debugger.i(TAG, "[getESData] response = " + responseResult);

			// A 403 Forbidden reply is passed to Commander.notifyUserVerifyFailed and ends the
			// loop with no data stored.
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
					// Unparseable JSON aborts the load immediately, with no further attempts.
					return;
				}

				final ESData currentESData = ESData.createCurrentESDataFromJSON(jsonObject);

				// There is no empty-body branch, so a null or empty body on a successful status
				// keeps whatever ES data was stored before.
				DataManager.getInstance().setCurrentESData(currentESData);
			} 
		}
	}

	@Override
	public void onRelease() {
		if (mRefContext != null) {
			// Clearing makes any later onPrepare on this task fail, while the field itself stays
			// non-null.
			mRefContext.clear();
		}

		mLoadingUser = null;
		mLoadingMonitor = null;
	}

}
