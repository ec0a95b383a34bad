/*
 * Shows the current monitor's harmonics data in a list and keeps the list up to date. onCreate
 * reads the current user, monitor and harmonics data from the DataManager singleton, builds the
 * custom action bar, binds a HarmonicsAdapter to the list, registers a data-changed listener and
 * creates the polling task. The polling task is resumed in onResume and paused in onPause, and the
 * refresh button also resumes it. Data that DataManager reports through the listener replaces the
 * stored data and reloads the adapter, and onDestroy unregisters that listener.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageButton;
import android.widget.ListView;

import cn.com.brilabex.wewatt.data.DataManager;
import cn.com.brilabex.wewatt.data.HarmonicsData;
import cn.com.brilabex.wewatt.data.Monitor;
import cn.com.brilabex.wewatt.data.OnHarmonicsDataChangedListener;
import cn.com.brilabex.wewatt.data.User;
import cn.com.brilabex.wewatt.loader.HarmonicsDataPollingTask;
import cn.com.brilabex.wewatt.view.HarmonicsAdapter;

import com.umeng.message.PushAgent;

public class HarmonicsActivity extends Activity {

	private Handler mHandler = new Handler();
	
	private User mUser = null;
	private Monitor mMonitor = null;
	private ListView mLstHarmonicsData = null;
	private ImageButton mIgtActionBack = null;
	private ImageButton mIgtActionRefresh = null;
	
	private HarmonicsData mHarmonicsData = null;
	private HarmonicsAdapter mHarmonicsAdapter = null;
	// Polling Task
	private HarmonicsDataPollingTask mHarmonicsDataPollingTask = null;
	/**
	 * Kept in a field so that onDestroy can unregister the same instance that setupListeners
	 * registered.
	 */
	private OnHarmonicsDataChangedListener mOnHarmonicsDataChangedListener = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_harmonics);
		
		PushAgent.getInstance(getApplicationContext()).onAppStart();
		initializeIntent();
		setupActionBar();
		setupViews();
		setupListeners();
		
		// Created last in onCreate, and onResume always follows onCreate, so the polling task is
		// never null when onResume or onPause use it.
		mHarmonicsDataPollingTask = new HarmonicsDataPollingTask(getApplicationContext());
	}

	@Override
	protected void onResume() {
		super.onResume();
		mHarmonicsDataPollingTask.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mHarmonicsDataPollingTask.pause();
	}

	@Override
	protected void onDestroy() {
		// Unregisters before destruction so the anonymous listener, which holds this activity and
		// its adapter, is no longer called back by DataManager.
		DataManager.getInstance().unregisterOnHarmonicsDataChangedListenerr(mOnHarmonicsDataChangedListener);
		super.onDestroy();
	}

	private void initializeIntent() {
		mUser = DataManager.getInstance().getCurrentUser();
		mMonitor = DataManager.getInstance().getCurrentMonitor();
		mHarmonicsData = DataManager.getInstance().getCurrentHarmonicsData();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupActionBar() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			final ActionBar actionBar = getActionBar();
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setDisplayHomeAsUpEnabled(false);
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setCustomView(R.layout.actionbar_harmonics);
			actionBar.setTitle(R.string.activity_harmonics);
		}
	}
		
	private void setupViews() {
		mLstHarmonicsData = (ListView)findViewById(R.id.HarmonicsListView);
		// The buttons come from the custom view that setupActionBar set from actionbar_harmonics,
		// so setupActionBar must run before this method.
		mIgtActionBack = (ImageButton) getActionBar().getCustomView().findViewById(R.id.ButtonBack);
		mIgtActionRefresh = (ImageButton) getActionBar().getCustomView().findViewById(R.id.ButtonRefresh);
		
		mHarmonicsAdapter = new HarmonicsAdapter(getApplicationContext(), mHarmonicsData);
		mLstHarmonicsData.setAdapter(mHarmonicsAdapter);
	}
	
	private void setupListeners() {
		mIgtActionBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mIgtActionRefresh.setOnClickListener(new OnClickListener()	{
			@Override
			public void onClick(View v) {
				// Refreshing simply resumes the polling task, the same call that onResume makes.
				mHarmonicsDataPollingTask.resume();
			}
		});
		
		mIgtActionRefresh.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Gives press feedback: the button is dimmed to 0.1 alpha on press and restored to
				// full opacity on release or cancel. Returning false leaves the event unconsumed,
				// so the click listener still fires.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setAlpha(0.1f);
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					v.setAlpha(1f);
				}
				return false;
			}
		});
		
		DataManager.getInstance().registerOnHarmonicsDataChangedListener(mOnHarmonicsDataChangedListener = new OnHarmonicsDataChangedListener() {
			@Override
			public void onHarmonicsDataChanged(Monitor monitor, HarmonicsData harmonicsData) {
				// Only takes the new data once the adapter exists, which setupViews creates before
				// this listener is registered.
				if (mHarmonicsAdapter != null) {
					mHarmonicsData = harmonicsData;
					mHarmonicsAdapter.reload(mHarmonicsData);
				}
			}
		});
	}
}
