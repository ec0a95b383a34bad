/*
 * Runs background Task objects on two fixed thread pools, one fed by submitOrderTask and one by
 * submitConcurrencyTask, and posts each task's completion to a Handler on the main looper. One
 * shared instance holds the pools, and start() must run before anything is submitted: with no
 * pool, a submit returns null and the task never runs. Task.run calls onPrepare, then onRun only
 * if prepare returned true, then onRelease, then posts the listener. ConcurrencyTask sends
 * subtasks to the concurrency pool from its own hooks and waits for them all before it releases
 * and notifies.
 */
package cn.com.brilabex.wewatt.components;

import android.os.Handler;
import android.os.Looper;

import cn.com.brilabex.wewatt.Config;
import cn.com.brilabex.wewatt.utils.Debugger;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

/**
 * 异步任务加载器，支持以线程池方式执行任务，并在主线程回调任务完成通知。
 */
public class AsynLoader
{
	private static final String TAG = "ResourceLoader";

	private static AsynLoader sResourceLoader = null;

	/**
	 * Bound to the main looper, so every onTaskCompleted callback posted through it runs on the
	 * main thread.
	 */
	private Handler mCallbackHandler = null;

	/**
	 * Both pools stay null until start() and are set back to null by stop(); the submit methods
	 * test for null, not for shutdown.
	 */
	private ExecutorService mQueueExecutor = null;
	private ExecutorService mConcurrencyExecutor = null;


	private AsynLoader()
	{
		mCallbackHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Creates the shared instance on the first call; ConcurrencyTask's constructor also calls
	 * this, so building one creates the loader if none exists.
	 */
	public static AsynLoader getInstace()
	{
		if (sResourceLoader == null)
		{
			sResourceLoader = new AsynLoader();
		}
		return sResourceLoader;
	}

	public static void destoryInstance()
	{
		if( sResourceLoader != null )
		{
			sResourceLoader.stop();
			// Once this is null, later Task.run calls skip their completion post.
			sResourceLoader = null;
		}
	}
	
	public void start()
	{
		// Rebuilds a pool only when it is absent or shut down, so repeated start() calls keep the
		// existing pools and their queued work.
		if( mQueueExecutor == null || mQueueExecutor.isShutdown() || mQueueExecutor.isTerminated() )
		{
			// The size comes from Config; with a size of one, a fixed pool runs its tasks one at a
			// time in submission order.
			mQueueExecutor = Executors.newFixedThreadPool( Config.ResourceParse.ORDER_LOADER_THREAD_SIZE, new ResourceLoaderThreadFactory() );
		}

		if( mConcurrencyExecutor == null || mConcurrencyExecutor.isShutdown() || mConcurrencyExecutor.isTerminated() )
		{
			mConcurrencyExecutor = Executors.newFixedThreadPool( Config.ResourceParse.CONCURRENCY_LOADER_THREAD_SIZE, new ResourceLoaderThreadFactory() );
		}
	}
	
	public void stop()
	{
		// 停止线程池中的所有线程
		try
		{
			if( mQueueExecutor != null )
			{
				// shutdownNow drops queued tasks and interrupts running ones; it does not wait for
				// them to end.
				mQueueExecutor.shutdownNow();
			}
			Debugger.i(TAG, "All resource loading order thread have been requested to shutdown");
		}
		finally
		{
			// Cleared in finally, so the field is reset even if shutdown or logging throws, and
			// start() will build a fresh pool.
			mQueueExecutor = null;
		}
		
		try
		{
			if( mConcurrencyExecutor != null )
			{
				mConcurrencyExecutor.shutdownNow();
			}
			Debugger.i(TAG, "All resource loading concurrency thread have been requested to shutdown");
		}
		finally
		{
			mConcurrencyExecutor = null;
		}
	}

	/**
	 * 将任务提交至顺序执行队列
	 */
	public Future<?> submitOrderTask(Task task)
	{
		Future<?> future = null;

		if (mQueueExecutor != null)
		{
			future = mQueueExecutor.submit(task);
		}
		// Null here means the loader was never started or has been stopped.
		return future;
	}

	/**
	 * 将任务提交至并发执行队列
	 */
	public Future<?> submitConcurrencyTask(Task task)
	{
		Future<?> future = null;

		if (mConcurrencyExecutor != null)
		{
			future = mConcurrencyExecutor.submit(task);
		}
		return future;
	}

	/**
	 * 请求加载线程工厂，可设置新的线程优先级及其名字。
	 *
	 */
	private class ResourceLoaderThreadFactory implements ThreadFactory
	{
		@Override
		public Thread newThread(Runnable runnable)
		{
			Thread loaderThread = new Thread(runnable);
			// Loader threads run one step below normal priority, and every thread gets the same
			// name.
			loaderThread.setPriority(Thread.NORM_PRIORITY - 1);
			loaderThread.setName("ResourceLoadThread");

			return loaderThread;
		}
	}

	/**
	 * 资源请求任务基类，继承自Runnable接口.<br>
	 * 再次基础上扩展了onPrepare、onRun、onRelease方法便于扩展请求的预处理、执行和善后操作。<br>
	 * 新建请求任务必须继承该类或者其子类。
	 *
	 */
	public static abstract class Task implements Runnable
	{
		private static final String TAG = "Task";

		/**
		 * This listener will be notified after the task is completed.
		 *
		 */
		public interface OnTaskCompletedListener extends TaskListener
		{
			public void onTaskCompleted(Task task);
		}

		/**
		 * Read on the worker thread and again inside the posted Runnable on the main thread.
		 */
		OnTaskCompletedListener mListener = null;

		private boolean mIsCanceledTask = false;

		public void setOnTaskCompletedListener(OnTaskCompletedListener listener)
		{
			this.mListener = listener;
		}

		protected OnTaskCompletedListener getOnTaskCompletedListener()
		{
			return mListener;
		}

		protected Handler getCallbackHandler()
		{
			// Reads the singleton directly, so this only works while the loader instance exists.
			return sResourceLoader.mCallbackHandler;
		}

		@Override
		public void run()
		{
			// When onPrepare returns false, onRun is skipped but onRelease and the completion
			// callback still happen.
			boolean isNeedRun = onPrepare();
			if (isNeedRun)
			{
				onRun();
			}
			// Runs whether or not onRun ran, so release code must cope with a task that was never
			// prepared.
			onRelease();

			// A destroyed loader has no callback handler left to post to.
			if (mListener != null && sResourceLoader != null)
			{

				final Runnable r = new Runnable()
				{
					@Override
					public void run()
					{
						mListener.onTaskCompleted(Task.this);
					}
				};
				sResourceLoader.mCallbackHandler.post(r);
			}
		}

		public final boolean isCanceled()
		{
			return mIsCanceledTask;
		}

		/**
		 * Called on the worker thread; return true to have onRun run.
		 */
		public abstract boolean onPrepare();

		public abstract void onRun();

		public abstract void onRelease();
	}

	public static abstract class ConcurrencyTask extends Task
	{
		private AsynLoader mResourceLoader = null;
		private List<Future<?>> mSubtaskFutureList = null;

		public ConcurrencyTask()
		{
			// Takes the shared loader at construction, creating it if none exists yet.
			mResourceLoader = AsynLoader.getInstace();
			// Holds the futures of subtasks submitted during onPrepare or onRun; it is filled and
			// drained within one run.
			mSubtaskFutureList = new LinkedList<Future<?>>();
		}

		/**
		 * Submit a Task to Concurrency executor.
		 *
		 * @param task
		 */
		public void submitSubtask(Task task)
		{
			// Subtasks must be submitted from onPrepare or onRun so that step 2 waits on them.
			Future<?> future = mResourceLoader.submitConcurrencyTask(task);
			// null when the loader is not started: nothing to wait for
			if (future != null)
			{
				mSubtaskFutureList.add(future);
			}
		}

		@Override
		public void run()
		{
			// Step 1: Prepare resources and submit Subtasks.
			boolean isNeedRun = onPrepare();
			if (isNeedRun)
			{
				onRun();
			}

			// Step 2: Wait all Subtasks finished.
			for (Future<?> future : mSubtaskFutureList)
			{
				// A subtask that threw or was cancelled is ignored, and waiting moves on to the
				// next future.
				try
				{
					// Blocks until that subtask ends; waiting in submission order still finishes
					// only after every subtask is done.
					future.get();
				}
				catch (InterruptedException e)
				{
					// stopped: keep the interrupt and wait no longer
					Thread.currentThread().interrupt();
					break;
				}
				catch (ExecutionException e)
				{
				}
				catch (CancellationException e)
				{
				}
			}
			// Emptied so the same task object can run again without waiting on old futures.
			mSubtaskFutureList.clear();

			// Step 3: Release resources in this task
			onRelease();

			// Step 4: Task completed notification
			final OnTaskCompletedListener listener = getOnTaskCompletedListener();
			if (listener != null && sResourceLoader != null)
			{
				final Runnable r = new Runnable()
				{
					@Override
					public void run()
					{
						// If the wait was interrupted, release and this callback still happen even
						// though some subtasks may still be running.
						listener.onTaskCompleted(ConcurrencyTask.this);
					}
				};
				sResourceLoader.mCallbackHandler.post(r);
			}
		}
	}

}
