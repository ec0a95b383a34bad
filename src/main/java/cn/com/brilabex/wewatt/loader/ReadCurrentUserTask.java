/*
 * Loads the last logged-in user from local storage: the user ID comes from the config file and the
 * other fields from the database row for that ID. The listener is called once with the User, or
 * with null when no ID is stored or no row matches; it is not called if the context has been
 * collected before onRun.
 */
package cn.com.brilabex.wewatt.loader;

import android.content.Context;
import android.database.Cursor;

import cn.com.brilabex.wewatt.components.AsynLoader;
import cn.com.brilabex.wewatt.components.ConfigFileOperator;
import cn.com.brilabex.wewatt.data.DataBaseOperator;
import cn.com.brilabex.wewatt.data.User;

import java.lang.ref.WeakReference;

/**
 * 读取上一次登录的用户的Task</br></br>
 * 
 * 当读取到现存的用户后，外部通过监听OnCurrentUserReadListener来获得读取结果</br></br>
 */
public class ReadCurrentUserTask extends AsynLoader.Task {
	
	public interface OnCurrentUserReadListener {
		void onCurrentUserReaded(User user);
	}
	
	private WeakReference<Context> mRefContext = null;
	private OnCurrentUserReadListener mOnCurrentUserReadListener = null;
	
	public ReadCurrentUserTask(Context context, OnCurrentUserReadListener listener) {
		mRefContext = new WeakReference<Context>(context);
		mOnCurrentUserReadListener = listener;
	}

	@Override
	public boolean onPrepare() {
		if (mRefContext.get() == null || mOnCurrentUserReadListener == null) {
			return false;
		}
		return true;
	}

	@Override
	public void onRun() {
		User user = null;
		
		Context context = mRefContext.get();
		if (context == null) return;

		ConfigFileOperator configFileOper = new ConfigFileOperator(context);
		Integer currentUserID = null;
		currentUserID = configFileOper.getLoginUser();
		
		if (currentUserID != null) {
			DataBaseOperator dbOper = new DataBaseOperator(context);
			Cursor cursor = null;
			
			try {
				cursor = dbOper.getUser(currentUserID);
				// Columns are read by position, so the query behind getUser must return them in
				// the order of the fields assigned below; with several rows the last one wins.
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						int columnNo = 0;
						user = new User();
						user.userID = cursor.getInt(columnNo ++);
						user.cellPhone = cursor.getString(columnNo ++);
						user.password = cursor.getString(columnNo ++);
						user.name = cursor.getString(columnNo ++);
						user.level = cursor.getInt(columnNo ++);
						user.accessKey = cursor.getString(columnNo ++);
					}
				}
				cursor.close();
			} finally{
				// The database operator is closed even when reading the cursor throws.
				dbOper.close();
			}
		}
		
		if (mOnCurrentUserReadListener != null) {
			mOnCurrentUserReadListener.onCurrentUserReaded(user);
		}
	}

	@Override
	public void onRelease() {
		mRefContext.clear();
		mOnCurrentUserReadListener = null;
	}
}
