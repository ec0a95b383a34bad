/*
 * Runs on a loader thread as a loop that submits a LoadNotificationsTask for the current user and
 * monitor, then waits Config.Notifications.PollingInterval on mLock before the next round. pause
 * and resume only toggle whether a round submits; terminated ends the loop, which also stops when
 * the context is collected or the thread is interrupted.
 */
package cn.com.brilabex.wewatt.loader;

import android.content.Context;

import cn.com.brilabex.wewatt.Config;
import cn.com.brilabex.wewatt.components.AsynLoader;
import cn.com.brilabex.wewatt.data.DataManager;
import cn.com.brilabex.wewatt.data.Monitor;
import cn.com.brilabex.wewatt.data.User;
import cn.com.brilabex.wewatt.utils.Debugger;

import java.lang.ref.WeakReference;

public class NotificationPollingTask extends AsynLoader.Task {
	
	private static final String TAG = "NotificationPollingTask";
	
	private WeakReference<Context> mRefContext = null;
	private boolean mKeepRunning = false;
	private Object mLock = new Object();
	private boolean mIsPaused = false;
	
	public NotificationPollingTask(Context context) {
		mRefContext = new WeakReference<Context>(context);
	}

	@Override
	public boolean onPrepare() {
		mKeepRunning = true;
		mIsPaused = false;
		return true;
	}

	@Override
	public void onRun() {
		while (mKeepRunning) {
			//each "60 * 1000" perform poll one time
			try {
				Context context = mRefContext.get();
				if (context == null) break;
				if (!mIsPaused) {
					Debugger.i(TAG, "[NotificationPollingTask] Launch notification polling task");
					
					User user = DataManager.getInstance().getCurrentUser();
					Monitor monitor = DataManager.getInstance().getCurrentMonitor();
					LoadNotificationsTask task = new LoadNotificationsTask(context, user, monitor);
					AsynLoader.getInstace().submitConcurrencyTask(task);
				}
				else {
					Debugger.i(TAG, "[NotificationPollingTask] Launch notification polling task paused, cancel once!");
				}
				synchronized (mLock) {
					// A timed wait on mLock rather than a sleep, so terminated can wake it early
					// through notify.
					mLock.wait(Config.Notifications.PollingInterval);
				}
			} catch (InterruptedException e) {
				break;
			}
		}
	}
	
	@Override
	public void onRelease() {
		mRefContext.clear();
		mRefContext = null;
	}
	
	public void pause() {
		mIsPaused = true;
	}
	
	public void resume() {
		mIsPaused = false;
	}
	
	/**
	 * If called while the loop is not waiting, the notify is missed and the loop exits after its
	 * next wait instead.
	 */
	public void terminated() {
		synchronized (mLock) {
			//stop the loop and awake the waiting task so it ends
			mKeepRunning = false;
			mLock.notify();
		}
	}
}
