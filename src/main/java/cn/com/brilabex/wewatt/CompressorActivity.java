/*
 * Screen that lists compressor data for the current monitor taken from DataManager. onCreate reads
 * the current user, monitor and compressor data, builds a custom action bar, and fills the list
 * through CompressorAdapter. It then registers a DataManager listener that reloads the adapter
 * whenever compressor data changes. A CompressorDataPollingTask is resumed in onResume and paused
 * in onPause, the refresh button also resumes it, and onDestroy unregisters the listener.
 */
package cn.com.brilabex.wewatt;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import cn.com.brilabex.wewatt.data.CompressorData;
import cn.com.brilabex.wewatt.data.DataManager;
import cn.com.brilabex.wewatt.data.Monitor;
import cn.com.brilabex.wewatt.data.OnCompressorDataChangedListener;
import cn.com.brilabex.wewatt.data.User;
import cn.com.brilabex.wewatt.loader.CompressorDataPollingTask;
import cn.com.brilabex.wewatt.view.CompressorAdapter;

import com.umeng.message.PushAgent;

public class CompressorActivity extends Activity {

    private Handler mHandler = new Handler();

    private User mUser = null;
    private Monitor mMonitor = null;

    private ListView mLstCompressorData = null;
    private ImageButton mIgtActionBack = null;
    private ImageButton mIgtActionSetting = null;
    private ImageButton mIgtActionRefresh = null;

    private CompressorData mCompressorData = null;
    private CompressorAdapter mCompressorAdapter = null;

    private CompressorDataPollingTask mCompressorDataPollingTask = null;
    /**
     * Kept in a field so onDestroy can pass the exact same instance to the unregister call.
     */
    private OnCompressorDataChangedListener mOnCompressorDataChangedListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compressor);

        // Reports the app start to the Umeng push SDK for this screen.
        PushAgent.getInstance(getApplicationContext()).onAppStart();

        // Must run before setupViews, which hands mCompressorData to the adapter.
        initializeIntent();

        // setupActionBar must come before setupViews, which looks up the back, setting and refresh
        // buttons inside the custom view installed here.
        setupActionBar();
        setupViews();
        setupListeners();

        // Created last in onCreate; onResume and the refresh click both dereference it.
        mCompressorDataPollingTask = new CompressorDataPollingTask(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Polling runs only while the activity is in the foreground, and onPause pauses it again.
        mCompressorDataPollingTask.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Stops polling so that no work continues while the screen is hidden.
        mCompressorDataPollingTask.pause();
    }

    @Override
    protected void onDestroy() {
        DataManager.getInstance().unregisterOnCompressorDataChangedListenerr(mOnCompressorDataChangedListener);
        super.onDestroy();
    }

    private void initializeIntent() {
        mUser = DataManager.getInstance().getCurrentUser();
        mMonitor = DataManager.getInstance().getCurrentMonitor();
        mCompressorData = DataManager.getInstance().getCurrentCompressorData();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setupActionBar() {
        // Turns off the title, home icon and logo, so that only the actionbar_compressor layout is
        // shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ActionBar actionBar = getActionBar();
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setCustomView(R.layout.actionbar_compressor);
            actionBar.setTitle(R.string.activity_compressor);
        }
    }

    private void setupViews() {
        mLstCompressorData = (ListView) findViewById(R.id.CompressorListView);
        mIgtActionBack = (ImageButton) getActionBar().getCustomView().findViewById(R.id.ButtonBack);
        mIgtActionSetting = (ImageButton) getActionBar().getCustomView().findViewById(R.id.ButtonSetting);
        // The setting button from the custom action bar is hidden on this screen.
        mIgtActionSetting.setVisibility(View.GONE);
        mIgtActionRefresh = (ImageButton) getActionBar().getCustomView().findViewById(R.id.ButtonRefresh);

        // The adapter starts from the data DataManager held at creation, and later updates replace
        // it through reload.
        mCompressorAdapter = new CompressorAdapter(getApplicationContext(), mCompressorData);
        mLstCompressorData.setAdapter(mCompressorAdapter);
    }

    private void setupListeners() {
        mIgtActionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mIgtActionRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh calls resume on the same polling task that onResume uses.
                mCompressorDataPollingTask.resume();
            }
        });
        // Dims the button to 10% alpha while it is pressed and restores it on release or cancel.
        mIgtActionRefresh.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setAlpha(0.1f);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setAlpha(1f);
                }
                // Returning false leaves the event unconsumed, so the click listener above still
                // fires.
                return false;
            }
        });

        // The assignment inside the call stores the listener for onDestroy.
        DataManager.getInstance().registerOnCompressorDataChangedListener(mOnCompressorDataChangedListener = new OnCompressorDataChangedListener() {
            @Override
            public void onCompressorDataChanged(Monitor monitor, CompressorData compressorData) {
                // Stores the new data and passes it to the adapter; the monitor argument is
                // ignored.
                if (mCompressorAdapter != null) {
                    mCompressorData = compressorData;
                    mCompressorAdapter.reload(mCompressorData);
                }
            }
        });
    }
}
