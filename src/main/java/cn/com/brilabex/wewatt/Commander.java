/*
 * Holds one process-wide listener for user-verification failures and delivers failures to it on
 * the main thread. getInstance creates the singleton lazily, and destoryInstance drops its handler
 * and listener so that a later getInstance starts fresh with the notified flag false. Registering
 * a listener replaces any earlier one.
 */
package cn.com.brilabex.wewatt;

import android.os.Handler;
import android.os.Looper;

public class Commander {
    private static Commander sInstance = null;

    public static Commander getInstance() {
        if (sInstance == null)
            sInstance = new Commander();
        return sInstance;
    }

    public static void destoryInstance() {
        if (sInstance != null) {
            sInstance.recycle();

            sInstance = null;
        }
    }

    private void recycle() {
        mMainThreadHandler = null;

        mOnUserVerifyListener = null;
    }

    private OnUserVerifyListener mOnUserVerifyListener = null;
    private Handler mMainThreadHandler = null;

    boolean mHasNotifiedUserVerifyFailed = false;

    private Commander() {
        mMainThreadHandler = new Handler(Looper.getMainLooper());
    }

    public final void registerOnUserVerifyListener(OnUserVerifyListener l) {
        mOnUserVerifyListener = l;
    }

    public final void unregisterOnUserVerifyListener(OnUserVerifyListener l) {
        // Only the listener that is currently registered can remove itself, so a stale owner
        // cannot drop a newer registration.
        if (mOnUserVerifyListener != null && mOnUserVerifyListener.equals(l)) {
            mOnUserVerifyListener = null;
        }
    }

    public void notifyUserVerifyFailed() {
        mMainThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                // The check runs on the main thread, so while the flag stays true, repeated
                // failures reach the listener only once.
                if (mOnUserVerifyListener != null && !mHasNotifiedUserVerifyFailed) {
                    mHasNotifiedUserVerifyFailed = true;
                    mOnUserVerifyListener.onUserVerifyFailed();
                }
            }
        });
    }
}
