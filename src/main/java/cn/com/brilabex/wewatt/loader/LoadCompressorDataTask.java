/*
 * Requests the current compressor data for a given user and monitor and publishes it through
 * DataManager.setCurrentCompressorData. A weak context and the user and monitor are set in the
 * constructor and checked by onPrepare. onRun runs a bounded retry loop, and onRelease releases
 * those references. Each attempt's response is logged before its status is examined.
 */
package cn.com.brilabex.wewatt.loader;

import android.content.Context;

import cn.com.brilabex.wewatt.Commander;
import cn.com.brilabex.wewatt.Config;
import cn.com.brilabex.wewatt.components.AsynLoader;
import cn.com.brilabex.wewatt.components.HTTPRequest;
import cn.com.brilabex.wewatt.components.HTTPResponse;
import cn.com.brilabex.wewatt.components.URLHelper;
import cn.com.brilabex.wewatt.data.CompressorData;
import cn.com.brilabex.wewatt.data.DataManager;
import cn.com.brilabex.wewatt.data.Monitor;
import cn.com.brilabex.wewatt.data.User;
import cn.com.brilabex.wewatt.utils.Debugger;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadCompressorDataTask extends AsynLoader.Task{
	private static final String     TAG                 = "LoadCompressorDataTask";

	/**
	 * Held weakly so the queued task does not pin the context in memory; onPrepare rejects the
	 * task once it is gone.
	 */
	private WeakReference<Context>  mRefContext         = null;
	private User                    mLoadingUser        = null;
	private Monitor                 mLoadingMonitor     = null;
	private boolean                 mIsRefreshing       = false;

	public LoadCompressorDataTask(Context context, User user, Monitor monitor, boolean isRefresh) {
		mRefContext         = new WeakReference<Context>(context);
		mLoadingUser        = user;
		mLoadingMonitor     = monitor;
		mIsRefreshing       = isRefresh;
	}

	public LoadCompressorDataTask(Context context, User user, Monitor monitor) {
		this(context, user, monitor, false);
	}

	@Override
	public boolean onPrepare() {
		// All three inputs must be present; a released task fails here because its weak reference
		// has been cleared.
		if (mRefContext.get() != null && mLoadingUser != null && mLoadingMonitor != null) {
			return true;
		}

		return false;
	}

	@Override
	public void onRun() {
		// Exceptions and Errors alike stop at this point with a log line, and none reaches the
		// caller of onRun.
		try {
			getCompressorData();
		} catch (Exception exp) {
			Debugger.e(TAG, "[LoadCompressorDataTask] getCompressorData task is down!");
			exp.printStackTrace();
		} catch (Error err) {
			Debugger.e(TAG, "[LoadCompressorDataTask] getCompressorData task is down!");
			err.printStackTrace();
		}
	}

	private void getCompressorData() {
		// Copying the fields to locals means every attempt uses the same user and monitor, even if
		// onRelease nulls the fields mid-loop.
		User loadingUser = mLoadingUser;
		Monitor loadingMonitor = mLoadingMonitor;
		int retryIter = 0;
		boolean needRetry = true;

		// needRetry is cleared at the top of each pass, so only the error-status branch keeps the
		// loop going; retryIter counts attempts, not retries.
		while (needRetry && retryIter < Config.Request.REQUEST_RETRY_TIMES) {
			needRetry = false;
			retryIter++;

			String urlPost = URLHelper.getCompressorDataUrlPost();
			String parameters = URLHelper.getCompressorDataParametersPackage(loadingUser.accessKey, loadingUser.userID, loadingMonitor.monitorID);
			HTTPRequest httpRequest = new HTTPRequest();
			final HTTPResponse responseResult = httpRequest.requestURL(urlPost, parameters);
			String response = responseResult.response;
			int responseStatusCode = responseResult.statusCode;

			Debugger.i(TAG, "[getCompressorData] response = " + responseResult);

			// On 403 Forbidden the failure is reported through Commander and no further attempts
			// are made; the stored compressor data stays as it was.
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
					// A body that is not valid JSON ends the load without retrying and without
					// changing DataManager.
					return;
				}

				CompressorData currentCompressorData = CompressorData.createCurrentCompressorDataFromJSON(jsonObject);

				DataManager.getInstance().setCurrentCompressorData(currentCompressorData);
			} else {
				// An empty body on an accepted status is stored as a fresh default CompressorData,
				// which overwrites any earlier value.
				CompressorData currentCompressorData = new CompressorData();

				DataManager.getInstance().setCurrentCompressorData(currentCompressorData);
			}
		}
	}

	@Override
	public void onRelease() {
		// onPrepare would now return false, since the weak reference yields null after clear().
		if (mRefContext != null) {
			mRefContext.clear();
		}

		mLoadingUser = null;
		mLoadingMonitor = null;
	}
}
