/*
 * Posts a switch on/off request for a list of chillers of one monitor to the server and reports
 * the outcome through a listener. The constructor takes all inputs. onPrepare checks that the
 * context is alive and that the user and monitor are set. onRun sends the request and turns any
 * thrown Exception or Error into a failure callback, and onRelease drops the references. A 403
 * reply goes to the Commander as failed user verification instead of to the listener.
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

public class SetChillerOnOffTask extends AsynLoader.Task {
	
	private static final String TAG = "SetChillerOnOffTask";
	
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
	 * Chiller index
	 */
	private List<String> mChillerIndexs = null;
	/**
	 * Chiller on/off settings
	 */
	private List<String> mOnOffSettings = null;
	
	/**
	 * Is loader running
	 */
	private boolean mIsRunning =false;
	
	/**
	 * Set chiller on/off callback
	 */
	private OnSetChillerOnOffListener mOnSetChillerOnOffListener = null;
	
	/**
	 * The listener may be null; every callback site checks for it, so a null listener only means
	 * the result is not reported.
	 */
	public SetChillerOnOffTask(Context context, User user, Monitor monitor, 
									    List<String> chillerIndexs, List<String> onOffSettings,
									    OnSetChillerOnOffListener onSetChillerOnOffCallback){
		mRefContext = new WeakReference<Context>(context);
		mUser = user;
		mMonitor = monitor;
		mOnOffSettings = onOffSettings;
		mChillerIndexs =  chillerIndexs;
		mOnSetChillerOnOffListener = onSetChillerOnOffCallback;
	}
	
	@Override
	public boolean onPrepare() {
		// Only the context, user and monitor are checked; the two chiller lists go to URLHelper as
		// given.
		return mRefContext.get() != null && mUser != null && mMonitor != null; //返回true，表示可以执行，返回false，表示不能执行
	}	
	
	@Override
	public void onRun() {
		// Catching Error as well as Exception means even an Error raised during the request
		// reaches the listener as onSetChillerOnOffFailed instead of leaving the task.
		try
		{
			setChillerOnOff();
		} catch (Exception exp)
		{
			Debugger.e(TAG, "[SetChillerOnOffTask] setChillerOnOffTask task is down!");
			exp.printStackTrace();
			if (mOnSetChillerOnOffListener != null)
			{
				mOnSetChillerOnOffListener.onSetChillerOnOffFailed();
			}
		} catch (Error err)
		{
			Debugger.e(TAG, "[SetChillerOnOffTask] setChillerOnOffTask task is down!");
			err.printStackTrace();
			if (mOnSetChillerOnOffListener != null)
			{
				mOnSetChillerOnOffListener.onSetChillerOnOffFailed();
			}
		}
	}
	
	/**
	 * Set chiller on/off.
	 */
	private void setChillerOnOff()
	{
		int setChillerOnOffRetryTime = 0;
		boolean needRetry = true;
		// The loop continues only while needRetry is set and fewer than
		// Config.Request.REQUEST_RETRY_TIMES attempts have started; the counter is raised before
		// the request, so it counts attempts made.
		while (needRetry && setChillerOnOffRetryTime < Config.Request.REQUEST_RETRY_TIMES)
		{
			needRetry = false;
			setChillerOnOffRetryTime += 1;
			
			String url = URLHelper.getSetChillerOnOffUrlPost();
			// The POST body joins three fragments in this order: the on/off settings, then the
			// chiller indexes, then the package holding the access key, user ID and monitor ID.
			String strContentParameters = URLHelper.getSetChillerOnOffListParameters(mOnOffSettings);
			strContentParameters += URLHelper.getSetChillerIndexListParameters(mChillerIndexs);
			strContentParameters += URLHelper.getChillerDataParametersPackage(mUser.accessKey,
																									mUser.userID, 
																									mMonitor.monitorID);
			HTTPRequest httpRequest = new HTTPRequest();
			HTTPResponse responseResult = httpRequest.requestURL(url, strContentParameters);
			String response = responseResult.response;
			int responseStatusCode = responseResult.statusCode;
			
			Debugger.i(TAG, "[getChillerData] response = " + responseResult);
			
			// A 403 reply is handled as failed user verification: the Commander is notified, the
			// listener gets no callback, and the loop is left at once.
			if (responseStatusCode == HttpURLConnection.HTTP_FORBIDDEN){
				Commander.getInstance().notifyUserVerifyFailed();
				break;
			}else if (responseStatusCode == HttpURLConnection.HTTP_OK){
				if (mOnSetChillerOnOffListener != null){
					mOnSetChillerOnOffListener.onSetChillerOnOffSuccessed();
				}
			}else if (responseStatusCode == 424){
				if (mOnSetChillerOnOffListener != null){
					mOnSetChillerOnOffListener.onSetChillerOnOffFailed();
				}
			}else{
				//Unknow error.
				if (mOnSetChillerOnOffListener != null){
					mOnSetChillerOnOffListener.onSetChillerOnOffFailed();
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
		mOnOffSettings = null;
	}
}
