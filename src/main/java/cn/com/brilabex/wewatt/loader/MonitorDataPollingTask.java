/*
 * Refreshes the current monitor's data by submitting a LoadMonitorDataTask at a fixed interval.
 * onRun posts a self-rescheduling Runnable to a Handler; each tick calls loadMonitorData, which
 * starts a load only when mIsRunning is false and then sets it, and that load's completion
 * listener clears it and tells the CommandLinker. pause and resume stop and restart the chain, and
 * onRelease removes it.
 */
package cn.com.brilabex.wewatt.loader;

import android.content.Context;
import android.os.Handler;

import cn.com.brilabex.wewatt.CommandLinker;
import cn.com.brilabex.wewatt.Config;
import cn.com.brilabex.wewatt.components.AsynLoader;
import cn.com.brilabex.wewatt.data.DataManager;
import cn.com.brilabex.wewatt.data.Monitor;
import cn.com.brilabex.wewatt.data.User;
import cn.com.brilabex.wewatt.utils.Debugger;

import java.lang.ref.WeakReference;

public class MonitorDataPollingTask extends AsynLoader.Task {
	
	private static final String TAG = "MonitorDataPollingTask";
	private WeakReference<Context> mRefContext = null;
	private CommandLinker mLinker = null;
	/**
	 * Set when a load is submitted, cleared when that load completes or on pause; a tick that
	 * finds it set skips its load.
	 */
	private boolean mIsRunning = false;
	/**
	 * Built with the no-argument constructor, so ticks run on the Looper of the thread that
	 * created the task.
	 */
	private Handler mHandler = new Handler();
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			loadMonitorData();
			// Reposts after every tick, including skipped ticks and ticks whose load threw, so the
			// chain ends only through removeCallbacks.
			mHandler.postDelayed(this, Config.Monitor.PollingInterval);
		}
	};
	
	public MonitorDataPollingTask(Context context, CommandLinker linker) {
		mRefContext = new WeakReference<Context>(context);
		mLinker = linker;
	}

	@Override
	public boolean onPrepare() {
		mIsRunning = false;
		return true;
	}

	@Override
	public void onRun() {
		mHandler.postDelayed(mRunnable, 0);
	}
	
	@Override
	public void onRelease() {
		if (mRefContext != null) {
			mRefContext.clear();
			mRefContext = null;
		}
		
		if (mHandler != null) {
			mHandler.removeCallbacks(mRunnable);
		}
	}
	
	public void pause() {
		Debugger.i(TAG, "[MonitorDataPollingTask] MonitorData polling task pause!");
		mHandler.removeCallbacks(mRunnable);
		mIsRunning = false;
	}
	
	public void resume() {
		Debugger.i(TAG, "[MonitorDataPollingTask] MonitorData polling task resume!");
		if (!mIsRunning) {
			// Removing first keeps a single Runnable chain; resume does nothing while mIsRunning
			// is set.
			mHandler.removeCallbacks(mRunnable);
			mHandler.postDelayed(mRunnable, 0);
		}
	}
	
	private void loadMonitorData() {
		try {
			Context context = mRefContext.get();
			if (context == null) return;
			
			if (!mIsRunning) {
				mIsRunning = true;
				Debugger.i(TAG, "[MonitorDataPollingTask] MonitorData polling task");
				
				User user = DataManager.getInstance().getCurrentUser();
				Monitor monitor = DataManager.getInstance().getCurrentMonitor();
				
				final LoadMonitorDataTask task = new LoadMonitorDataTask(context, user, monitor);
				task.setOnTaskCompletedListener(new AsynLoader.Task.OnTaskCompletedListener() {
					
					private LoadMonitorDataTask mOrignalTask = null;
					
					{
						mOrignalTask = task;
					}
					
					@Override
					public void onTaskCompleted(AsynLoader.Task finishedTask) {
						// Compares identity so only the task submitted by this tick clears the
						// flag.
						if (mOrignalTask == finishedTask) {
							mIsRunning = false;
							if (mLinker != null) {
								mLinker.onRefreshStop();
							}
						}
					}
				});
				task.setOnLoadStateChangedListener(new LoadMonitorDataTask.OnLoadStateChangedListener() {
					@Override
					public void onLoadStateChanged(int state) {
						if (mLinker != null) {
							mLinker.onRefreshChanged(state);
						}
					}
				});
				AsynLoader.getInstace().submitConcurrencyTask(task);
			}
			else {
				Debugger.i(TAG, "[MonitorDataPollingTask] MonitorData polling task is running, cancel once!");
			}
		} catch (Exception e) {
			Debugger.e(TAG, e.getMessage());
		}
	}
}
