/*
 * Stores the logged-in user in two places as a background AsynLoader task: first through the
 * database operator, then through the config file operator. onPrepare lets it run only while the
 * context is still reachable and the user has a cell phone and password set. onRun does both
 * saves, and onRelease drops the held references.
 */
package cn.com.brilabex.wewatt.loader;

import android.content.Context;

import cn.com.brilabex.wewatt.components.AsynLoader;
import cn.com.brilabex.wewatt.components.ConfigFileOperator;
import cn.com.brilabex.wewatt.data.DataBaseOperator;
import cn.com.brilabex.wewatt.data.User;

import java.lang.ref.WeakReference;

public class SaveLoginedUserTask extends AsynLoader.Task {
	
	/**
	 * Referenced Android Context
	 */
	private WeakReference<Context> mRefContext = null;
	
	/**
	 * A logined user
	 */
	private User mCurrentUser = null;
	
	public SaveLoginedUserTask(Context context, User currentUser){
		mRefContext = new WeakReference<Context>(context);
		mCurrentUser = currentUser;
	}
	
	@Override
	public boolean onPrepare() {
		return mCurrentUser != null &&
				mCurrentUser.cellPhone != null && 
				mCurrentUser.password != null &&
				mRefContext.get() != null;
	}
	
	@Override
	public void onRun() {
		Context context = mRefContext.get();
		if (context != null)
		{
			DataBaseOperator dbOper = null;
			// Each save has its own try block, so a failed database save is printed and the config
			// file save still runs; the finally closes the database operator even when saving
			// throws.
			try{
				dbOper = new DataBaseOperator(context);
				dbOper.saveLoginedUser(mCurrentUser);
			}catch (Exception e) {
				e.printStackTrace();
			}finally{
				if (dbOper != null){
					dbOper.close();
				}
			}
			
			try{
				ConfigFileOperator configOper = new ConfigFileOperator(context);
				configOper.saveLoginedUser(mCurrentUser);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onRelease() {
		mRefContext.clear();
		mCurrentUser = null;
	}

}
