/*
 * Shows one category of notifications for the current user in a list, with a long-press menu for
 * deleting one row, deleting all rows after confirmation, or copying a row's text to the
 * clipboard. onCreate reads the category from the launching intent, then builds the action bar,
 * views and listeners in that order, since each step uses fields the step before it set. The
 * list's cursor adapter is shared by three parties: the menu actions, the data-change listener
 * that reloads it, and onPause, which hands the adapter's read records to a background task. The
 * listener registered with DataManager during setup is removed in onDestroy.
 */
package cn.com.brilabex.wewatt;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.brilabex.wewatt.components.AsynLoader;
import cn.com.brilabex.wewatt.data.DataManager;
import cn.com.brilabex.wewatt.data.OnNotificationChangedListener;
import cn.com.brilabex.wewatt.data.User;
import cn.com.brilabex.wewatt.loader.MarkNotificationsReadTask;
import cn.com.brilabex.wewatt.view.ListViewContextMenu;
import cn.com.brilabex.wewatt.view.NotificationCursorAdapter;

import com.umeng.message.PushAgent;

/**
 * NotificationActivity
 * 
 * <pre>
 * 报警信息页面代码
 * </pre>
 * 
 */
public class NotificationActivity extends Activity {

    /**
     * Intent extra holding the category number; setupActionBar maps 1 to 4 to titles, and the
     * value is also passed to the cursor adapter factory.
     */
    public static final String  KEY_CATEROGY        = "Caterogy";
    public static final String  KEY_MONITOR_ID      = "MonitorID";

    /**
     * Category taken from the intent; it stays 0 when the intent or extra is missing, and 0
     * selects the app-name title.
     */
    private int                 mCaterogy           = 0;

    private ImageButton         mIgtActionBack      = null;

    private User                mUser               = null;
    private ListView            mLstNotifications   = null;
    private ListViewContextMenu mNotificationsListContextMenu = null;
    private NotificationCursorAdapter mNotificationCursorAdapter = null;

    private ClipboardManager    mClipboardManager   = null;
    /**
     * Kept in a field so onDestroy can unregister the same instance that setupListeners
     * registered.
     */
    private OnNotificationChangedListener mOnNotificationChangedListener = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        PushAgent.getInstance(getApplicationContext()).onAppStart();

        // Must run before setupActionBar and setupViews, which read mCaterogy and mUser.
        initializeIntent();

        setupActionBar();
        // setupViews looks up the back button inside the custom action-bar view, so it must follow
        // setupActionBar; setupListeners then needs the views and adapter that setupViews assigns.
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

        // Runs on every pause, passing the user, DataManager's current monitor and the adapter's
        // read records, and submits the task to AsynLoader instead of running it here.
        MarkNotificationsReadTask task = new MarkNotificationsReadTask(getApplicationContext(),
                                                                       mUser,
                                                                       DataManager.getInstance().getCurrentMonitor(),
                                                                       mNotificationCursorAdapter.getReadRecords());
        AsynLoader.getInstace().submitConcurrencyTask(task);
    }

    @Override
    protected void onDestroy() {
        // Removes the listener registered in setupListeners so DataManager no longer holds it
        // after the activity is gone.
        DataManager.getInstance().unregisterOnNotificationChangedListener(mOnNotificationChangedListener);
        super.onDestroy();
    }

    private void initializeIntent() {
        Intent intent = this.getIntent();
        if (intent != null) {
            // The user comes from DataManager, not the intent; if there is no intent, mUser stays
            // null and mCaterogy stays 0.
            mUser = DataManager.getInstance().getCurrentUser();
            mCaterogy = intent.getIntExtra(KEY_CATEROGY, 0);
        }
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
            actionBar.setCustomView(R.layout.actionbar_notifications);

            // The title view exists only after setCustomView has inflated the custom layout.
            TextView txvTitle = (TextView) actionBar.getCustomView()
                    .findViewById(R.id.TextViewTitle);
            // Example: category 2 sets both the action-bar title and the custom TextView to the
            // low power factor string; any value outside 1 to 4 falls through to the app name.
            switch (mCaterogy) {
                case 1: {
                    actionBar.setTitle(R.string.notifications_high_load_notification);
                    txvTitle.setText(R.string.notifications_high_load_notification);
                    break;
                }
                case 2: {
                    actionBar.setTitle(R.string.notifications_low_power_factor_notification);
                    txvTitle.setText(R.string.notifications_low_power_factor_notification);
                    break;
                }
                case 3: {
                    actionBar.setTitle(R.string.notifications_environment_notification);
                    txvTitle.setText(R.string.notifications_environment_notification);
                    break;
                }
                case 4: {
                    actionBar.setTitle(R.string.notifications_auto_control_information);
                    txvTitle.setText(R.string.notifications_auto_control_information);
                    break;
                }
                default:
                    actionBar.setTitle(R.string.app_name);
                    txvTitle.setText(R.string.app_name);
                    break;
            }
        }
    }

    private void setupViews() {
        mClipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Built on the application context and reused for every long press on the list.
        mNotificationsListContextMenu = new ListViewContextMenu(this.getApplicationContext());
        mLstNotifications = (ListView) this.findViewById(R.id.ListViewNotifications);
        mIgtActionBack = (ImageButton) this.getActionBar().getCustomView()
                .findViewById(R.id.ButtonBack);

        // Created for this user and category; the same instance is later read by onPause and
        // reloaded by the change listener.
        mNotificationCursorAdapter = NotificationCursorAdapter
                .createNotificationCursorAdapter(getApplicationContext(), mUser, mCaterogy);
        mLstNotifications.setAdapter(mNotificationCursorAdapter);
    }

    private void setupListeners() {
        mNotificationsListContextMenu
                .setOnContextMenuActionListener(new ListViewContextMenu.OnContextMenuActionListener() {
                    @Override
                    public void onDeleteAction(View achorView, AdapterView<?> parent, int position,
                            long id) {
                        // Takes the adapter from the list that raised the action and stores it
                        // back into the field before deleting the row at that position.
                        mNotificationCursorAdapter = (NotificationCursorAdapter) parent.getAdapter();
                        mNotificationCursorAdapter.delete(position);
                    }

                    @Override
                    public void onDeleteAllAction(View achorView, final AdapterView<?> parent,
                            int position, long id) {

                        // Delete-all asks for confirmation first; nothing is removed unless the
                        // positive button is pressed.
                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                NotificationActivity.this);
                        builder.setTitle(R.string.notification_context_menu_delete_all_dialog_title);
                        builder.setMessage(R.string.notification_context_menu_delete_all_dialog_message);
                        builder.setIcon(android.R.drawable.ic_dialog_alert);

                        // 肯定按钮
                        builder.setPositiveButton(R.string.notification_context_menu_delete_all_dialog_ok,
                                                  new DialogInterface.OnClickListener() {

                                                      @Override
                                                      public void onClick(DialogInterface dialog,
                                                              int which) {
                                                          mNotificationCursorAdapter = (NotificationCursorAdapter) parent
                                                                  .getAdapter();
                                                          // Removes every row through the adapter of the list
                                                          // that opened the menu.
                                                          mNotificationCursorAdapter.deleteAll();
                                                      }
                                                  });

                        // 否定按钮
                        builder.setNegativeButton(R.string.notification_context_menu_delete_all_dialog_cancel,
                                                  new DialogInterface.OnClickListener() {

                                                      // The cancel button has no action of its own; the
                                                      // dialog simply closes.
                                                      @Override
                                                      public void onClick(DialogInterface dialog,
                                                              int which) {
                                                      }
                                                  });

                        builder.show();

                    }

                    @Override
                    public void onCopyAction(View achorView, AdapterView<?> parent, int position,
                            long id) {
                        NotificationCursorAdapter notificationAdapter = (NotificationCursorAdapter) parent
                                .getAdapter();

                        // Builds a clip whose label and single MIME type come from
                        // Config.Notifications, holding one item with the text of the pressed row,
                        // then makes it the primary clip.
                        ClipDescription clipDescription = new ClipDescription(Config.Notifications.ClipDescription,
                                new String[] { Config.Notifications.ClipMimeType });
                        ClipData.Item item = new ClipData.Item(notificationAdapter.getItemContentString(position));
                        ClipData clip = new ClipData(clipDescription, item);
                        mClipboardManager.setPrimaryClip(clip);
                    }
                });

        mLstNotifications.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                View contentView = view.findViewById(R.id.LayoutNotifications);
                // Centres the menu horizontally over the row: with a 600 px wide row and a 200 px
                // menu, x = 0.5 * (600 - 200) = 200.
                int xPosition = (int) (0.5f * (contentView.getWidth() - mNotificationsListContextMenu
                        .getWidth()));
                // showAsDropDown places the menu below the anchor, so a negative offset of half
                // the row height plus half the menu height lifts it until its centre meets the
                // row's centre: a 120 px row and an 80 px menu give y = -100, so the menu spans 20
                // to 100 px of the row.
                int yPosition = -(int) (0.5f * (contentView.getHeight() + mNotificationsListContextMenu
                        .getHeight()));

                mNotificationsListContextMenu.showAsDropDown(contentView, xPosition, yPosition);
                // Tells the menu which list, row view, position and id its delete and copy actions
                // apply to.
                mNotificationsListContextMenu.setActionSender(parent, view, position, id);

                // Returning true consumes the long press, so no item click is delivered for it.
                return true;
            }
        });

        mIgtActionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the activity also triggers onPause, which submits the read-marking task.
                NotificationActivity.this.finish();
            }
        });

        // A listener is added on each onCreate and removed in onDestroy.
        DataManager.getInstance().registerOnNotificationChangedListener(mOnNotificationChangedListener = new OnNotificationChangedListener() {
            @Override
            public void onNotificationChanged() {
                // Reloads the list's adapter whenever DataManager reports a notification change;
                // the null check skips the reload if no adapter is set.
                if (mNotificationCursorAdapter != null) {
                    mNotificationCursorAdapter.reload();
                }
            }
        });
    }
}
