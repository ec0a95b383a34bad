/*
 * Fetches the current chiller data for one user and monitor over HTTP and stores it in
 * DataManager. The constructor captures a weak context plus the user and monitor, onPrepare
 * reports whether all three are still available, onRun performs the request loop, and onRelease
 * drops them. Each attempt posts the access key, user ID and monitor ID. Error statuses are
 * retried up to Config.Request.REQUEST_RETRY_TIMES attempts, and a forbidden reply stops the loop
 * after Commander is notified.
 */
package cn.com.brilabex.wewatt.loader;

import android.content.Context;

import cn.com.brilabex.wewatt.Commander;
import cn.com.brilabex.wewatt.Config;
import cn.com.brilabex.wewatt.components.AsynLoader;
import cn.com.brilabex.wewatt.components.HTTPRequest;
import cn.com.brilabex.wewatt.components.HTTPResponse;
import cn.com.brilabex.wewatt.components.URLHelper;
import cn.com.brilabex.wewatt.data.ChillerData;
import cn.com.brilabex.wewatt.data.DataManager;
import cn.com.brilabex.wewatt.data.Monitor;
import cn.com.brilabex.wewatt.data.User;
import cn.com.brilabex.wewatt.utils.Debugger;

import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadChillerDataTask extends AsynLoader.Task {
    private static final String     TAG                 = "LoadChillerDataTask";

    /**
     * Weak, so a pending task does not keep the context from being garbage collected; onPrepare
     * fails once it has been cleared.
     */
    private WeakReference<Context>  mRefContext         = null;
    private User                    mLoadingUser        = null;
    private Monitor                 mLoadingMonitor     = null;
    private boolean                 mIsRefreshing       = false;

    public LoadChillerDataTask(Context context, User user, Monitor monitor, boolean isRefresh) {
        mRefContext         = new WeakReference<Context>(context);
        mLoadingUser        = user;
        mLoadingMonitor     = monitor;
        mIsRefreshing       = isRefresh;
    }

    public LoadChillerDataTask(Context context, User user, Monitor monitor) {
        this(context, user, monitor, false);
    }

    @Override
    public boolean onPrepare() {
        // Ready only when the context is still reachable and both user and monitor are set; after
        // onRelease the cleared reference makes this false.
        if (mRefContext.get() != null && mLoadingUser != null && mLoadingMonitor != null) {
            return true;
        }

        return false;
    }

    @Override
    public void onRun() {
        // Any Exception or Error from the load is logged here and not rethrown, so a failure ends
        // the task with only a log entry.
        try {
            getChillerData();
        } catch (Exception exp) {
            Debugger.e(TAG, "[LoadChillerDataTask] getChillerData task is down!");
            exp.printStackTrace();
        } catch (Error err) {
            Debugger.e(TAG, "[LoadChillerDataTask] getChillerData task is down!");
            err.printStackTrace();
        }
    }

    private void getChillerData() {
        // Locals keep the same user and monitor for every attempt even if onRelease nulls the
        // fields while the loop is running.
        User loadingUser = mLoadingUser;
        Monitor loadingMonitor = mLoadingMonitor;
        int retryIter = 0;
        boolean needRetry = true;

        // Example with a limit of 3: two 500 replies followed by a 200 make three requests and
        // store the third body, while three 500 replies store nothing. A success ends the loop
        // because needRetry stays false.
        while (needRetry && retryIter < Config.Request.REQUEST_RETRY_TIMES) {
            needRetry = false;
            retryIter++;

            String urlPost = URLHelper.getChillerDataUrlPost();
            String parameters = URLHelper.getChillerDataParametersPackage(loadingUser.accessKey, loadingUser.userID, loadingMonitor.monitorID);
            HTTPRequest httpRequest = new HTTPRequest();
            final HTTPResponse responseResult = httpRequest.requestURL(urlPost, parameters);
            String response = responseResult.response;
            int responseStatusCode = responseResult.statusCode;

            // A 403 Forbidden reply calls Commander.notifyUserVerifyFailed and leaves the loop
            // without touching the stored chiller data.
            if (responseStatusCode == HttpURLConnection.HTTP_FORBIDDEN) {
                Commander.getInstance().notifyUserVerifyFailed();
                break;
            } else if (responseStatusCode > 300) {
                needRetry = true;
                continue;
            }

            if (response != null && !response.isEmpty() && !response.equals("")) {
                JSONObject jsonObject = null;

                try {
                    jsonObject = new JSONObject(response);
                } catch (JSONException exp) {
                    exp.printStackTrace();
                    // Malformed JSON returns at once, with no retry, and leaves the previously
                    // stored chiller data in place.
                    return;
                }

                ChillerData currentChillerData = ChillerData.createCurrentChillerDataFromJSON(jsonObject);

                DataManager.getInstance().setCurrentChillerData(currentChillerData);
            } else {
                // A null or empty body with a successful status replaces the stored value with a
                // default ChillerData instead of keeping the old one.
                ChillerData currentChillerData = new ChillerData();

                DataManager.getInstance().setCurrentChillerData(currentChillerData);
            }
        }
    }

    @Override
    public void onRelease() {
        if (mRefContext != null) {
            // The reference is cleared but the field stays non-null, so a later onPrepare can
            // still call get() and simply returns false.
            mRefContext.clear();
        }

        mLoadingUser = null;
        mLoadingMonitor = null;
    }
}
