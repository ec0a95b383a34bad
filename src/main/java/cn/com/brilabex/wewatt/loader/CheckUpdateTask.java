/*
 * Runs on AsynLoader to check for an app update. onPrepare lets the task run only while the
 * activity is alive and a user was logged in when the task was built. onRun posts the user's
 * access key and id, retries on server errors, and passes a JSON answer to offerUpdate.
 * offerUpdate posts the dialog through the callback handler, and onRelease drops both references
 * afterwards.
 */
package cn.com.brilabex.wewatt.loader;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import cn.com.brilabex.wewatt.Config;
import cn.com.brilabex.wewatt.components.AsynLoader;
import cn.com.brilabex.wewatt.components.HTTPRequest;
import cn.com.brilabex.wewatt.components.HTTPResponse;
import cn.com.brilabex.wewatt.components.URLHelper;
import cn.com.brilabex.wewatt.data.DataManager;
import cn.com.brilabex.wewatt.data.User;
import cn.com.brilabex.wewatt.update.UpdateDialog;
import cn.com.brilabex.wewatt.utils.Debugger;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the service for the newest app version and, when its versionCode is above the installed
 * one, offers it in an UpdateDialog on the activity.
 */
public class CheckUpdateTask extends AsynLoader.Task {
	private static final String     TAG                 = "CheckUpdateTask";

	/**
	 * A weak reference, so a pending check does not keep a closed activity alive.
	 */
	private WeakReference<Activity> mRefActivity        = null;
	/**
	 * Captured when the task is built, so a later change of user is not seen.
	 */
	private User                    mCheckingUser       = null;

	public CheckUpdateTask(Activity activity) {
		mRefActivity        = new WeakReference<Activity>(activity);
		mCheckingUser       = DataManager.getInstance().getCurrentUser();
	}

	@Override
	public boolean onPrepare() {
		return mRefActivity.get() != null && mCheckingUser != null;
	}

	@Override
	public void onRun() {
		// A 403 stops at once. Any status above 300, including the 503 requestURL returns on a
		// failed connection, is retried until REQUEST_RETRY_TIMES attempts are used. A 503
		// followed by a 200 makes two requests, and any status of 300 or below ends the loop after
		// this pass.
		int retryIter = 0;
		boolean needRetry = true;

		while (needRetry && retryIter < Config.Request.REQUEST_RETRY_TIMES) {
			needRetry = false;
			retryIter++;

			String urlPost = URLHelper.getAppUpdateUrlPost();
			String parameters = URLHelper.getAppUpdateParametersPackage(mCheckingUser.accessKey, mCheckingUser.userID);
			HTTPResponse responseResult = new HTTPRequest().requestURL(urlPost, parameters);

			Debugger.i(TAG, "[CheckUpdateTask] response = " + responseResult);

			if (responseResult.statusCode == HttpURLConnection.HTTP_FORBIDDEN) {
				break;
			} else if (responseResult.statusCode > 300) {
				needRetry = true;
				continue;
			}

			// An empty or null body ends the check without an offer, and a JSON error is only
			// printed.
			if (responseResult.response != null && !responseResult.response.isEmpty()) {
				try {
					offerUpdate(new JSONObject(responseResult.response));
				} catch (JSONException exp) {
					exp.printStackTrace();
				}
			}
		}
	}

	private void offerUpdate(JSONObject json) {
		final Activity activity = mRefActivity.get();
		// A missing version code reads as 0 and is never offered. A failed package lookup returns
		// Integer.MAX_VALUE, so no offer is made then either.
		if (activity == null || json.optInt(Config.JSON.KEY_APK_VERSION_CODE) <= getVersionCode(activity)) {
			return;
		}

		final Bundle arguments = new Bundle();
		arguments.putString("updateUrl", json.optString(Config.JSON.KEY_APK_DOWNLOAD_URL));
		arguments.putString("versionName", json.optString(Config.JSON.KEY_APK_VERSION_NAME));
		arguments.putString("appSize", json.optString(Config.JSON.KEY_APK_SIZE));
		arguments.putString("updateMessage", json.optString(Config.JSON.KEY_APK_UPDATE_MESSAGE));

		// The dialog is shown through the callback handler. The isFinishing check skips it if the
		// activity began closing after the response came in.
		getCallbackHandler().post(new Runnable() {
			@Override
			public void run() {
				if (!activity.isFinishing()) {
					UpdateDialog dialog = new UpdateDialog();
					dialog.setArguments(arguments);
					dialog.show(activity.getFragmentManager(), TAG);
				}
			}
		});
	}

	private int getVersionCode(Activity activity) {
		try {
			return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException exp) {
			return Integer.MAX_VALUE;
		}
	}

	@Override
	public void onRelease() {
		// Drops the activity and the user once the task is done with them.
		mRefActivity.clear();
		mCheckingUser = null;
	}
}
