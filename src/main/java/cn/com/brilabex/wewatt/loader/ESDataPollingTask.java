/*
 * Polls ES operating data. onRun and resume post a runnable with no delay, and each run submits a
 * LoadESDataTask for the current user and monitor to the AsynLoader, then reposts itself every
 * Config.ES.PollingInterval milliseconds. mIsRunning is set on submit and cleared when that same
 * task completes, so ticks are skipped while a load is outstanding. pause removes the runnable,
 * and onRelease drops the context and the runnable.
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
 * ES的运行数据轮询任务
 */
public class ESDataPollingTask extends AsynLoader.Task {
    private final static String TAG = "ESDataPollingTask";

    /**
     * 应用上下文
     */
    private WeakReference<Context> mRefContext = null;

    /**
     * 定时任务运行换向器
     */
    private boolean mIsRunning = false;

    /**
     * Binds to the Looper of the constructing thread, so every run happens on that thread.
     */
    private Handler mHandler = new Handler();

    private Runnable mRunnable = new Runnable() {
        public void run() {
            loadESData();

            // Reposts even on skipped ticks, so polling stops only when pause or onRelease removes
            // the callback.
            mHandler.postDelayed(this, Config.ES.PollingInterval);
        }
    };

    public ESDataPollingTask(Context context) {
        mRefContext = new WeakReference<Context>(context);
    }

    @Override
    public boolean onPrepare() {
        // 处于未运行状态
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

    /**
     * 轮询线程停止执行
     */
    public void pause() {
        Debugger.i(TAG, "[ESDataPollingTask] ESData polling task pause!");

        mHandler.removeCallbacks(mRunnable);
        // Cleared so a later resume reposts even if a load from before the pause is unfinished.
        mIsRunning = false;
    }

    /**
     * 轮询线程恢复执行
     */
    public void resume() {
        Debugger.i(TAG, "[ESDataPollingTask] ESData polling task resume!");

        if (!mIsRunning) {
            // Removing before posting keeps only one copy of the runnable queued.
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, 0);
        }
    }

    /**
     * 提交加载当前监控仪ES数据的任务
     */
    public void loadESData() {
        try {
            final Context context = mRefContext.get();

            if (context != null) {
                // 空闲状态，非运行的
                if (!mIsRunning) {
                    mIsRunning = true;

                    Debugger.i(TAG, "[ESDataPollingTask] ESData polling task");

                    final User user = DataManager.getInstance().getCurrentUser();
                    final Monitor monitor = DataManager.getInstance().getCurrentMonitor();

                    final LoadESDataTask task = new LoadESDataTask(context, user, monitor);
                    task.setOnTaskCompletedListener(new AsynLoader.Task.OnTaskCompletedListener() {
                        // Captured so that only completion of this exact task clears the flag.
                        private final LoadESDataTask mOrignalTask = task;

                        @Override
                        public void onTaskCompleted(AsynLoader.Task finishedTask) {
                            if (mOrignalTask == finishedTask) {
                                mIsRunning = false;
                            }
                        }
                    });

                    AsynLoader.getInstace().submitConcurrencyTask(task);
                } else {
                    // A previous load is still outstanding, so nothing is submitted; the runnable
                    // still reposts afterward.
                    Debugger.i(TAG, "[ESDataPollingTask] ESData polling task paused, cancel once!");

                }
            }
        } catch (Exception e) {
            // Catching here keeps an exception from leaving run before the repost, which would
            // stop polling.
            Debugger.e(TAG, e.getMessage());
        }
    }
}
