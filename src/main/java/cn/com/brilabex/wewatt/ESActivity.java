/*
 * Screen showing energy-storage status for the current monitor: charge and alarm state, time,
 * power, remaining and single charge or discharge energy, SOC and SOH. onCreate takes the current
 * user, monitor and ESData from DataManager, sets up a custom action bar, renders the data through
 * reload, and registers a DataManager listener that stores and re-renders each new ESData. An
 * ESDataPollingTask runs between onResume and onPause, the refresh button resumes it, and
 * onDestroy unregisters the listener.
 */
package cn.com.brilabex.wewatt;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.brilabex.wewatt.data.DataManager;
import cn.com.brilabex.wewatt.data.ESData;
import cn.com.brilabex.wewatt.data.Monitor;
import cn.com.brilabex.wewatt.data.OnESDataChangedListener;
import cn.com.brilabex.wewatt.data.User;
import cn.com.brilabex.wewatt.loader.ESDataPollingTask;
import cn.com.brilabex.wewatt.utils.CalendarUtils;

import com.umeng.message.PushAgent;

public class ESActivity extends Activity {

    private User mUser = null;
    private Monitor mMonitor = null;
    private ESData mESData = null;
    private ESDataPollingTask mESDataPollingTask = null;
    /**
     * Kept so onDestroy can unregister the same listener instance that was registered.
     */
    private OnESDataChangedListener mOnESDataChangedListener = null;

    private ImageButton mIgtActionBack = null;
    private ImageButton mIgtActionRefresh = null;

    private TextView mTvChargeState = null;
    private TextView mTvAlarmState = null;
    private TextView mTvTime = null;
    private TextView mTvPower = null;
    private TextView mTvRemainChargeKwh = null;
    private TextView mTvRemainDisChargeKwh = null;
    private TextView mTvSingleChargeKwh = null;
    private TextView mTvSingleDischargeKwh = null;
    private TextView mTvSoc = null;
    private TextView mTvSoh = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_es);

        // Reports the app start to the Umeng push SDK.
        PushAgent.getInstance(getApplicationContext()).onAppStart();

        // Must precede setupViews, because setupViews calls reload(mESData) at its end.
        initializeIntent();

        setupActionBar();
        setupViews();
        setupListeners();

        // Created after the views; onResume and the refresh click both rely on it being non-null.
        mESDataPollingTask = new ESDataPollingTask(getApplicationContext());
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Polling is active only while the screen is in the foreground.
        mESDataPollingTask.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        mESDataPollingTask.pause();
    }

    @Override
    protected void onDestroy() {
        DataManager.getInstance().unregisterOnESDataChangedListenerr(mOnESDataChangedListener);
        super.onDestroy();
    }

    private void initializeIntent() {
        mUser = DataManager.getInstance().getCurrentUser();
        mMonitor = DataManager.getInstance().getCurrentMonitor();
        mESData = DataManager.getInstance().getCurrentESData();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setupActionBar() {
        // Hides the title, home icon and logo so the actionbar_es layout fills the bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ActionBar actionBar = getActionBar();
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setCustomView(R.layout.actionbar_es);
            actionBar.setTitle(R.string.activity_es);
        }
    }

    private void setupViews() {
        // Both buttons are found inside the custom view that setupActionBar installed, so that
        // method must run first.
        mIgtActionBack = (ImageButton) getActionBar().getCustomView().findViewById(R.id.ButtonBack);
        mIgtActionRefresh = (ImageButton) getActionBar().getCustomView().findViewById(R.id.ButtonRefresh);

        mTvChargeState = (TextView) findViewById(R.id.chargeState);
        mTvAlarmState = (TextView) findViewById(R.id.alarmState);
        mTvTime = (TextView) findViewById(R.id.time);
        mTvPower = (TextView) findViewById(R.id.power);
        mTvRemainChargeKwh = (TextView) findViewById(R.id.remainChargeKwh);
        mTvRemainDisChargeKwh = (TextView) findViewById(R.id.remainDischargeKwh);
        mTvSingleChargeKwh = (TextView) findViewById(R.id.singleChargeKwh);
        mTvSingleDischargeKwh = (TextView) findViewById(R.id.singleDischargeKwh);
        mTvSoc = (TextView) findViewById(R.id.soc);
        mTvSoh = (TextView) findViewById(R.id.soh);

        // Renders whatever DataManager held at creation; a null value shows the placeholder texts.
        reload(mESData);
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
                // Refresh reuses the polling task's resume rather than starting a separate load.
                mESDataPollingTask.resume();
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
                // Returning false leaves the touch unconsumed, so the click listener still runs.
                return false;
            }
        });

        // The assignment inside the argument keeps the listener for onDestroy.
        DataManager.getInstance().registerOnESDataChangedListener(mOnESDataChangedListener = new OnESDataChangedListener() {

            @Override
            public void onESDataChanged(Monitor monitor, ESData esData) {
                // There is no null check here, so a null esData falls into reload's placeholder
                // branch.
                mESData = esData;
                reload(mESData);
            }
        });

    }

    /**
     * Writes every field of data into its TextView. With null, both state labels show 未知 and the
     * numeric fields show ---, while mTvTime keeps whatever text it had.
     */
    private void reload(ESData data) {
        if (data == null) {
            mTvChargeState.setText("未知");
            mTvAlarmState.setText("未知");
            mTvPower.setText("---");
            mTvRemainChargeKwh.setText("---");
            mTvRemainDisChargeKwh.setText("---");
            mTvSingleChargeKwh.setText("---");
            mTvSingleDischargeKwh.setText("---");
            mTvSoc.setText("---");
            mTvSoh.setText("---");
        } else {
            // 状态数据
            if (data.chargeState == 0 && data.dischargeState == 0) {
                // Both flags 0 gives 待机, and both flags 1 gives 未知. chargeState 1 alone gives 充电,
                // and any other combination, such as chargeState 0 with dischargeState 1 or
                // chargeState 2, gives 放电.
                mTvChargeState.setText("待机");
            } else if (data.chargeState == 1 && data.dischargeState == 1) {
                mTvChargeState.setText("未知");
            } else if (data.chargeState == 1) {
                mTvChargeState.setText("充电");
            } else {
                mTvChargeState.setText("放电");
            }

            // Only 0 counts as 正常; any other alarmState value, not just 1, shows 异常.
            if (data.alarmState == 0) {
                mTvAlarmState.setText("正常");
            } else {
                mTvAlarmState.setText("异常");
            }

            mTvTime.setText(CalendarUtils.longToDateString("MM-dd HH:mm", data.occurTime));
            // NaN marks a missing reading and shows ---; other values get one decimal, so 12.34f
            // becomes 12.3 kW. String.format uses the default locale, so the decimal separator can
            // be a comma.
            mTvPower.setText(Float.isNaN(data.power) ? "---" : String.format("%.1f kW", data.power));
            mTvRemainChargeKwh.setText(Float.isNaN(data.remainChargeKwh) ? "---" : String.format("%.1f kWh", data.remainChargeKwh));
            mTvRemainDisChargeKwh.setText(Float.isNaN(data.remainDischargeKwh) ? "---" : String.format("%.1f kWh", data.remainDischargeKwh));
            mTvSingleChargeKwh.setText(Float.isNaN(data.singleChargeKwh) ? "---" : String.format("%.1f kWh", data.singleChargeKwh));
            mTvSingleDischargeKwh.setText(Float.isNaN(data.singleDischargeKwh) ? "---" : String.format("%.1f kWh", data.singleDischargeKwh));
            // %% prints a literal percent sign, so a soc of 87.46f shows as 87.5%.
            mTvSoc.setText(Float.isNaN(data.soc) ? "---" : String.format("%.1f%%", data.soc));
            mTvSoh.setText(Float.isNaN(data.soh) ? "---" : String.format("%.1f%%", data.soh));
        }

    }
}
