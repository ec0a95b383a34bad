/*
 * Posts new temperature settings for a list of chillers of one monitor to the server and reports
 * success or failure through a listener. The constructor takes all inputs. onPrepare lets the task
 * run only while the context is alive and the user and monitor are set. onRun sends the request
 * and maps any thrown Exception or Error to a failure callback, and onRelease clears the
 * references. A 403 reply is passed to the Commander as failed user verification and is not
 * reported to the listener.
 */
package cn.com.brilabex.wewatt.loader;

import android.content.Context;

import cn.com.brilabex.wewatt.Commander;
import cn.com.brilabex.wewatt.Config;
import cn.com.brilabex.wewatt.components.AsynLoader;
import cn.com.brilabex.wewatt.components.HTTPRequest;
import cn.com.brilabex.wewatt.components.HTTPResponse;
import cn.com.brilabex.wewatt.components.URLHelper;
import cn.com.brilabex.wewatt.data.Monitor;
import cn.com.brilabex.wewatt.data.User;
import cn.com.brilabex.wewatt.utils.Debugger;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.List;

public class SetChillerTempTask extends AsynLoader.Task {
	
	private static final String TAG = "SetChillerTempTask";
	
	/**
	 * Referenced Android Context
	 */
	private WeakReference<Context> mRefContext = null;
	
	/**
	 * A logined user
	 */
	private User mUser = null;
	
	/**
	 * A monitor
	 */
	private Monitor mMonitor = null;
	
	/**
	 * Chillers index
	 */
	private List<String> mChillerIndexs = null;
	/**
	 * Chillers temperature settings
	 */
	private List<String> mTempSettings = null;
	
	/**
	 * Is loader running
	 */
	private boolean mIsRunning =false;
	
	/**
	 * Set chiller temperature callback
	 */
	private OnSetChillerTempListener mOnSetChillerTempListener = null;
	
	/**
	 * A null listener is allowed: every callback is guarded, so the outcome is then silently
	 * dropped.
	 */
	public SetChillerTempTask(Context context, User user, Monitor monitor, 
									   List<String> chillerIndexs, List<String> tempSettings,
									   OnSetChillerTempListener onSetChillerTempCallback){
		mRefContext = new WeakReference<Context>(context);
		mUser = user;
		mMonitor = monitor;
		mTempSettings = tempSettings;
		mChillerIndexs =  chillerIndexs;
		mOnSetChillerTempListener = onSetChillerTempCallback;
	}
	
	@Override
	public boolean onPrepare() {
		// The chiller index and temperature lists are not checked here; only the context, user and
		// monitor must be present.
		return mRefContext.get() != null && mUser != null && mMonitor != null; //返回true，表示可以执行，返回false，表示不能执行
	}	
	
	@Override
	public void onRun() {
		// Error is caught next to Exception so that any failure while building or sending the
		// request still reaches the listener as onSetChillerTempFailed.
		try
		{
			setChillerTemp();
		} catch (Exception exp)
		{
			Debugger.e(TAG, "[SetChillerTempTask] setChillerTempTask task is down!");
			exp.printStackTrace();
			if (mOnSetChillerTempListener != null)
			{
				mOnSetChillerTempListener.onSetChillerTempFailed();
			}
		} catch (Error err)
		{
			Debugger.e(TAG, "[SetChillerTempTask] setChillerTempTask task is down!");
			err.printStackTrace();
			if (mOnSetChillerTempListener != null)
			{
				mOnSetChillerTempListener.onSetChillerTempFailed();
			}
		}
	}
	
	/**
	 * Set chiller temperature.
	 */
	private void setChillerTemp()
	{
		int setChillerTempRetryTime = 0;
		boolean needRetry = true;
		// Attempts stop once Config.Request.REQUEST_RETRY_TIMES have started or needRetry stays
		// cleared; the counter is raised before each request.
		while (needRetry && setChillerTempRetryTime < Config.Request.REQUEST_RETRY_TIMES)
		{
			needRetry = false;
			setChillerTempRetryTime += 1;
			
			String url = URLHelper.getSetChillerTempUrlPost();
			// The body is built by concatenation in a fixed order: temperature settings, chiller
			// indexes, then the access key, user ID and monitor ID package.
			String strContentParameters = URLHelper.getSetChillerTempListParameters(mTempSettings);
			strContentParameters += URLHelper.getSetChillerIndexListParameters(mChillerIndexs);
			strContentParameters += URLHelper.getChillerDataParametersPackage(mUser.accessKey,
																									mUser.userID, 
																									mMonitor.monitorID);
			HTTPRequest httpRequest = new HTTPRequest();
			HTTPResponse responseResult = httpRequest.requestURL(url, strContentParameters);
			String response = responseResult.response;
			int responseStatusCode = responseResult.statusCode;
			
			Debugger.i(TAG, "[getChillerData] response = " + responseResult);
			
			// On 403 the Commander is told user verification failed, the listener is not called,
			// and the loop ends immediately.
			if (responseStatusCode == HttpURLConnection.HTTP_FORBIDDEN){
				Commander.getInstance().notifyUserVerifyFailed();
				break;
			}else if (responseStatusCode == HttpURLConnection.HTTP_OK){
				if (mOnSetChillerTempListener != null){
					mOnSetChillerTempListener.onSetChillerTempSuccessed();
				}
			}else if (responseStatusCode == 424){
				if (mOnSetChillerTempListener != null){
					mOnSetChillerTempListener.onSetChillerTempFailed();
				}
			}else{
				//Unknow error.
				if (mOnSetChillerTempListener != null){
					mOnSetChillerTempListener.onSetChillerTempFailed();
				}
			}
		}
	}

	@Override
	public void onRelease() {
		if (mRefContext != null) {
			mRefContext.clear();
		}
		mUser = null;
		mMonitor = null;
		mTempSettings = null;
	}
}
