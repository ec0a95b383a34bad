/*
 * Backs a fixed list of notification categories, one row per entry of the config text array, each
 * with an icon, a label and an unread-count balloon. The constructor copies the text, icon and
 * category arrays from Config and works out which rows can be selected from the current user's
 * monitors. setNotificationCounts later supplies per-category counts, keyed by the same category
 * values that getItemId returns, and triggers a redraw. Until counts arrive, every balloon stays
 * hidden.
 */
package cn.com.brilabex.wewatt.view;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.brilabex.wewatt.Config;
import cn.com.brilabex.wewatt.R;
import cn.com.brilabex.wewatt.data.DataManager;
import cn.com.brilabex.wewatt.data.Monitor;

import java.util.Arrays;
import java.util.List;

public class NotificationClassificationAdapter extends BaseAdapter {

	private Context mContext = null;
	private int [] mNotificationTexts = null;
	private int [] mNotificationIcons = null;
	private int [] mNotificationCaterogies = null;
	private SparseIntArray mNotificationCounts = null;
	/**
	 * Selectable flag per row: rows 0 and 1 are always on, row 2 turns on when any monitor has
	 * isEnvironmentMonitored == 1, and row 3 when any monitor has isChillerControlled == 1. The
	 * array has four entries, so isEnabled and getView expect positions 0 to 3.
	 */
	private boolean [] mNotificationEnabled = null;
	
	public NotificationClassificationAdapter(Context context){
		mContext = context;
		mNotificationTexts = Arrays.copyOf(Config.Notifications.NotificationClassificationsTexts, Config.Notifications.NotificationClassificationsTexts.length);
		mNotificationIcons = Arrays.copyOf(Config.Notifications.NotificationClassificationsIcons, Config.Notifications.NotificationClassificationsIcons.length);
		mNotificationCaterogies = Arrays.copyOf(Config.Notifications.NotificationClassificationsCaterogies, Config.Notifications.NotificationClassificationsCaterogies.length);
		mNotificationEnabled = new boolean [4];
		mNotificationEnabled [0] = true;
		mNotificationEnabled [1] = true;
		
		List<Monitor> monitorList = DataManager.getInstance().getCurrentUserMonitorList();
		for (Monitor monitor : monitorList){
			if (monitor.isEnvironmentMonitored == 1)
				mNotificationEnabled [2] = true;
			if (monitor.isChillerControlled == 1)
				mNotificationEnabled [3] = true;
		}
	}
	
	/**
	 * The counts map a category id to a notification count; passing null hides every balloon on
	 * the next redraw.
	 */
	public void setNotificationCounts (SparseIntArray counts){
		mNotificationCounts = counts;
		this.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mNotificationTexts.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The row id is the row's category value, which getView also uses as the key into the
		// counts map.
		return mNotificationCaterogies [position];
	}
	
	@Override
	public boolean isEnabled(int position) {
		return mNotificationEnabled [position];
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) convertView = LayoutInflater.from(mContext).inflate(R.layout.include_notification_items, null);
		ImageView icon = (ImageView)convertView.findViewById(R.id.ImageViewIcon);
		TextView text = (TextView)convertView.findViewById(R.id.TextViewNotificationName);
		TextView ballon = (TextView)convertView.findViewById(R.id.TextViewNotificationBallon);
		icon.setImageResource(mNotificationIcons[position]);
		text.setText(mNotificationTexts[position]);
		// Disabled rows are greyed; an enabled row that reuses a grey convertView gets the
		// layout's color back.
		if (!mNotificationEnabled [position])
			text.setTextColor(Color.GRAY);
		else
			text.setTextColor(mContext.getResources().getColor(R.color.activity_main_me_text_color));
		
		if (mNotificationCounts != null){
			int currentCaterogy = (int)getItemId(position);
			int notificationCount = mNotificationCounts.get(currentCaterogy, 0);
			// Counts above the config limit show the fixed text 999+; otherwise the exact number
			// is shown. A count of zero hides the balloon, and zero is also the default for a
			// category missing from the map.
			if (notificationCount > Config.Notifications.NotificationTipBallonValueLimit){
				ballon.setText("999+");
			} else {
				ballon.setText("" + notificationCount);
			}
			if (notificationCount == 0)
				ballon.setVisibility(View.INVISIBLE);
			else
				ballon.setVisibility(View.VISIBLE);
		} else {
			ballon.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}

}
