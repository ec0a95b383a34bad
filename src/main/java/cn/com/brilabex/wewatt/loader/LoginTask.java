/*
 * Logs a user in over HTTP and, on success, publishes the returned user and monitors to
 * DataManager. The loader calls onPrepare to check the input, then onRun, which chains requestURL
 * (build and send the POST, classify the status), decodeJSON (fill mUserList and
 * mCurrentUserMonitorList) and a final listener callback. mLoginSession is shared state:
 * requestURL and the error branches write its state and message, and each callback hands that same
 * object to the listener. Each handled failure path reports through onFailed once and ends the
 * run; onRelease afterwards drops the lists and listener.
 */
package cn.com.brilabex.wewatt.loader;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import cn.com.brilabex.wewatt.components.AsynLoader;
import cn.com.brilabex.wewatt.components.EncryptHelper;
import cn.com.brilabex.wewatt.components.HTTPRequest;
import cn.com.brilabex.wewatt.components.HTTPResponse;
import cn.com.brilabex.wewatt.components.URLHelper;
import cn.com.brilabex.wewatt.data.DataManager;
import cn.com.brilabex.wewatt.data.LoginSession;
import cn.com.brilabex.wewatt.data.Monitor;
import cn.com.brilabex.wewatt.data.User;
import cn.com.brilabex.wewatt.utils.Debugger;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginTask extends AsynLoader.Task {
	
	private static final String TAG = "LoginTask";
	
	/**
	 * Held weakly; if the context has been collected, the app version sent to the server becomes
	 * "unknown".
	 */
	private WeakReference<Context> mRefContext = null;
	
	private String mLocationCode = null;
	private String mCellPhone = null;
	private String mPassword = null;
	/**
	 * Takes priority over mPassword when non-empty: it is sent as-is, whereas mPassword is first
	 * run through EncryptHelper.
	 */
	private String mMD5Password = null;
	
	private int mResponseStatusCode = -1;
	private String mResponseJson = null;
	
	/**
	 * Written by requestURL and the failure handlers and passed to whichever listener method
	 * fires.
	 */
	private LoginSession mLoginSession = new LoginSession();
	
	private List<User> mUserList = new LinkedList<User>();
	private List<Monitor> mCurrentUserMonitorList = new LinkedList<Monitor>();
	
	private OnLoginedListener mOnLoginedCallback = null;
	
	public LoginTask(Context context, String locationCode, String cellphone, String password, String MD5Password, OnLoginedListener callback) {
		mRefContext = new WeakReference<Context>(context);
		mLocationCode = locationCode;
		mCellPhone = cellphone;
		mPassword = password;
		mMD5Password = MD5Password;
		mOnLoginedCallback = callback;
	}
	
	@Override
	public boolean onPrepare() {
		// Because && binds tighter than ||, the password test means both passwords are null or
		// empty: e.g. mPassword "" with mMD5Password "abc" passes, while both empty fails.
		// mLocationCode only has to be non-null.
		if (mOnLoginedCallback == null || mLocationCode == null || mCellPhone == null || mCellPhone.isEmpty() || (mPassword == null || mPassword.isEmpty()) && (mMD5Password == null || mMD5Password.isEmpty())) {
			return false;
		}
		return true;
	}
	
	@Override
	public void onRun() {
		// requestURL has already reported its own failure, so onRun just stops here.
		if (!requestURL()) return;
		
		if (!decodeJSON()) {
			onFailed();
			return;
		}
		
		if (mLoginSession.loginState == LoginSession.LoginState.Successed) {
			//save user data and current user monitors into global data
			if (!mUserList.isEmpty()) {
				DataManager dataManager = DataManager.getInstance();
				// The first parsed user becomes the current user and the first monitor, if any,
				// the current monitor; with no monitors the current monitor is left as it was.
				dataManager.setCurrentUser(mUserList.get(0));
				dataManager.setCurrentUserMonitorList(mCurrentUserMonitorList);
				
				if (mCurrentUserMonitorList != null && mCurrentUserMonitorList.size() > 0) {
					dataManager.setCurrentMonitor(mCurrentUserMonitorList.get(0));
				}
			}
			// onSuccessed checks loginState again before choosing the listener method.
			onSuccessed();
		} else {
			onFailed();
		}
	}
	
	private boolean requestURL()
	{
		HTTPRequest httpRequest = new HTTPRequest();
		HashMap<String, String> httpParams = null;
		try {
			// Overwrites mPassword with the value actually sent, so from here on it holds the
			// encoded form.
			if (mMD5Password != null && !mMD5Password.isEmpty()) {
				mPassword = mMD5Password;
			} else {
				mPassword = EncryptHelper.encryptLoginPassword(mPassword);
			}
			
			String systemName = "Android";
			String systemVerion = Build.VERSION.RELEASE;
			String deviceModel = Build.MODEL;
			String deviceToken = "Android";
			String appVersion = getVersionName();
			
			String url = URLHelper.getLoginUrlPost();
			String postParameters = URLHelper.getLoginPostParametersPackage(mCellPhone,
																			mPassword, 
																			systemName, 
																			systemVerion, 
																			deviceModel,
																			deviceToken,
																			appVersion);
			
			// Passes the byte length of the body in the platform default charset, which differs
			// from its character count when the phone or password has non-ASCII characters.
			httpParams = httpRequest.generatePostHTTPParams(postParameters.getBytes().length);
			HTTPResponse response = httpRequest.request(url, httpParams, postParameters, HTTPRequest.RequestMethod.POST);

			mResponseJson = response.response;
			mResponseStatusCode = response.statusCode;

            Debugger.i(TAG, "[LoginTask] response = " + response);
			
			// 403 is tested before the general >= 300 check, so 403 gives
			// Failed_ErrorPasswordOrCellphone while e.g. 404 or 500 gives Failed_NetworkDown.
			if (mResponseStatusCode == HttpURLConnection.HTTP_FORBIDDEN) {
				mLoginSession.loginState = LoginSession.LoginState.Failed_ErrorPasswordOrCellphone;
				mLoginSession.loginFailedMessage = "ErrorPasswordOrCellphone";
				
				onFailed();
				
				return false;
			} 
			else if (mResponseStatusCode >= 300) {
				mLoginSession.loginState = LoginSession.LoginState.Failed_NetworkDown;
				mLoginSession.loginFailedMessage = "SocketTimeoutException";
				
				onFailed();
				
				return false;
			}
			
			// A status below 300 with a missing or empty body is still classed as a network
			// failure.
			if (mResponseJson == null || mResponseJson.isEmpty()) {
				mLoginSession.loginState = LoginSession.LoginState.Failed_NetworkDown;
				mLoginSession.loginFailedMessage = "SocketTimeoutException";
				
				onFailed();
				
				return false;
			}
			
			// Set before the body is parsed; a later parse failure is reported through onFailed
			// without changing this state.
			mLoginSession.loginState = LoginSession.LoginState.Successed;
			
		} catch (MalformedURLException e) {
			mLoginSession.loginState = LoginSession.LoginState.Failed_NetworkDown;
			mLoginSession.loginFailedMessage = "MalformedURLException";
			e.printStackTrace();
			
			onFailed();
			
			return false;
		} catch (ProtocolException e) {
			mLoginSession.loginState = LoginSession.LoginState.Failed_NetworkDown;
			mLoginSession.loginFailedMessage = "ProtocolException";
			e.printStackTrace();
			
			onFailed();
			
			return false;
		} catch (SecurityException e) {
			mLoginSession.loginState = LoginSession.LoginState.Failed_NetworkDown;
			mLoginSession.loginFailedMessage = "SecurityException";
			e.printStackTrace();
			
			onFailed();
			
			return false;
		} catch (IllegalArgumentException e) {
			mLoginSession.loginState = LoginSession.LoginState.Failed_NetworkDown;
			mLoginSession.loginFailedMessage = "IllegalArgumentException";
			e.printStackTrace();
			
			onFailed();
			
			return false;
		} catch (IllegalStateException e) {
			mLoginSession.loginState = LoginSession.LoginState.Failed_NetworkDown;
			mLoginSession.loginFailedMessage = "IllegalStateException";
			e.printStackTrace();
			
			onFailed();
			
			return false;
		} catch (IOException e) {
			mLoginSession.loginState = LoginSession.LoginState.Failed_NetworkDown;
			mLoginSession.loginFailedMessage = "IOException";
			e.printStackTrace();
			
			onFailed();
			
			return false;
		}
		
		// Reached only on success; every failure branch returns before this.
		httpParams.clear();
		
		return true;
	}
	
	/**
	 * Returns false only when the body is not a JSON object; missing fields take opt* defaults (0
	 * for ints, empty string for strings), so a body of {} yields a user with userID 0 and no
	 * monitors.
	 */
	private boolean decodeJSON() {
		JSONObject loginJsonObj = null;
		try {
			loginJsonObj = new JSONObject(mResponseJson);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		
		User user = new User();
		user.userID = loginJsonObj.optInt("userID");
		user.cellPhone = loginJsonObj.optString("phone");
		user.password = loginJsonObj.optString("password");
		user.name = loginJsonObj.optString("name");
		user.level = loginJsonObj.optInt("level");
		user.accessKey = loginJsonObj.optString("accessKey");
		
		mUserList.add(user);
		
		// A missing or non-array "monitors" key leaves the monitor list empty; null or non-object
		// entries inside it are skipped.
		JSONArray monitorListNode = loginJsonObj.optJSONArray("monitors");
		if (monitorListNode != null) {
			int nodeSize = monitorListNode.length();
			for (int i = 0; i < nodeSize; i ++) {
				JSONObject monitorNode = monitorListNode.optJSONObject(i);
				if (monitorNode != null) {
					Monitor monitor = new Monitor();
					monitor.monitorID = monitorNode.optString("monitorID");
					monitor.monitorName = monitorNode.optString("monitorName");
					monitor.monitorNameAbbreviation = monitorNode.optString("monitorNameAbbreviation");
					monitor.billingType = monitorNode.optString("billingType");
					monitor.isEnvironmentMonitored = monitorNode.optInt("isEnvironmentMonitored");
					monitor.isChillerControlled = monitorNode.optInt("isChillerControlled");
					monitor.hasES = monitorNode.optInt("hasES");
					monitor.hasCompressor = monitorNode.optInt("hasCompressor");
					monitor.hasHarmonics = monitorNode.optInt("hasHarmonics");
					
					mCurrentUserMonitorList.add(monitor);
				}
			}
			
			if (mUserList.size() > 0) {
				user = mUserList.get(0);
				// The user's monitorList points to the same list object that onRun later passes to
				// DataManager.
				user.monitorList = mCurrentUserMonitorList;
			}
		}
		
		return true;
	}
	
	/**
	 * Falls back to "unknown" when the context is gone or the package lookup throws.
	 */
	private String getVersionName() {
		Context context = mRefContext.get();
		if (context == null) return "unknown";
		
		String versionName = "unknown";
		PackageManager packageManager = null;
		PackageInfo packageInfo = null;
		try {
			packageManager = context.getPackageManager();
			packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
		} catch (Exception e) {
			return versionName;
		}
		
		versionName = packageInfo.versionName;
		return versionName;
	}
	
	private void onSuccessed() {
		if (mOnLoginedCallback != null) {
			if (mLoginSession.loginState == LoginSession.LoginState.Successed) {
				mOnLoginedCallback.onLoginSuccessed(mLoginSession);
			} else {
				mOnLoginedCallback.onLoginFailed(mLoginSession);
			}
		}
	}
	
	private void onFailed() {
		if (mOnLoginedCallback != null) {
			mOnLoginedCallback.onLoginFailed(mLoginSession);
		}
	}

	@Override
	public void onRelease() {
		// After release the lists and listener are null, so onRun must not be called again.
		mUserList = null;
		mCurrentUserMonitorList = null;
		mOnLoginedCallback = null;
	}
}
