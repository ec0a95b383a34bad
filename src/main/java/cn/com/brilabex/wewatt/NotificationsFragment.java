/*
 * Shows notification categories with their unread counts and opens NotificationActivity for the
 * tapped category. The list item's id is sent as the category, and the current monitor's ID
 * travels along with it. A DataManager listener refreshes the counts while the view exists; it is
 * registered in setupListeners and removed in onDestroyView.
 */
package cn.com.brilabex.wewatt;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.brilabex.wewatt.data.DataManager;
import cn.com.brilabex.wewatt.data.Monitor;
import cn.com.brilabex.wewatt.data.OnNotificationChangedListener;
import cn.com.brilabex.wewatt.view.NotificationClassificationAdapter;

/**
 * NotificationsFragment
 * 
 * <pre>
 * 报警信息页面代码
 * </pre>
 * 
 */
public class NotificationsFragment extends BaseFragment {

    /**
     * Created with the fragment, so posted work runs on the looper of the thread that constructed
     * it.
     */
    private Handler                           mHandler          = new Handler();
    private ListView                          mLstNotification  = null;
    private NotificationClassificationAdapter mAdapter          = null;

    private OnNotificationChangedListener     mNotifyListener   = null;

    public NotificationsFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notifications, container, false);

        setupViews(rootView);
        setupListeners();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        DataManager.getInstance().unregisterOnNotificationChangedListener(mNotifyListener);
        super.onDestroyView();
    }

    private void setupViews(View rootView) {
        mLstNotification = (ListView) rootView
                .findViewById(R.id.ListViewNotificationClassification);

        mAdapter = new NotificationClassificationAdapter(this.getActivity());
        mLstNotification.setAdapter(mAdapter);
    }

    private void setupListeners() {
        mLstNotification.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row id is the category passed on; it is cast to int for the extra because
                // NotificationActivity reads it with getIntExtra.
                final long caterogy = id;

                // Posting defers the activity start until the click handling has returned.
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        Monitor monitor = DataManager.getInstance().getCurrentMonitor();
                        // With no current monitor selected, the tap does nothing.
                        if (monitor != null) {
                            Intent intent = new Intent();
                            intent.setClass(getActivity(), NotificationActivity.class);
                            intent.putExtra(NotificationActivity.KEY_MONITOR_ID, monitor.monitorID);
                            intent.putExtra(NotificationActivity.KEY_CATEROGY, (int) caterogy);
                            startActivity(intent);
                        }
                    }
                });

            }
        });

        // The listener is built once per fragment instance and reused when the view is recreated,
        // so the same object is registered here and unregistered in onDestroyView.
        if (mNotifyListener == null) {
            mNotifyListener = new OnNotificationChangedListener() {

                @Override
                public void onNotificationChanged() {
                    mAdapter.setNotificationCounts(DataManager.getInstance()
                            .getUnreadNotificationCount());
                }
            };
        }
        // Sets the counts immediately so the list is correct before the first change callback
        // arrives.
        mAdapter.setNotificationCounts(DataManager.getInstance().getUnreadNotificationCount());
        DataManager.getInstance().registerOnNotificationChangedListener(mNotifyListener);
    }
}
