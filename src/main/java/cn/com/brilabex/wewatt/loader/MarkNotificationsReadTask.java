/*
 * Marks a set of notifications as read in the local database for a user, then recomputes the
 * unread counts and pushes them to DataManager, which notifies observers. onPrepare requires a
 * live context, a monitor and the record array; onRun does the work on the loader's thread, and
 * onRelease drops the context and monitor.
 */
package cn.com.brilabex.wewatt.loader;

import android.content.Context;
import android.util.SparseIntArray;

import cn.com.brilabex.wewatt.components.AsynLoader;
import cn.com.brilabex.wewatt.data.DataBaseOperator;
import cn.com.brilabex.wewatt.data.DataManager;
import cn.com.brilabex.wewatt.data.Monitor;
import cn.com.brilabex.wewatt.data.User;
import cn.com.brilabex.wewatt.utils.SparseLongArray;

import java.lang.ref.WeakReference;

public class MarkNotificationsReadTask extends AsynLoader.Task {
	
	private WeakReference<Context> mRefContext = null;
	
	private User mUser = null;
	private Monitor mMonitor = null;
	private SparseLongArray mRecords = null;
	
	public MarkNotificationsReadTask(Context context, User user, Monitor monitor, SparseLongArray records) {
		mRefContext = new WeakReference<Context>(context);
		mUser = user;
		mMonitor = monitor;
		mRecords = records;
	}

	@Override
	public boolean onPrepare() {
		if (mRefContext.get() == null || mMonitor == null || mRecords == null) {
			return false;
		}
		return true;
	}

	@Override
	public void onRun() {
		User user = mUser;
		
		Context context = mRefContext.get();
		if (context == null) return;
		
		// Only the values of the sparse array serve as notification IDs, in index order; the keys
		// are ignored.
		SparseLongArray readedNotifications = mRecords;
		long[] notificationIDs = new long[readedNotifications.size()];
		for (int i = 0; i < notificationIDs.length; i ++) {
			notificationIDs[i] = readedNotifications.valueAt(i);
		}
		
		DataBaseOperator dbOper = new DataBaseOperator(context);
		dbOper.setNotificationRead(notificationIDs, user);
		
		SparseIntArray unread = dbOper.getUnreadNotificationsCount(user);
		// Counts are read before close because they use the same database operator.
		dbOper.close();
		
		DataManager.getInstance().setUnreadNotificationCount(unread);
		DataManager.getInstance().notifyNotificationsChanged();

	}

	@Override
	public void onRelease() {
		mRefContext.clear();
		mMonitor = null;
	}

}
