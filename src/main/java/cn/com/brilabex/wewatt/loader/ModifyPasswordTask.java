/*
 * Changes the user's password on the server and mirrors the change into the local user record.
 * onRun encrypts both passwords with the same helper used at login, posts them with the user's ID,
 * then maps the status to a ModifyPasswordResult for the optional listener; only a 200 response
 * touches the database.
 */
package cn.com.brilabex.wewatt.loader;

import android.content.Context;

import cn.com.brilabex.wewatt.components.AsynLoader;
import cn.com.brilabex.wewatt.components.EncryptHelper;
import cn.com.brilabex.wewatt.components.HTTPRequest;
import cn.com.brilabex.wewatt.components.HTTPResponse;
import cn.com.brilabex.wewatt.components.URLHelper;
import cn.com.brilabex.wewatt.data.DataBaseOperator;
import cn.com.brilabex.wewatt.data.User;
import cn.com.brilabex.wewatt.utils.Debugger;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

/**
 * 修改密码功能的异步Task</br></br>
 * 
 * 通过此Task，实现对数据库的更新(SQLite)</br>
 * 当设置结果后，外部通过监听OnModifyPasswordResultListener来获得结果</br></br>
 * 
 * 要求：</br>
 * 1. User实例不能为空</br>
 * 2. 新旧密码不能为空</br></br>
 * 
 */
public class ModifyPasswordTask extends AsynLoader.Task {
	private static final String TAG = "ModifyPasswordTask";
	
	private WeakReference<Context> mRefContext = null;
	private User mUser = null;
	private String mOldPassword = null;
	private String mNewPassword = null;
	/**
	 * Optional; when unset, onRun still runs and updates the database but reports nothing.
	 */
	private OnModifyPasswordResultListener mOnModifyPasswordResultListener = null;
	
	/**
	 * FailedBecauseNotVerify stands for HTTP 403; FailedBecauseNetworkDown covers every other
	 * non-200 status.
	 */
	public enum ModifyPasswordResult {
		Success,
		FailedBecauseNotVerify,
		FailedBecauseNetworkDown,
	}
	
	public interface OnModifyPasswordResultListener {
		void onModifyPasswordResult(ModifyPasswordResult result);
	}
	
	public ModifyPasswordTask(Context context, User user, String oldPassoword, String newPassword) {
		mRefContext = new WeakReference<Context>(context);
		mUser = user;
		mOldPassword = oldPassoword;
		mNewPassword = newPassword;
	}
	
	/**
	 * Takes effect only if set before onRun reaches its result branch.
	 */
	public final void setOnModifyPasswordResultListener(OnModifyPasswordResultListener listener) {
		mOnModifyPasswordResultListener = listener;
	}

	@Override
	public boolean onPrepare() {
		if (mRefContext.get() != null && mUser != null && mOldPassword != null && mNewPassword != null) {
			return true;
		}
		return false;
	}

	@Override
	public void onRun() {
		Context context = mRefContext.get();
		
		// Both values are encrypted before sending; the local record later stores the encrypted
		// new password, not the plain one.
		String oldPassword = EncryptHelper.encryptLoginPassword(mOldPassword);
		String newPassword = EncryptHelper.encryptLoginPassword(mNewPassword);
		
		String url = URLHelper.getChangedPasswordUrlPost();
		String params = URLHelper.getChangedPasswordParametersPackage(mUser.userID, oldPassword, newPassword);
		
		HTTPRequest httpRequest = new HTTPRequest();
		HTTPResponse responseResult = httpRequest.requestURL(url, params);
		
		String response = responseResult.response;
		int responseStatusCode = responseResult.statusCode;
		
		Debugger.i(TAG, "[ModifyPasswordTask] response = " + responseResult);
		
		// Only the status code decides the result; the body is logged but not parsed.
		if (responseStatusCode == HttpURLConnection.HTTP_FORBIDDEN) {
			if (mOnModifyPasswordResultListener != null) {
				mOnModifyPasswordResultListener.onModifyPasswordResult(ModifyPasswordResult.FailedBecauseNotVerify);
			}
		} else if (responseStatusCode == HttpURLConnection.HTTP_OK) {
		
			// Only exactly 200 counts as success: e.g. 201 or 204 falls into the network-down
			// branch below.
			DataBaseOperator dbOper = new DataBaseOperator(context);
			dbOper.updateUser(mUser, "Password", newPassword);
			dbOper.close();
			
			if (mOnModifyPasswordResultListener != null) {
				mOnModifyPasswordResultListener.onModifyPasswordResult(ModifyPasswordResult.Success);
			}
		} else {
			if (mOnModifyPasswordResultListener != null) {
				mOnModifyPasswordResultListener.onModifyPasswordResult(ModifyPasswordResult.FailedBecauseNetworkDown);
			}
		}
	}

	@Override
	public void onRelease() {
		// Clears the context and user; the listener and both passwords stay set.
		if (mRefContext != null) {
			mRefContext.clear();
		}
		mUser = null;
	}
}
