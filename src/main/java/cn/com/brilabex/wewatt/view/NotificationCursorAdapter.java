/*
 * Binds one category of stored notifications for a user to list rows, giving each row its occur
 * time, a monitor-prefixed title, the detail, a read or unread background and, for the first row
 * seen in each day group, a today, yesterday or earlier label. Instances come from
 * createNotificationCursorAdapter, which queries the database and records the column indices that
 * every later read uses by position. delete, deleteAll and reload each run a
 * ReloadNotificatonsTask on AsynLoader and swap in the cursor it returns. The day-label claims in
 * mShowLabelIDs are cleared around those swaps so labels are reassigned against the new rows.
 */
package cn.com.brilabex.wewatt.view;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import cn.com.brilabex.wewatt.R;
import cn.com.brilabex.wewatt.components.AsynLoader;
import cn.com.brilabex.wewatt.data.DataBaseOperator;
import cn.com.brilabex.wewatt.data.User;
import cn.com.brilabex.wewatt.loader.ReloadNotificatonsTask;
import cn.com.brilabex.wewatt.loader.ReloadNotificatonsTask.OnReloadFinishListener;
import cn.com.brilabex.wewatt.utils.CalendarUtils;
import cn.com.brilabex.wewatt.utils.SparseLongArray;

import java.util.Calendar;

public class NotificationCursorAdapter extends CursorAdapter {

	private Integer [] mColumnIndices = null;
	private Context mContext = null;
	private User mUser = null;
	private Handler mHandler = new Handler();
	/**
	 * Holds every id that fillContentView has bound, with the id as both key and value; delete
	 * drops one entry, deleteAll drops them all, and getReadRecords exposes the set.
	 */
	private SparseLongArray mReadItemRecords = new SparseLongArray();
	private int mCaterogy = 0;
	private String [] mLabels = null;
	/**
	 * For day groups 0 (today), 1 (yesterday) and 2 (older), holds the id of the row that owns the
	 * group's label, or 0 when no row has claimed it yet.
	 */
	private long [] mShowLabelIDs = null;
	private Calendar[] mCalendars = null;
	
	private NotificationCursorAdapter(Context context, Cursor c, User user) {
		// FLAG_REGISTER_CONTENT_OBSERVER makes the adapter react when the cursor reports that its
		// content changed.
		super(context, c, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		mContext = context;
		mUser = user;
		mLabels = new String [3];
		mLabels[0] = context.getResources().getString(R.string.notifications_date_today);
		mLabels[1] = context.getResources().getString(R.string.notifications_date_yesterday);
		mLabels[2] = context.getResources().getString(R.string.notifications_date_before_yesterday);
		
		mShowLabelIDs = new long[3];
	}
	
	public static NotificationCursorAdapter createNotificationCursorAdapter (Context context, User user, int caterogy){
		DataBaseOperator operator = new DataBaseOperator(context);
		Cursor c = operator.getNotifications(user, caterogy);
		
		NotificationCursorAdapter adapter = new NotificationCursorAdapter(context, c, user);
		
		// The order matters: position 0 is the id, 1 the occur time in milliseconds, 2 the title,
		// 3 the detail, 4 the category, 5 the unread flag and 6 the monitor abbreviation.
		// fillContentView and getItemContentString read by these positions.
		Integer [] columnIndices = new Integer [] {
			c.getColumnIndex ("NotificationID"),
			c.getColumnIndex ("OccurTime"),
			c.getColumnIndex ("Title"),
			c.getColumnIndex ("Detail"),
			c.getColumnIndex ("Category"),
			c.getColumnIndex ("IsUnread"),
			c.getColumnIndex ("MonitorNameAbbreviation")
		};
		
		adapter.setCursorColumnIndices(columnIndices);
		adapter.setCaterogy(caterogy);
		return adapter;
	}
	
	
	public void setCaterogy(int caterogy){
		mCaterogy = caterogy;
	}
	
	public void setCursorColumnIndices (Integer ... cursorColumnIndices){
		mColumnIndices = cursorColumnIndices;
	}
	
	/**
	 * Builds one string as abbreviation, then title, then the time in parentheses formatted
	 * year-month-day hour:minute:second, then the detail. Calendar months count from 0, hence the
	 * + 1.
	 */
	public String getItemContentString (int position){
		Cursor cursor = (Cursor)getItem(position);
    	Calendar calendar = Calendar.getInstance();
    	calendar.setTimeInMillis(cursor.getLong(mColumnIndices[1]));
    	String occurTimeText = String.format("%04d-%02d-%02d %02d:%02d:%02d", 
    			calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), 
    			calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
    	
    	String contentString = cursor.getString(mColumnIndices[6]);
		contentString += cursor.getString(mColumnIndices[2]) + "(";
		contentString += occurTimeText + ")";
		contentString += cursor.getString(mColumnIndices[3]);
		return contentString;
	}
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View contentView = LayoutInflater.from(context).inflate(R.layout.listitem_notification_message_item, null);
		
		return fillContentView(cursor, contentView);
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		fillContentView(cursor, view);
	}
	
	/**
	 * newView and bindView both use this, so new and recycled rows get the same filling, including
	 * the label claim and the read record.
	 */
	private final View fillContentView (Cursor cursor, View contentView){
		View layout = contentView.findViewById(R.id.LayoutNotifications);
    	TextView timeDivider = (TextView)contentView.findViewById(R.id.TextViewNotificationTimeDivider);
    	TextView occurTime = (TextView)contentView.findViewById(R.id.TextViewNotificationOccurTime);
    	TextView title = (TextView) contentView.findViewById(R.id.TextViewNotificationTitle);
    	TextView detail = (TextView)contentView.findViewById(R.id.TextViewNotificationDetail);
    	
    	long id = cursor.getLong (mColumnIndices[0]);
    	boolean isUnread = (cursor.getInt(mColumnIndices[5]) == 0? false : true);
    	Calendar calendar = Calendar.getInstance();
    	long millisTime = cursor.getLong(mColumnIndices[1]);
    	calendar.setTimeInMillis(millisTime);
    	String occurTimeText = String.format("%04d-%02d-%02d %02d:%02d:%02d", 
    			calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), 
    			calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
    	
    	
		String monitorTitle = cursor.getString(mColumnIndices[6]);
		String date = null;
		
		int showTimeDivider = View.INVISIBLE;
		// only the first item of each day group shows the day label
    	int classifiedDay = classifyDay(millisTime);
    	// Remembering the id lets the owning row show its label again when it is rebound. Rows
    	// that fail this check get null text and an INVISIBLE divider, which still takes up its
    	// space.
    	if (mShowLabelIDs[classifiedDay] == 0 || mShowLabelIDs[classifiedDay] == id){
    		showTimeDivider = View.VISIBLE;
    		date = mLabels[classifiedDay];
    		mShowLabelIDs[classifiedDay] = id;
    	}
    	
    	timeDivider.setVisibility(showTimeDivider);
    	timeDivider.setText(date);
    	occurTime.setText(occurTimeText);
    	
		title.setText(monitorTitle + cursor.getString(mColumnIndices[2]));
		
		detail.setText(cursor.getString(mColumnIndices[3]));
		
		if (isUnread)
    		layout.setBackgroundResource(R.drawable.lyt_notifications_message_unread_item_bg);
    	else
    		layout.setBackgroundResource(R.drawable.lyt_notifications_message_read_item_bg);
		
		mReadItemRecords.put(id, id);
		return contentView;
	}
	
	
	public void delete (int position){
		Cursor cursor = (Cursor)getItem(position);
		long deleteID = cursor.getLong(mColumnIndices[0]);
		long deleteTime = cursor.getLong(mColumnIndices[1]);
		// Releasing the deleted row's label claim lets the next row bound in that day group take
		// the label.
		for (int i=0; i<mShowLabelIDs.length; i++){
			if (mShowLabelIDs[i] == deleteID)
				mShowLabelIDs[i] = 0;
		}
		ReloadNotificatonsTask task = new ReloadNotificatonsTask(mContext, mUser, mCaterogy, deleteID);
		task.setOnReloadFinishListener(new OnReloadFinishListener() {
			public void onReloadFinish(final Cursor cursor) {
				mHandler.post(new Runnable() {
					public void run() {
						// changeCursor runs through the handler so the cursor is swapped, and the
						// old one closed, on the thread that created this adapter.
						changeCursor(cursor);
					}
				});
			}
		});
		AsynLoader.getInstace().submitConcurrencyTask(task);
		mReadItemRecords.removeAt(mReadItemRecords.indexOfKey(deleteID));
		
	}
	
	public void deleteAll () {
		for (int i=0; i<mShowLabelIDs.length; i++)
			mShowLabelIDs[i] = 0;
		
		// All claims are cleared now and again after the new cursor arrives, since rows bound from
		// the old cursor in between may claim labels again.
		ReloadNotificatonsTask task = new ReloadNotificatonsTask(mContext, mUser, mCaterogy, -1);
		task.setOnReloadFinishListener(new OnReloadFinishListener() {
			public void onReloadFinish(final Cursor cursor) {
				mHandler.post(new Runnable() {
					public void run() {
						for (int i=0; i<mShowLabelIDs.length; i++)
							mShowLabelIDs[i] = 0;
						changeCursor(cursor);
					}
				});
			}
		});
		AsynLoader.getInstace().submitConcurrencyTask(task);
		mReadItemRecords.clear();
	}
	
	public void reload () {
		// Claims are cleared only inside the posted runnable, just before the cursor swap, so rows
		// bound after the swap start the grouping afresh.
		ReloadNotificatonsTask task = new ReloadNotificatonsTask(mContext, mUser, mCaterogy, 0);
		task.setOnReloadFinishListener(new OnReloadFinishListener() {
			public void onReloadFinish(final Cursor cursor) {
				mHandler.post(new Runnable() {
					public void run() {
						for (int i=0; i<mShowLabelIDs.length; i++)
							mShowLabelIDs[i] = 0;
						changeCursor(cursor);
					}
				});
			}
		});
		AsynLoader.getInstace().submitConcurrencyTask(task);
	}
	
	public SparseLongArray getReadRecords (){
		return mReadItemRecords;
	}
	
	/**
	 * Compares against local midnight today: a time at or after it gives 0, up to 24 hours before
	 * it gives 1, and anything older gives 2. With midnight at M, a time of M minus 3 hours gives
	 * 1 and M minus 25 hours gives 2.
	 */
	private int classifyDay (long millisTime){
		Calendar now = Calendar.getInstance();
		CalendarUtils.clear(now, Calendar.MILLISECOND, Calendar.SECOND, Calendar.MINUTE, Calendar.HOUR_OF_DAY);
		
		long todayMillis = now.getTimeInMillis();		
		final long millisOfOneDay = 1000l * 60 *  60 *  24;
		
		int classifiedDay = 0;
		if (todayMillis <= millisTime){
			classifiedDay = 0;
		} else if (todayMillis - millisTime <= millisOfOneDay){
			classifiedDay = 1;
		} else {
			classifiedDay = 2;
		}
		
		return classifiedDay;
	}

}
