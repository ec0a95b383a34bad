/*
 * Lets a user change chiller settings in two ways: the chilled-water supply temperature setting,
 * chosen with a number picker, and the on/off state, requested through the adapter's callback.
 * Both paths ask for confirmation in an alert, show the progress dialog, and submit a
 * SetChillerTempTask or SetChillerOnOffTask to AsynLoader. The task's listener posts the outcome
 * to the main thread, shows the result text, and hides the dialog 1.5 seconds later. Data comes
 * from DataManager at creation, and a polling task plus a data-changed listener keep mChillerData
 * and the adapter current.
 */
package cn.com.brilabex.wewatt;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import cn.com.brilabex.wewatt.components.AsynLoader;
import cn.com.brilabex.wewatt.data.ChillerData;
import cn.com.brilabex.wewatt.data.DataManager;
import cn.com.brilabex.wewatt.data.Monitor;
import cn.com.brilabex.wewatt.data.OnChillerDataChangedListener;
import cn.com.brilabex.wewatt.data.User;
import cn.com.brilabex.wewatt.loader.ChillerDataPollingTask;
import cn.com.brilabex.wewatt.loader.OnSetChillerOnOffListener;
import cn.com.brilabex.wewatt.loader.OnSetChillerTempListener;
import cn.com.brilabex.wewatt.loader.SetChillerOnOffTask;
import cn.com.brilabex.wewatt.loader.SetChillerTempTask;
import cn.com.brilabex.wewatt.view.ChillerSettingAdapter;
import cn.qqtheme.framework.picker.FloatNumberPicker;
import cn.qqtheme.framework.picker.OptionPicker;

import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ChillerSettingActivity extends Activity implements ChillerSettingAdapter.Callback
{
	private User mUser = null;
	private Monitor mMonitor = null;

	private ImageButton mIgtActionBack = null;
	private Button mIgtActionSubmit = null;

	private ListView mLstChillerSetting = null;

	private ChillerSettingAdapter mChillerSettingAdapter = null;

	private OnSetChillerTempListener mOnSetChillerTempListener = null;
	private OnSetChillerOnOffListener mOnSetChillerOnOffListener = null;
	
	private Handler mHandler = new Handler();
	
	private ProgressDialog mSettingDialog = null;
	
	/**
	 * Holds the range shared by the picker setup and getIndex: 5 to 11 in steps of 0.1, giving
	 * indices 0 through 60. The fields are static and mutable, so a change affects both.
	 */
	private static class PickeViewInfo
	{
		public static float minValue = 5;
		public static float maxValue = 11;
		public static float step = 0.1f;
		
		// Maps a temperature value to its picker index, clamped to the picker range
		public static int getIndex(String value)
		{
			int index = 0;

			// The step/10000 added to the range guards against the float quotient landing just
			// below a whole number and truncating one short: 6.00001 / 0.1 is about 60.0001, which
			// truncates to maxIndex 60.
			float rangeValue = maxValue + step / 10000 - minValue;
			int maxIndex = (int)(rangeValue / step);
			try
			{
				index = 0;
				Float floatValue = Float.valueOf(value);
				if (floatValue < minValue)
				{
					index = 0;
				}
				else if (floatValue > maxValue)
				{
					index = maxIndex;
				}
				else
				{
					// Rounds to the nearest index rather than truncating: "7.5" gives 2.5 / 0.1,
					// about 25, so index 25; "12" clamps to 60 and "4" to 0.
					index = Math.round((floatValue - minValue) / step);
				}
			}
			catch (Exception e) {}
			
			// A value that fails to parse, including null, leaves index at 0, the minimum.
			return index;
		}
	}

	private SetChillerTempTask mSetChillerTempTask = null;
	private SetChillerOnOffTask mSetChillerOnOffTask = null;

	private ChillerData mChillerData = null;
	private ChillerDataPollingTask mChillerDataPollingTask = null;
	private OnChillerDataChangedListener mOnChillerDataChangedListener = null;
	
	/**
	 * Passed to ChillerDataPollingTask in onCreate as its startup and polling delays: no wait
	 * before the first poll, then 5 * 1000 between polls.
	 */
	private int mPollingTaskStartupDelay = 0;
	private int mPollingTaskPollingDelay = 5 * 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chiller_setting);

		PushAgent.getInstance(getApplicationContext()).onAppStart();

		initializeIntent();

		setupActionBar();
		setupViews();
		setupListeners();

		mChillerDataPollingTask = new ChillerDataPollingTask(getApplicationContext(), mPollingTaskStartupDelay, mPollingTaskPollingDelay);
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
		// The dialog is dismissed and the field set to null before the activity goes; the delayed
		// hide runnables and the task listeners check for null and skip their work afterward.
		if (mSettingDialog != null)
		{
			mSettingDialog.dismiss();
			mSettingDialog = null;
		}
		DataManager.getInstance().unregisterOnChillerDataChangedListenerr(mOnChillerDataChangedListener);
		super.onDestroy();
	}

	private void initializeIntent()
	{
		mUser = DataManager.getInstance().getCurrentUser();
		mMonitor = DataManager.getInstance().getCurrentMonitor();
		
		// The chiller data already loaded fills the list at once; data-changed callbacks update it.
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
	        actionBar.setCustomView(R.layout.actionbar_chiller_setting);
	        actionBar.setTitle(R.string.activity_chiller_setting);
        }
	}

	private void setupViews()
	{
		mIgtActionBack = (ImageButton) getActionBar().getCustomView().findViewById(R.id.ButtonBack);

		mLstChillerSetting = (ListView) findViewById(R.id.ChillerSettingListView);

		mIgtActionSubmit = (Button) findViewById(R.id.ButtonSubmit);
		mIgtActionSubmit.setVisibility(View.GONE);

		// One ProgressDialog is reused for every submission, and touching outside it does not
		// close it while a command is in flight.
		mSettingDialog = new ProgressDialog(this, R.style.dialog);
		mSettingDialog.setCanceledOnTouchOutside(false);
		
		// This activity is the adapter's Callback; its click(View) below handles on/off requests.
		mChillerSettingAdapter = new ChillerSettingAdapter(this, mChillerData, this);
		mLstChillerSetting.setAdapter(mChillerSettingAdapter);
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

		mOnSetChillerTempListener = new OnSetChillerTempListener()
		{
			@Override
			public void onSetChillerTempSuccessed()
			{
			    // Task callbacks are posted to the main-thread handler because they touch the
			    // dialog and button; the null check covers a callback that arrives after
			    // onDestroy.
			    mHandler.post(new Runnable()
			    {
                    @Override
                    public void run()
                    {
                        if (mSettingDialog == null)
                        {
                            return;
                        }
                        mSettingDialog.setMessage("命令下发成功");
                        // The result text stays for 1500 ms, then the dialog is hidden rather than
                        // dismissed, so the same instance can be shown again for the next command.
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (mSettingDialog != null)
                                {
                                    mSettingDialog.hide();
                                }
                            }
                        }, 1500);
                        // Re-enables the submit button that the confirm step disabled.
                        mIgtActionSubmit.setEnabled(true);
                    }
			    });
			}

			@Override
			public void onSetChillerTempFailed()
			{
			    mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (mSettingDialog == null)
                        {
                            return;
                        }
                        mSettingDialog.setMessage("命令下发失败");
                        new Handler().postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (mSettingDialog != null)
                                {
                                    mSettingDialog.hide();
                                }
                            }
                        }, 1500);
                        mIgtActionSubmit.setEnabled(true);
                    }
                });
			}
		};

		// Same flow as the temperature listener: show the result text, then hide the dialog after
		// 1500 ms.
		mOnSetChillerOnOffListener = new OnSetChillerOnOffListener()
		{
			@Override
			public void onSetChillerOnOffSuccessed()
			{
			    mHandler.post(new Runnable()
			    {
			        @Override
			        public void run()
			        {
			            if (mSettingDialog == null)
			            {
			                return;
			            }
			            mSettingDialog.setMessage("命令下发成功");
			            new Handler().postDelayed(new Runnable()
			            {
			                @Override
			                public void run()
			                {
			                    if (mSettingDialog != null)
			                    {
			                        mSettingDialog.hide();
			                    }
			                }
			            }, 1500);
			        }
			    });
			}

			@Override
			public void onSetChillerOnOffFailed()
			{
			    mHandler.post(new Runnable()
                {
		            @Override
		            public void run()
		            {
		                if (mSettingDialog == null)
		                {
		                    return;
		                }
		                mSettingDialog.setMessage("命令下发失败");
		                new Handler().postDelayed(new Runnable()
		                {
		                    @Override
		                    public void run()
		                    {
		                        if (mSettingDialog != null)
		                        {
		                            mSettingDialog.hide();
		                        }
		                    }
		                }, 1500);
		            }
                });
			}
		};

		mLstChillerSetting.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id)
			{
				// Maps the list row to a zero-based chiller index. Example: with chillerCount 3,
				// position 5 gives 5 - 3 - 2 = 0, titled #1. Without data the index is 0.
				int chillerIndex = 0;
				if (mChillerData != null)
				{
					chillerIndex = position - mChillerData.chillerCount - 2;
				}
				
                FloatNumberPicker picker = new FloatNumberPicker(ChillerSettingActivity.this);
                picker.setOffset(1);
                picker.setTextSize(14);
                picker.setRange(PickeViewInfo.minValue, PickeViewInfo.maxValue, PickeViewInfo.step);
                picker.setLabel("℃");
                picker.setTitleText(String.format("#%d冷机", (chillerIndex + 1)));
                // The picker opens on the chiller's current setting, formatted with Locale.US so
                // the decimal point is '.' for Float.valueOf in getIndex; for example 7.46 formats
                // as "7.5" and selects index 25.
                if (mChillerData != null && mChillerData.chillerCount > chillerIndex)
                {
                	picker.setSelectedIndex(PickeViewInfo.getIndex(String.format(Locale.US, "%.1f", mChillerData.chillerOperatingData.get(chillerIndex).chillingWaterSupplyTempSetting)));
                }
                else
                {
                	picker.setSelectedIndex(0);
                }
                picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener()
                {
                    @Override
                    public void onOptionPicked(String option)
                    {
        				// The index is recomputed from the captured position and mChillerData is
        				// read again, so the check below uses whatever data is current when the
        				// user picks a value.
        				int chillerIndex = 0;
        				if (mChillerData != null)
        				{
        					chillerIndex = position - mChillerData.chillerCount - 2;
        				}

                        if (mChillerData != null && mChillerData.chillerCount > chillerIndex)
                        {
                            String message = String.format("将#%d冷机冷冻水供水温度设置为%s℃，确认提交吗？", (chillerIndex + 1), option);
                            List<String> chillerIndexs = new ArrayList<String>();
                            List<String> tempSettings = new ArrayList<String>();
                            // The tasks take parallel lists of one-based chiller numbers and
                            // values; here each list holds a single entry, so chiller index 0 is
                            // sent as "1" alongside the picked option text.
                            chillerIndexs.add(String.valueOf((chillerIndex + 1)));
                            tempSettings.add(option);
                            submitTempSetting(message, chillerIndexs, tempSettings);
                        }
                    }
                });
                
                picker.show();
			}
		});

		// Registered here and unregistered in onDestroy using the same stored instance.
		DataManager.getInstance().registerOnChillerDataChangedListener(mOnChillerDataChangedListener = new OnChillerDataChangedListener()
        {
            @Override
            public void onChillerDataChanged(Monitor monitor, ChillerData data)
            {
                // Data that arrives before the adapter exists is ignored; after that it replaces
                // mChillerData, which the item-click and on/off handlers read.
                if (mChillerSettingAdapter != null)
                {
                    mChillerData = data;
                    mChillerSettingAdapter.reload(mChillerData);
                }
            }
        });
	}

	/**
	 * Handles the on/off request for the chiller whose one-based number is the view's Integer tag.
	 * Status 0 asks to send "1", status 2 asks to send "0", and any other status does nothing.
	 * Example: tag 2 with chillerRunStatus 0 sends ["2"] and ["1"].
	 */
	@Override
	public void click(View v)
	{
		List<String> chillerIndexs = new ArrayList<String>();
		List<String> onOffSettings = new ArrayList<String>();
		chillerIndexs.add(String.valueOf(v.getTag()));

		// The tag is one-based, so 1 is subtracted to index into chillerOperatingData.
		int status = mChillerData.chillerOperatingData.get(((Integer) v.getTag()).intValue() - 1).chillerRunStatus;
		if (status == 0)
		{
			onOffSettings.add("1");
			String message = String.format("确定要开启#%d冷机吗？", v.getTag());
			submitOnOffSetting(message, chillerIndexs, onOffSettings);
		}
		else if (status == 2)
		{
			onOffSettings.add("0");
			String message = String.format("确定要关闭#%d冷机吗？", v.getTag());
			submitOnOffSetting(message, chillerIndexs, onOffSettings);
		}
	}

	/**
	 * Nothing is sent until the user confirms. On confirm, the submit button is disabled, the
	 * progress dialog is shown, and the task is queued on AsynLoader, whose listener later reports
	 * the result.
	 */
	private void submitTempSetting(String message, final List<String> chillerIndexs, final List<String> tempSettings)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(ChillerSettingActivity.this);
		builder.setMessage(message);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
                mIgtActionSubmit.setEnabled(false);

				mSettingDialog.setMessage("正在设置...");
                mSettingDialog.show();

				// The task field is overwritten on each submission; the listener fields built in
				// setupListeners must already exist, which the call order in onCreate ensures.
				mSetChillerTempTask = new SetChillerTempTask(getApplicationContext(), mUser, mMonitor, chillerIndexs, tempSettings, mOnSetChillerTempListener);
				AsynLoader.getInstace().submitOrderTask(mSetChillerTempTask);

				dialog.dismiss();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Same confirm-then-submit flow as submitTempSetting, using the on/off task and listener.
	 */
	private void submitOnOffSetting(String message, final List<String> chillerIndexs, final List<String> onOffSettings)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(ChillerSettingActivity.this);
		builder.setMessage(message);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
                mIgtActionSubmit.setEnabled(false);
                
				mSettingDialog.setMessage("正在操作...");
				mSettingDialog.show();

				mSetChillerOnOffTask = new SetChillerOnOffTask(getApplicationContext(), mUser, mMonitor, chillerIndexs, onOffSettings, mOnSetChillerOnOffListener);
				AsynLoader.getInstace().submitOrderTask(mSetChillerOnOffTask);

				dialog.dismiss();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		builder.show();
	}

    /**
     * Shows the text resource chiller_setting_alert_info in an alert whose single button only
     * closes it.
     */
    private void showTempSettingDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(ChillerSettingActivity.this);
        builder.setMessage(R.string.chiller_setting_alert_info);
        builder.setIcon(android.R.drawable.ic_dialog_alert);
        builder.setPositiveButton("我知道了", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        builder.show();
    }
}
