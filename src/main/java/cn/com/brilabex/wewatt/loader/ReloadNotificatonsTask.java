package cn.com.brilabex.wewatt.loader;

import android.content.Context;
import android.database.Cursor;

import cn.com.brilabex.wewatt.components.AsynLoader;
import cn.com.brilabex.wewatt.data.DataBaseOperator;
import cn.com.brilabex.wewatt.data.User;

import java.lang.ref.WeakReference;

/**
 * It is used by AsynLoader to reload notifications.
 */
public class ReloadNotificatonsTask extends AsynLoader.Task {
	
	/**
	 * It means to delete all notifications of the category.
	 */
	public static final int DELETE_ALL = -1;
	
	/**
	 * It means don't delete, it is default value.
	 */
	public static final int DELETE_NONE = 0;

	/**
	 * Referenced Android Context
	 */
	private WeakReference<Context> mRefContext = null;
	
	/**
	 * A logined user
	 */
	private User mUser = null;
	
	/**
	 * A notification category
	 */
	private int mCaterogy = 0;
	
	/**
	 * A notification serial ID.
	 * Is -1 means is to delete all items.
	 */
	private long mDeleteID = 0;
	
	/**
	 * Reload finish callback
	 */
	private OnReloadFinishListener mOnReloadFinishListener = null;
	
	/**
	 * deleteItems picks what is deleted before the reload: DELETE_NONE (0) deletes nothing,
	 * DELETE_ALL (-1) clears the whole category, and any other value is taken as one
	 * notification's serial ID.
	 */
	public ReloadNotificatonsTask(Context context, User user, int caterogy, long deleteItems){
		mRefContext = new WeakReference<Context>(context);
		mUser = user;
		mCaterogy = caterogy;
		mDeleteID = deleteItems;
	}
	
	public void setOnReloadFinishListener(OnReloadFinishListener listener){
		mOnReloadFinishListener = listener;
	}
	
	@Override
	public boolean onPrepare() {
		// Runs only while the Context is still alive, since the WeakReference lets it be collected
		// once its owner goes away.
		return mRefContext.get() != null;  //返回true，表示可以执行，返回false，表示不能执行
	}
	
	@Override
	public void onRun() {
		Context context = mRefContext.get();
		// The Context can be collected between onPrepare and onRun. In that case nothing is
		// deleted and the listener is never called.
		if (context != null)
		{
			DataBaseOperator dbOper = new DataBaseOperator(context);
			// Deletion runs before the query, so the cursor passed on already reflects the
			// removal.
			if ( (mDeleteID != DELETE_NONE) ){
				if (mDeleteID == DELETE_ALL){
					dbOper.deleteNotificationByCategory(mCaterogy, mUser);
				}else{
					dbOper.deleteNotificationById(mDeleteID, mUser);
				}
			}
			
			// The cursor is handed to the listener as is, and reads through dbOper, which stays
			// open with it. If no listener is set, both are closed here.
			Cursor cr = dbOper.getNotifications(mUser, mCaterogy);
			if (mOnReloadFinishListener != null){
				mOnReloadFinishListener.onReloadFinish(cr);
			}else{
				if (cr != null) cr.close();
				dbOper.close();
			}
		}
	}

	@Override
	public void onRelease() {
		mRefContext.clear();
		mRefContext = null;
		mUser = null;
		mOnReloadFinishListener = null;
	}
	
	public interface OnReloadFinishListener{
		public void onReloadFinish(Cursor cr);
	}

}
