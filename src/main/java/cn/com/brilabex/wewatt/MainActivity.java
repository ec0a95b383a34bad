/*
 * Runs the main screen: a four-page pager kept in step with a bottom radio bar, a monitor spinner
 * with select and refresh controls in a custom action bar, and an unread-notification badge.
 * onCreate wires views, then listeners, then tasks, and setupTasks needs the spinner that
 * setupViews finds. mShownMonitor is checked against DataManager's current monitor on each resume
 * and each spinner pick, so switchMonitor runs only on a change. Polling pauses and resumes with
 * the screen, and stopTasks tears everything down once, whether it is reached from onDestroy or
 * from a move to the login screen. The CommandLinker methods are how MeFragment and the monitor
 * loads, which are handed this activity, call back into it.
 */
package cn.com.brilabex.wewatt;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.brilabex.wewatt.components.AsynLoader;
import cn.com.brilabex.wewatt.components.ConfigFileOperator;
import cn.com.brilabex.wewatt.data.DataManager;
import cn.com.brilabex.wewatt.data.Monitor;
import cn.com.brilabex.wewatt.data.OnNotificationChangedListener;
import cn.com.brilabex.wewatt.loader.CheckUpdateTask;
import cn.com.brilabex.wewatt.loader.MonitorDataPollingTask;
import cn.com.brilabex.wewatt.loader.NotificationPollingTask;
import cn.com.brilabex.wewatt.loader.UploadDeviceTokenTask;
import cn.com.brilabex.wewatt.utils.TextUtils;
import cn.com.brilabex.wewatt.view.MonitorSpinner;
import cn.com.brilabex.wewatt.view.MonitorSpinnerAdapter;
import cn.com.brilabex.wewatt.view.RadioGroup;
import cn.com.brilabex.wewatt.view.RefreshView;
import cn.com.brilabex.wewatt.view.SectionsPagerAdapter;

import java.util.List;

/**
 * The main screen: four tabs in a pager joined to the bottom bar, the current monitor in the
 * action bar, and the polling of monitor data and notifications while the screen is shown.
 */
public class MainActivity extends Activity implements CommandLinker {

	private ViewPager mViewPager = null;
	private SectionsPagerAdapter mSectionsPagerAdapter = null;
	/**
	 * The app's own RadioGroup, not the platform one; its buttons are added one by one in
	 * setupViews, in mTabButtonIds order.
	 */
	private RadioGroup mRadioGroup = new RadioGroup();
	// Button ids in the same order as the SectionsPagerAdapter indexes.
	private final int[] mTabButtonIds = new int[] {
		R.id.RadioButtonElectricityBills, R.id.RadioButtonMonitor, R.id.RadioButtonNotifications, R.id.RadioButtonMe
	};
	/**
	 * Badge showing the sum of all unread counts, hidden when that sum is zero.
	 */
	private TextView mTxvUnreadNotifications = null;

	/**
	 * These three live in the action bar's custom view, so they are found there and not in the
	 * content layout.
	 */
	private MonitorSpinner mSpnMonitor = null;
	private ImageView mImgSelectMonitor = null;
	private RefreshView mRefreshView = null;

	// The monitor the tabs show; another one in DataManager on resume means the user picked it.
	private Monitor mShownMonitor = null;

	/**
	 * The monitor poller is driven only by resume and pause here, while the notification poller is
	 * also submitted to AsynLoader.
	 */
	private MonitorDataPollingTask mMonitorDataPollingTask = null;
	private NotificationPollingTask mNotificationPollingTask = null;
	/**
	 * Set by the first stopTasks, so the second call (startLogin followed by onDestroy) does
	 * nothing.
	 */
	private boolean mHasStoppedTasks = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		setupActionBar();
		setupViews();
		setupListeners();
		setupTasks();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The check is by reference, so an equal but distinct Monitor object also causes a switch.
		// On the first resume after onCreate, setupTasks has already set mShownMonitor, so nothing
		// is reloaded.
		if (DataManager.getInstance().getCurrentMonitor() != mShownMonitor) {
			switchMonitor(DataManager.getInstance().getCurrentMonitor());
		}
		// Polling resumes only after any switch, so it starts on the monitor the screen now shows.
		mMonitorDataPollingTask.resume();
		mNotificationPollingTask.resume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Both pollers stop while the screen is not visible; onResume starts them again.
		mMonitorDataPollingTask.pause();
		mNotificationPollingTask.pause();
	}

	@Override
	protected void onDestroy() {
		// stopTasks runs before super.onDestroy and is skipped if startLogin has already run it.
		stopTasks();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A changed password makes the saved one useless, so the user logs in again with the new one.
		if (requestCode == Config.Intent.RequestModifyPasswordCode
				&& resultCode == Config.Intent.ResultModifyPassword_OK) {
			relogin();
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setupActionBar() {
		final ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setCustomView(R.layout.actionbar_main);
		actionBar.setTitle(R.string.activity_main);
	}

	/**
	 * The spinner lists the current user's monitors. The tab is checked before setupListeners
	 * runs, so this first check does not move the pager.
	 */
	private void setupViews() {
		View actionBarView = getActionBar().getCustomView();
		mSpnMonitor = (MonitorSpinner) actionBarView.findViewById(R.id.SeletedMonitor);
		mImgSelectMonitor = (ImageView) actionBarView.findViewById(R.id.SelectImage);
		mRefreshView = (RefreshView) actionBarView.findViewById(R.id.RefreshViewRefresh);
		mSpnMonitor.setAdapter(new MonitorSpinnerAdapter(this, DataManager.getInstance().getCurrentUserMonitorList()));

		mViewPager = (ViewPager) findViewById(R.id.ViewPager);
		mSectionsPagerAdapter = new SectionsPagerAdapter(getFragmentManager(), this);
		mViewPager.setAdapter(mSectionsPagerAdapter);

		for (int id : mTabButtonIds) {
			mRadioGroup.addCheckBox((RadioButton) findViewById(id));
		}
		mRadioGroup.check(mTabButtonIds[SectionsPagerAdapter.IndexOfElectricityBillsFragment]);

		mTxvUnreadNotifications = (TextView) findViewById(R.id.TextViewUnreadNotifications);
		// Shows the counts already held in DataManager before any notification change is reported.
		showUnreadNotificationCount();
	}

	private void setupListeners() {
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangedListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int newCheckedID) {
				// Maps the checked button id to its pager index. The ids are distinct, so at most
				// one index matches.
				for (int i = 0; i < mTabButtonIds.length; i++) {
					if (mTabButtonIds[i] == newCheckedID) {
						mViewPager.setCurrentItem(i);
					}
				}
			}
		});

		// Keeps the bottom bar in step when the user swipes between pages.
		mViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mRadioGroup.check(mTabButtonIds[position]);
			}
		});

		mSpnMonitor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Monitor monitor = (Monitor) parent.getItemAtPosition(position);
				// switchMonitor sets mShownMonitor before it calls setSelection, so the selection
				// that call reports lands here with the same monitor and loads nothing a second
				// time.
				if (monitor != mShownMonitor) {
					DataManager.getInstance().setCurrentMonitor(monitor);
					switchMonitor(monitor);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
		});

		// Many monitors are picked from a list that can be searched.
		mImgSelectMonitor.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Above Config.Monitor.MANY monitors, the searchable list opens; at or below it,
				// the plain list opens. The choice comes back through DataManager when onResume
				// runs.
				if (DataManager.getInstance().getCurrentUserMonitorCount() > Config.Monitor.MANY) {
					intent.setClass(MainActivity.this, SelectMonitorSearchActivity.class);
				} else {
					intent.setClass(MainActivity.this, SelectMonitorActivity.class);
				}
				startActivity(intent);
			}
		});

		mRefreshView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The activity is passed along, so the refresh reports back through onRefreshStart
				// and onRefreshStop to spin the refresh icon.
				DataManager.getInstance().refreshMonitor(MainActivity.this, getApplicationContext(),
						DataManager.getInstance().getCurrentMonitor());
			}
		});

		DataManager.getInstance().registerOnNotificationChangedListener(new OnNotificationChangedListener() {
			@Override
			public void onNotificationChanged() {
				showUnreadNotificationCount();
			}
		});

		// When the server refuses the user, a toast is shown and the login screen opens with the
		// password cleared.
		Commander.getInstance().registerOnUserVerifyListener(new OnUserVerifyListener() {
			@Override
			public void onUserVerifyFailed() {
				TextUtils.ShowToast(getApplicationContext(), R.string.user_vefiry_failed);
				relogin();
			}
		});
	}

	private void setupTasks() {
		// The screen starts on DataManager's current monitor, which is set before any listener can
		// fire.
		mShownMonitor = DataManager.getInstance().getCurrentMonitor();
		showMonitorInActionBar();
		// The static flag limits this first load to one per process while it stays true. A later
		// MainActivity in the same process starts without loading here.
		if (!Config.ResourceParse.HAS_PRELOADED_DATA) {
			Config.ResourceParse.HAS_PRELOADED_DATA = true;
			DataManager.getInstance().loadMonitor(this, getApplicationContext(), mShownMonitor);
		}

		// The notification poller, the device-token upload and the update check run concurrently
		// on AsynLoader. The update check keeps only a weak reference to this activity.
		mMonitorDataPollingTask = new MonitorDataPollingTask(getApplicationContext(), this);
		mNotificationPollingTask = new NotificationPollingTask(getApplicationContext());
		AsynLoader.getInstace().submitConcurrencyTask(mNotificationPollingTask);
		AsynLoader.getInstace().submitConcurrencyTask(new UploadDeviceTokenTask(getApplicationContext()));
		AsynLoader.getInstace().submitConcurrencyTask(new CheckUpdateTask(this));
	}

	/**
	 * Runs once, when the screen goes: the polling stops, and the listeners of its fragments and
	 * the Commander (which reports a refused user once per instance) are dropped for the next one.
	 */
	private void stopTasks() {
		if (mHasStoppedTasks) {
			return;
		}
		// The flag is set first, so a call made during the teardown returns at once.
		mHasStoppedTasks = true;
		mMonitorDataPollingTask.pause();
		mNotificationPollingTask.terminated();
		DataManager.getInstance().clear();
		Commander.destoryInstance();
	}

	/**
	 * Shows the monitor in every tab: the old figures are cleared and the monitor's data loaded.
	 */
	private void switchMonitor(Monitor monitor) {
		// mShownMonitor must be set before showMonitorInActionBar, or the spinner callback would
		// see a change and call switchMonitor again.
		mShownMonitor = monitor;
		showMonitorInActionBar();
		((ElectricityBillsFragment) mSectionsPagerAdapter.getItem(SectionsPagerAdapter.IndexOfElectricityBillsFragment)).clearBars();
		((MonitorFragment) mSectionsPagerAdapter.getItem(SectionsPagerAdapter.IndexOfMonitorFragment)).clearCurve();
		((MeFragment) mSectionsPagerAdapter.getItem(SectionsPagerAdapter.IndexOfMeFragment)).showMonitorItems();
		// The fragments are cleared first, so no figures from the old monitor show while the new
		// data loads.
		DataManager.getInstance().loadMonitor(this, getApplicationContext(), monitor);
	}

	private void showMonitorInActionBar() {
		// If the list is null or does not hold the monitor, the spinner keeps its current
		// selection.
		List<Monitor> monitors = DataManager.getInstance().getCurrentUserMonitorList();
		if (monitors != null && monitors.contains(mShownMonitor)) {
			mSpnMonitor.setSelection(monitors.indexOf(mShownMonitor));
		}
	}

	private void showUnreadNotificationCount() {
		// Adds up the values for every key, e.g. counts of 3 and 5 give 8. The badge shows min(8,
		// NotificationTipBallonValueLimit), and a total of 0 hides it.
		int count = 0;
		SparseIntArray counts = DataManager.getInstance().getUnreadNotificationCount();
		if (counts != null) {
			for (int i = 0; i < counts.size(); i++) {
				count += counts.valueAt(i);
			}
		}
		if (count > 0) {
			mTxvUnreadNotifications.setText(String.valueOf(Math.min(count, Config.Notifications.NotificationTipBallonValueLimit)));
			mTxvUnreadNotifications.setVisibility(View.VISIBLE);
		} else {
			mTxvUnreadNotifications.setVisibility(View.GONE);
		}
	}

	/**
	 * Stops the tasks before the login screen opens, and finish() takes this screen off the back
	 * stack, so Back from login does not return here.
	 */
	private void startLogin(int cleanParameters) {
		stopTasks();
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		intent.putExtra(LoginActivity.KEY_CLEAN_PARAMETERS, cleanParameters);
		startActivity(intent);
		finish();
	}

	@Override
	public void logout() {
		// The saved user is forgotten, so neither the login screen nor the next start logs in by itself.
		new ConfigFileOperator(getApplicationContext()).cleanLoginUser();
		DataManager.getInstance().setCurrentUser(null);
		startLogin(LoginActivity.VALUE_CLEAN_ALL_PARAMETERS);
	}

	@Override
	public void relogin() {
		// Only the password is cleared, so the login screen keeps the other saved parameters.
		startLogin(LoginActivity.VALUE_CLEAN_PASSWORD_PARAMETERS);
	}

	@Override
	public void startModifyPasswordPageForResult() {
		Intent intent = new Intent();
		intent.setClass(this, ModifyPasswordActivity.class);
		startActivityForResult(intent, Config.Intent.RequestModifyPasswordCode);
	}

	@Override
	public void onRefreshStart() {
		// runOnUiThread lets the refresh callbacks come from any thread; when the caller is
		// already on the UI thread, the view is updated at once.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mRefreshView.startRefresh();
			}
		});
	}

	@Override
	public void onRefreshChanged(int progress) { }

	@Override
	public void onRefreshStop() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mRefreshView.stopRefresh();
			}
		});
	}
}
