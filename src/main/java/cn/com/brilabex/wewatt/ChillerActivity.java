/*
 * Displays the current chiller data in a list and keeps it up to date. The user, monitor and
 * chiller data are read from the DataManager singleton at creation. A polling task runs between
 * onResume and onPause, and the listener registered with DataManager swaps in each new ChillerData
 * and reloads the adapter. The action bar offers back and refresh, where refresh calls the polling
 * task's resume. It also has a settings button, shown only to users with a chiller control level
 * above zero, that can open ChillerSettingActivity.
 */
package cn.com.brilabex.wewatt;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import cn.com.brilabex.wewatt.data.ChillerData;
import cn.com.brilabex.wewatt.data.DataManager;
import cn.com.brilabex.wewatt.data.Monitor;
import cn.com.brilabex.wewatt.data.OnChillerDataChangedListener;
import cn.com.brilabex.wewatt.data.User;
import cn.com.brilabex.wewatt.loader.ChillerDataPollingTask;
import cn.com.brilabex.wewatt.view.ChillerAdapter;

import com.umeng.message.PushAgent;

public class ChillerActivity extends Activity
{
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * on that thread.
	 */
	private Handler mHandler = new Handler();

	private User mUser = null;
	private Monitor mMonitor = null;

	private ListView mLstChillerData = null;

	private ImageButton mIgtActionBack = null;
	private ImageButton mIgtActionSetting = null;
	private ImageButton mIgtActionRefresh = null;

	private ChillerData mChillerData = null;
	private ChillerAdapter mChillerAdapter = null;

	private ChillerDataPollingTask mChillerDataPollingTask = null;
	private OnChillerDataChangedListener mOnChillerDataChangedListener = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chiller);

		PushAgent.getInstance(getApplicationContext()).onAppStart();

		initializeIntent();

		setupActionBar();

		setupViews();
		setupListeners();

		// onResume calls resume() on this task, so it must exist before the first onResume, which
		// follows onCreate.
		mChillerDataPollingTask = new ChillerDataPollingTask(getApplicationContext());
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		mChillerDataPollingTask.resume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		mChillerDataPollingTask.pause();
	}

	@Override
	protected void onDestroy()
	{
		// Passes the same instance that setupListeners stored when registering, so that exact
		// registration is the one removed.
		DataManager.getInstance().unregisterOnChillerDataChangedListenerr(mOnChillerDataChangedListener);
		super.onDestroy();
	}

	private void initializeIntent()
	{
		// Reads the shared current user, monitor and chiller data from DataManager; the code below
		// allows mUser and mChillerData to be null, and a null mUser hides the settings button.
		mUser = DataManager.getInstance().getCurrentUser();
		mMonitor = DataManager.getInstance().getCurrentMonitor();
		mChillerData = DataManager.getInstance().getCurrentChillerData();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupActionBar()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
			ActionBar actionBar = getActionBar();
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayUseLogoEnabled(false);
	        actionBar.setCustomView(R.layout.actionbar_chiller);
	        actionBar.setTitle(R.string.activity_chiller);
        }
	}

	private void setupViews()
	{
		mLstChillerData = (ListView) findViewById(R.id.ChillerListView);

		mIgtActionBack = (ImageButton) getActionBar().getCustomView().findViewById(R.id.ButtonBack);
		mIgtActionSetting = (ImageButton) getActionBar().getCustomView().findViewById(R.id.ButtonSetting);
		// Example: no user, or a control level of 0, hides the button with GONE so it takes no
		// space in the action bar; a level of 1 or higher shows it.
		if (mUser != null && mUser.getChillerControlLevel() > 0)
		{
			mIgtActionSetting.setVisibility(View.VISIBLE);
		}
		else
		{
			mIgtActionSetting.setVisibility(View.GONE);
		}
		mIgtActionRefresh = (ImageButton) getActionBar().getCustomView().findViewById(R.id.ButtonRefresh);

		// The adapter starts from the chiller data already loaded; later updates arrive through
		// reload in the data-changed listener.
		mChillerAdapter = new ChillerAdapter(getApplicationContext(), mChillerData);
		mLstChillerData.setAdapter(mChillerAdapter);
	}

	private void setupListeners()
	{
		mIgtActionBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		mIgtActionSetting.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
			    // The check and the launch run in a later main-thread message rather than inside
			    // the click callback itself.
			    mHandler.post(new Runnable()
			    {
                    @Override
                    public void run()
                    {
                        // Opens the settings screen only when there is at least one chiller
                        // operating entry; with null data or an empty list the tap does nothing.
                        if (mChillerData != null && mChillerData.chillerOperatingData != null && mChillerData.chillerOperatingData.size() > 0)
                        {
                            Intent intent = new Intent();
                            intent.setClass(ChillerActivity.this, ChillerSettingActivity.class);
                            startActivity(intent);
                        }
                    }
			    });
			}
		});

		mIgtActionSetting.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Dims the button while it is pressed and restores it on release or cancel.
                // Returning false lets the click listener still fire.
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    v.setAlpha(0.1f);
                }
                else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                {
                    v.setAlpha(1);
                }
                return false;
            }
        });

		mIgtActionRefresh.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Refresh calls the same resume() used in onResume instead of a separate fetch
				// method.
				mChillerDataPollingTask.resume();
			}
		});

		// Same press dimming as the settings button: alpha 0.1 while held, 1 after release or
		// cancel.
		mIgtActionRefresh.setOnTouchListener(new View.OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    v.setAlpha(0.1f);
                }
                else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
                {
                    v.setAlpha(1);
                }
                return false;
			}
		});

		// The listener is registered with the singleton and is unregistered in onDestroy.
		DataManager.getInstance().registerOnChillerDataChangedListener(mOnChillerDataChangedListener = new OnChillerDataChangedListener()
        {
            @Override
            public void onChillerDataChanged(Monitor monitor, ChillerData data)
            {
                // Updates are ignored until the adapter exists; after that, the new data also
                // replaces the field, so the settings button check sees it.
                if (mChillerAdapter != null)
                {
                    mChillerData = data;
                    mChillerAdapter.reload(mChillerData);
                }
            }
        });
	}
}
