/*
 * Lists the current user's monitors, makes the tapped one DataManager's current monitor, then
 * closes. The monitor list is read once in onCreate and handed to the adapter. The back button in
 * the custom action bar closes the screen without changing the selection.
 */
package cn.com.brilabex.wewatt;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import cn.com.brilabex.wewatt.data.DataManager;
import cn.com.brilabex.wewatt.data.Monitor;
import cn.com.brilabex.wewatt.view.SelectMonitorAdapter;

import com.umeng.message.PushAgent;

import java.util.List;

/**
 * SelectMonitorActivity
 * 
 * <pre>
 * 选择监测点界面代码
 * </pre>
 * 
 */
public class SelectMonitorActivity extends Activity {

    private List<Monitor> mMonitors = null;
    private ListView mLstMonitor = null;
    private ImageButton mIgtActionBack = null;

    private SelectMonitorAdapter mSelectMonitorAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_monitor);

        PushAgent.getInstance(getApplicationContext()).onAppStart();

        initializeIntent();

        setupActionBar();
        setupViews();
        setupListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initializeIntent() {
        // Reads no intent extras; the list is taken from DataManager for the current user when the
        // activity is created.
        mMonitors = DataManager.getInstance().getCurrentUserMonitorList();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setupActionBar() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ActionBar actionBar = this.getActionBar();
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
            // This custom layout supplies the back button that setupViews looks up, so this method
            // must run first.
            actionBar.setCustomView(R.layout.actionbar_select_monitor);
            actionBar.setTitle(R.string.activity_select_monitor);
        }
    }

    private void setupViews() {
        mLstMonitor = (ListView) findViewById(R.id.MonitorListView);
        mIgtActionBack = (ImageButton) getActionBar().getCustomView().findViewById(R.id.ButtonBack);

        // The adapter receives the list taken in initializeIntent, which must run before this.
        mSelectMonitorAdapter = new SelectMonitorAdapter(getApplicationContext(), mMonitors);
        mLstMonitor.setAdapter(mSelectMonitorAdapter);
    }

    private void setupListeners() {
        mIgtActionBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SelectMonitorActivity.this.finish();
            }
        });

        mLstMonitor.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item at the tapped position is cast to Monitor, so the adapter's items must
                // be Monitor objects; the selection is stored before finish returns to the
                // previous screen.
                DataManager.getInstance()
                        .setCurrentMonitor((Monitor) mLstMonitor.getItemAtPosition(position));
                SelectMonitorActivity.this.finish();
            }
        });
    }
}
