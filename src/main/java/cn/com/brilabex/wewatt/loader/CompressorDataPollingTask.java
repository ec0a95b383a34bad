/*
 * Polls compressor operating data. onRun and resume post a runnable with no delay, and each run
 * submits a LoadCompressorDataTask for the current user and monitor to the AsynLoader, then
 * reposts itself every Config.Compressor.PollingInterval milliseconds. mIsRunning is set on submit
 * and cleared when that same task completes, so ticks are skipped while a load is outstanding.
 * pause removes the runnable, and onRelease drops the context and the runnable.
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
 * 压缩机的运行数据轮询任务
 */
public class CompressorDataPollingTask extends AsynLoader.Task {
    private final static String TAG = "CompressorDataPollingTask";

    /**
     * 应用上下文
     */
    private WeakReference<Context> mRefContext = null;

    /**
     * 定时任务运行换向器
     */
    private boolean mIsRunning = false;

    /**
     * Binds to the Looper of the thread that constructs this task, so runs happen on that thread,
     * which must have a Looper.
     */
    private Handler mHandler = new Handler();

    private Runnable mRunnable = new Runnable() {
        public void run() {
            loadCompressorData();

            // The interval is read from Config on every tick, and the repost happens on skipped
            // ticks too, so only pause or onRelease stops polling.
            mHandler.postDelayed(this, Config.Compressor.PollingInterval);
        }
    };

    public CompressorDataPollingTask(Context context) {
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
        Debugger.i(TAG, "[CompressorDataPollingTask] CompressorDataPollingTask pause!");

        mHandler.removeCallbacks(mRunnable);
        // Cleared so a later resume reposts even if a load from before the pause is unfinished.
        mIsRunning = false;
    }

    /**
     * 轮询线程恢复执行
     */
    public void resume() {
        Debugger.i(TAG, "[CompressorDataPollingTask] CompressorDataPollingTask resume!");

        if (!mIsRunning) {
            // Removing before posting keeps only one copy of the runnable queued.
            mHandler.removeCallbacks(mRunnable);
            mHandler.postDelayed(mRunnable, 0);
        }
    }

    /**
     * 提交加载当前监控仪压缩机数据的任务
     */
    public void loadCompressorData() {
        try {
            final Context context = mRefContext.get();

            if (context != null) {
                // 空闲状态，非运行的
                if (!mIsRunning) {
                    mIsRunning = true;

                    Debugger.i(TAG, "[CompressorDataPollingTask] CompressorDataPollingTask");

                    final User user = DataManager.getInstance().getCurrentUser();
                    final Monitor monitor = DataManager.getInstance().getCurrentMonitor();

                    final LoadCompressorDataTask task = new LoadCompressorDataTask(context, user, monitor);
                    task.setOnTaskCompletedListener(new AsynLoader.Task.OnTaskCompletedListener() {
                        // Captured so that only completion of this exact task clears the flag.
                        private final LoadCompressorDataTask mOrignalTask = task;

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
                    Debugger.i(TAG, "[CompressorDataPollingTask] CompressorDataPollingTask paused, cancel once!");

                }
            }
        } catch (Exception e) {
            // Catching here keeps an exception from leaving run before the repost, which would
            // stop polling.
            Debugger.e(TAG, e.getMessage());
        }
    }
}
