/*
 * Lists the current user's monitors with a search box that filters them, and makes the tapped
 * monitor DataManager's current monitor before closing. The search view starts hidden. The search
 * button toggles it and, when showing it, focuses it and toggles the soft keyboard after a short
 * delay. Each text change in the search view is passed to the adapter's filter, and a tap on the
 * list reads the item at the tapped position.
 */
package cn.com.brilabex.wewatt;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SearchView;

import cn.com.brilabex.wewatt.data.DataManager;
import cn.com.brilabex.wewatt.data.Monitor;
import cn.com.brilabex.wewatt.view.SelectMonitorSearchAdapter;

import com.umeng.message.PushAgent;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * SelectMonitorSearchActivity
 * 
 * <pre>
 * 选择监测点界面代码
 * </pre>
 * 
 */
public class SelectMonitorSearchActivity extends Activity {

    private List<Monitor> mMonitors = null;
    private ListView mLstMonitor = null;
    private SearchView mSrhView = null;
    private ImageButton mIgtActionBack = null;
    private ImageButton mIgtActionSearch = null;

    private SelectMonitorSearchAdapter mSelectMonitorSearchAdapter = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_monitor_search);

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
        // No extras are read; the monitors come from DataManager for the current user.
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
            actionBar.setCustomView(R.layout.actionbar_select_monitor_search);
            actionBar.setTitle(R.string.activity_select_monitor);
        }
    }

    private void setupViews() {
        mLstMonitor = (ListView) findViewById(R.id.MonitorListView);
        mSrhView = (SearchView) findViewById(R.id.SearchView);
        // Kept hidden until the search button is pressed.
        mSrhView.setVisibility(View.GONE);
        mIgtActionBack = (ImageButton) getActionBar().getCustomView().findViewById(R.id.ButtonBack);
        // Both buttons come from the custom action-bar view, which exists only after
        // setupActionBar has set it.
        mIgtActionSearch = (ImageButton) getActionBar().getCustomView().findViewById(
                R.id.ButtonSearch);

        mSelectMonitorSearchAdapter = new SelectMonitorSearchAdapter(getApplicationContext(),
                mMonitors);
        mLstMonitor.setAdapter(mSelectMonitorSearchAdapter);
    }

    private void setupListeners() {
        mSrhView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String filterText) {
                // Every keystroke refilters the adapter; returning true marks the change as
                // handled.
                mSelectMonitorSearchAdapter.getFilter().filter(filterText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the SearchView's default handling, since
                // filtering already follows each change.
                return false;
            }
        });

        mIgtActionBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SelectMonitorSearchActivity.this.finish();
            }
        });

        mIgtActionSearch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only VISIBLE and GONE are set in this class, so the toggle switches between
                // them; any other visibility leaves the view as it is.
                if (mSrhView.getVisibility() == View.VISIBLE) {
                    mSrhView.setVisibility(View.GONE);
                } else if (mSrhView.getVisibility() == View.GONE) {
                    mSrhView.setVisibility(View.VISIBLE);

                    // Focus is made available and requested so that the keyboard opened below
                    // targets the search field.
                    mSrhView.setFocusable(true);
                    mSrhView.setFocusableInTouchMode(true);
                    mSrhView.requestFocus();

                    // The 100 ms delay lets the view become visible and focused before the
                    // keyboard is toggled; the task runs on the Timer's own thread.
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        public void run() {
                            InputMethodManager inputMethodManager = (InputMethodManager) mSrhView
                                    .getContext().getSystemService(
                                            Context.INPUT_METHOD_SERVICE);

                            // toggleSoftInput flips the keyboard's state, showing it when it is
                            // hidden.
                            inputMethodManager.toggleSoftInput(0,
                                    InputMethodManager.HIDE_NOT_ALWAYS);
                            // The timer has done its one task, so its thread ends.
                            timer.cancel();
                        }
                    }, 100);
                }
            }
        });
        
        mIgtActionSearch.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Dims the button while pressed, until the touch is released or cancelled.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setAlpha(0.1f);
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    v.setAlpha(1.0f);
                }
                // Returning false lets the click listener still receive the touch, so dimming does
                // not block the toggle.
                return false;
            }
        });

        mLstMonitor.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item at the tapped position of the filtered list is cast to Monitor and
                // stored as the current monitor before the screen closes.
                DataManager.getInstance()
                        .setCurrentMonitor((Monitor) mLstMonitor.getItemAtPosition(position));
                SelectMonitorSearchActivity.this.finish();
            }
        });
    }
}
