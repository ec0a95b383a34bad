/*
 * Uploads the push registration ID that UmengRegistrar returns for this device to the server for
 * the current user, repeating until the server answers 200. onPrepare sets mKeepRunning and always
 * allows the run. onRun loops, and leaves at once when the context is gone, no user is logged in,
 * or the token is empty. Each attempt, whether it succeeds or not, is followed by a wait of up to
 * 45 s on mLock.
 */
package cn.com.brilabex.wewatt.loader;

import android.content.Context;

import cn.com.brilabex.wewatt.components.AsynLoader;
import cn.com.brilabex.wewatt.components.HTTPRequest;
import cn.com.brilabex.wewatt.components.HTTPResponse;
import cn.com.brilabex.wewatt.components.URLHelper;
import cn.com.brilabex.wewatt.data.DataManager;
import cn.com.brilabex.wewatt.data.User;
import cn.com.brilabex.wewatt.utils.Debugger;

import com.umeng.message.UmengRegistrar;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

/**
 * It is used by AsynLoader to upload device token.
 */
public class UploadDeviceTokenTask extends AsynLoader.Task {
	
	private static final String TAG = "UploadDeviceTokenTask";

	/**
	 * Referenced Android Context
	 */
	private WeakReference<Context> mRefContext = null;
	
	/**
	 * Thread is running flag
	 */
	private boolean mKeepRunning = false;
	
	/**
	 * Lock
	 */
	private Object mLock = new Object();

	public UploadDeviceTokenTask(Context context){
		mRefContext = new WeakReference<Context>(context);
	}

	@Override
	public boolean onPrepare() {
		mKeepRunning = true;
		return true; //返回true，表示可以执行，返回false，表示不能执行
	}

	@Override
	public void onRun() {
		try{
			while( mKeepRunning ){
				Context context = mRefContext.get();
				if (context != null){
					// The user is read from DataManager on every pass, so a logout between
					// attempts ends the loop.
					User currentUser = DataManager.getInstance().getCurrentUser();
					if (currentUser != null)
		        	{
						String deviceToken = UmengRegistrar.getRegistrationId(context);
						
						Debugger.i( TAG, "[UploadDeviceTokenTask] deviceToken = " + deviceToken);
						
						if (!deviceToken.isEmpty() && (deviceToken != "")){
							String url = URLHelper.getUploadDeviceTokenUrlPost();
							String strContentParameters = URLHelper.getUploadDeviceTokenParametersPackage(currentUser.accessKey,
									currentUser.userID, deviceToken);
							HTTPRequest httpRequest = new HTTPRequest();
							HTTPResponse responseResult = httpRequest.requestURL(url, strContentParameters);
							String response = responseResult.response;
							int responseStatusCode = responseResult.statusCode;
							
							Debugger.i(TAG, "[UploadDeviceTokenTask] response = " + responseResult);
							
							// A 200 only clears mKeepRunning; the task still waits below before
							// the while condition ends the loop.
							if (responseStatusCode == HttpURLConnection.HTTP_OK){
								mKeepRunning = false;
							}
							
							synchronized (mLock) {
								// 45 * 1000 ms gives 45 s between attempts; an
								// InterruptedException during this wait ends onRun quietly through
								// the outer catch.
								mLock.wait(45 * 1000);   //wait for time outing.
							}
						}else{
							break; //Break while loop
						}
		        	}else {
		        		break; //Break while loop
		        	}
				}else{
					break; //Break while loop
				}
			}
		} catch (InterruptedException ex) {
			//Don't print error.
		}
	}

	@Override
	public void onRelease() {
		mRefContext.clear();
		mRefContext = null;
	}
}
