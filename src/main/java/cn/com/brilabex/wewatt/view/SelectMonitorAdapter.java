/*
 * Supplies one row per monitor to a ListView, inflating the monitor item layout and writing each
 * monitor's title into it; a null list behaves as empty. getView reaches rows only through
 * getCount and getItem, so a subclass that overrides those two, as the search adapter does with
 * its filtered list, changes which monitors appear without drawing rows itself.
 */
package cn.com.brilabex.wewatt.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.brilabex.wewatt.R;
import cn.com.brilabex.wewatt.data.Monitor;

import java.util.List;

/**
 * Lists the user's monitors for SelectMonitorActivity; getItem returns the Monitor itself, so a
 * tapped row can be made the current monitor.
 */
public class SelectMonitorAdapter extends BaseAdapter {
	private LayoutInflater mInflater = null;
	/**
	 * May be null; getCount then reports no rows and getItem returns null.
	 */
	private List<Monitor> mMonitorList = null;

	public SelectMonitorAdapter(Context context, List<Monitor> monitorList) {
		mInflater = LayoutInflater.from(context);
		mMonitorList = monitorList;
	}

	@Override
	public int getCount() {
		return mMonitorList != null ? mMonitorList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// The position is not range-checked, so an index outside the list throws from List.get.
		return mMonitorList != null ? mMonitorList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused when the ListView offers one; only a new row is inflated, with
		// attachToRoot false so the ListView adds it itself.
		if (convertView == null)
			convertView = mInflater.inflate(R.layout.listitem_monitor_item, parent, false);

		TextView txvMonitorTitle = (TextView) convertView.findViewById(R.id.TextViewMonitorTitle);
		// Goes through getItem rather than the field so that a subclass's list decides which
		// monitor this position shows.
		txvMonitorTitle.setText(getMonitorTitle((Monitor) getItem(position)));
		return convertView;
	}

	/**
	 * The full name when there is one, else the abbreviation.
	 */
	private static String getMonitorTitle(Monitor monitor) {
		if (monitor == null)
			return "";
		// An empty name falls through like a null one, e.g. name "" with abbreviation "ABC" gives
		// "ABC"; with both missing the row is blank.
		if (monitor.monitorName != null && monitor.monitorName.length() > 0)
			return monitor.monitorName;
		return monitor.monitorNameAbbreviation != null ? monitor.monitorNameAbbreviation : "";
	}
}
