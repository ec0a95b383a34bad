/*
 * Polls chiller operating data on a Handler. onRun posts a runnable after the startup delay, and
 * each run submits a LoadChillerDataTask for the current user and monitor to the AsynLoader, then
 * reposts itself after the polling delay. mIsRunning is set on submit and cleared when that load
 * reports completion, so ticks are skipped while a load is outstanding. pause and resume remove
 * and repost the runnable, and onRelease drops the context and the pending runnable.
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

/**
 * 空调设备的运行数据轮询任务
 */
public class ChillerDataPollingTask extends AsynLoader.Task {
    private final static String TAG = "ChillerDataPollingTask";

    /**
     * 应用上下文
     */
    private WeakReference<Context> mRefContext = null;

    /**
     * 定时任务运行换向器
     */
    private boolean mIsRunning = false;

    private int mStartupDelay = 0;

    private int mPollingDelay = Config.Chiller.PollingInterval;

    /**
     * Built without a Looper argument, so it binds to the Looper of the thread that constructs
     * this task and every run happens on that thread; constructing the task on a thread without a
     * Looper throws.
     */
    private Handler mHandler = new Handler();

    private Runnable mRunnable = new Runnable() {
        public void run() {
            loadChillerData();

            // Reposts whether or not a load was submitted, so polling goes on until pause or
            // onRelease removes the callback; mPollingDelay is read on each tick, so
            // setPollingDelay applies from the next one.
            mHandler.postDelayed(this, mPollingDelay);
        }
    };

    public ChillerDataPollingTask(Context context) {
        mRefContext = new WeakReference<Context>(context);
    }

    public ChillerDataPollingTask(Context context, int startupDelay, int pollingDelay) {
        mRefContext = new WeakReference<Context>(context);

        mStartupDelay = startupDelay;
        mPollingDelay = pollingDelay;
    }

    @Override
    public boolean onPrepare() {
        // 处于未运行状态
        mIsRunning = false;

        return true;
    }

    @Override
    public void onRun() {
        mHandler.postDelayed(mRunnable, mStartupDelay);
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

    /**
     * 轮询线程停止执行
     */
    public void pause() {
        Debugger.i(TAG, "[ChillerDataPollingTask] ChillerData polling task pause!");

        mHandler.removeCallbacks(mRunnable);
        // Cleared so a later resume reposts the runnable even if a load from before the pause is
        // unfinished.
        mIsRunning = false;
    }

    /**
     * 轮询线程恢复执行
     */
    public void resume() {
        Debugger.i(TAG, "[ChillerDataPollingTask] ChillerData polling task resume!");

        if (!mIsRunning) {
            // Removing first stops a second copy of the runnable from being queued, which would
            // start a second polling chain.
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, mStartupDelay);
        }
    }

    /**
     * 提交加载当前监控仪空调数据的任务
     */
    public void loadChillerData() {
        try {
            final Context context = mRefContext.get();

            if (context != null) {
                // 空闲状态，非运行的
                if (!mIsRunning) {
                    mIsRunning = true;

                    Debugger.i(TAG, "[ChillerDataPollingTask] ChillerData polling task");

                    final User user = DataManager.getInstance().getCurrentUser();
                    final Monitor monitor = DataManager.getInstance().getCurrentMonitor();

                    final LoadChillerDataTask task = new LoadChillerDataTask(context, user, monitor);
                    task.setOnTaskCompletedListener(new AsynLoader.Task.OnTaskCompletedListener() {
                        // Keeps the submitted task so the callback clears the flag only when this
                        // exact task completes.
                        private final LoadChillerDataTask mOrignalTask = task;

                        @Override
                        public void onTaskCompleted(AsynLoader.Task finishedTask) {
                            if (mOrignalTask == finishedTask) {
                                mIsRunning = false;
                            }
                        }
                    });

                    AsynLoader.getInstace().submitConcurrencyTask(task);
                } else {
                    // The previous load has not completed, so this tick submits nothing; the
                    // runnable still schedules the next tick after this returns.
                    Debugger.i(TAG, "[ChillerDataPollingTask] ChillerData polling task paused, cancel once!");

                }
            }
        } catch (Exception e) {
            // Logging here keeps an exception from escaping run, which would skip the repost and
            // end polling.
            Debugger.e(TAG, e.getMessage());
        }
    }

    /**
     * Read by onRun and resume, so a change affects only later starts.
     */
    public void setStartupDelay(int startupDelay) {
        mStartupDelay = startupDelay;
    }

    public void setPollingDelay(int pollingDelay) {
        mPollingDelay = pollingDelay;
    }
}
