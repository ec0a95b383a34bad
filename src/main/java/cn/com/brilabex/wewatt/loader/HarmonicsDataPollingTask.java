/*
 * Keeps harmonics data refreshing on a Handler. onRun posts a runnable that starts one
 * LoadHarmonicsDataTask for the current user and monitor, then reposts itself after
 * Config.Harmonic.PollingInterval. The mIsRunning flag is shared by the runnable, the completion
 * listener, pause and resume, and it stops a new load from starting while the previous one has not
 * reported completion. pause stops the cycle, resume restarts it at once, and onRelease drops the
 * context and removes any pending post.
 */
package cn.com.brilabex.wewatt.loader;

import android.content.Context;
import android.os.Handler;

import cn.com.brilabex.wewatt.Config;
import cn.com.brilabex.wewatt.components.AsynLoader;
import cn.com.brilabex.wewatt.data.DataManager;
import cn.com.brilabex.wewatt.data.Monitor;
import cn.com.brilabex.wewatt.data.User;
import cn.com.brilabex.wewatt.utils.Debugger;

import java.lang.ref.WeakReference;

public class HarmonicsDataPollingTask extends AsynLoader.Task {
    private static final String     TAG = "HarmonicsDataPollingTask";

    private WeakReference<Context>  mRefContext = null;
    /**
     * True from the moment loadHarmonicsData submits a load until that load's listener fires;
     * onPrepare and pause also reset it to false.
     */
    private boolean                 mIsRunning  = false;

    /**
     * Built with the no-argument constructor, so it binds to the Looper of the thread that creates
     * this task, and every tick of the runnable runs on that thread; that thread must have a
     * Looper.
     */
    private Handler                 mHandler    = new Handler();
    // Loads once, then reschedules itself every minute
    private Runnable                mRunnable = new Runnable() {
        @Override
        public void run() {
            loadHarmonicsData();
            mHandler.postDelayed(this, Config.Harmonic.PollingInterval);
        }
    };

    public HarmonicsDataPollingTask(Context context) {
        mRefContext = new WeakReference<Context>(context);
    }

    @Override
    public boolean onPrepare() {
        mIsRunning = false;
        return true;
    }

    @Override
    public void onRun() {
        // A zero delay runs the first load on a later turn of the Handler's queue rather than
        // inside onRun itself.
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
        Debugger.i(TAG, "[HarmonicsDataPollingTask] HarmonicsData polling task pause!");
        mHandler.removeCallbacks(mRunnable);
        mIsRunning = false;
    }

    public void resume() {
        Debugger.i(TAG, "[HarmonicsDataPollingTask] HarmonicsData polling task resume!");
        if (!mIsRunning) {
            // Removing first means repeated resume calls leave a single pending post instead of
            // stacking extra polling cycles.
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, 0);
        }
    }

    public void loadHarmonicsData() {
        try {
            Context context = mRefContext.get();
            if (context != null) {
                // When the previous load is still in flight this tick is skipped, but the runnable
                // has already been set to repost, so the next interval tries again.
                if (!mIsRunning) {
                    mIsRunning = true;
                    Debugger.i(TAG, "[HarmonicsDataPollingTask] HarmonicsData polling task");
                    User user = DataManager.getInstance().getCurrentUser();
                    Monitor monitor = DataManager.getInstance().getCurrentMonitor();
                    final LoadHarmonicsDataTask task = new LoadHarmonicsDataTask(context, user, monitor);
                    task.setOnTaskCompletedListener(new OnTaskCompletedListener() {
                        // Keeping the submitted task lets the listener clear the flag only when
                        // this exact task finishes, even if the same callback is invoked for some
                        // other task.
                        private final LoadHarmonicsDataTask mOrignalTask = task;

                        @Override
                        public void onTaskCompleted(AsynLoader.Task finishedTask) {
                            if (mOrignalTask == finishedTask) {
                                mIsRunning = false;
                            }
                        }
                    });
                    AsynLoader.getInstace().submitConcurrencyTask(task);
                } else {
                    Debugger.i(TAG, "[HarmonicsDataPollingTask] HarmonicsData polling task paused, cancel once!");
                }
            }
        } catch (Exception exp) {
            Debugger.e(TAG, exp.getMessage());
        }
    }
}
