/*
 * Feeds a list of Monitor records to a spinner, showing each record's monitorNameAbbreviation in a
 * row and storing the record itself as the row's tag.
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

public class MonitorSpinnerAdapter extends BaseAdapter {
    private Context mContext = null;
    private List<Monitor> mMonitorList = null;

    public MonitorSpinnerAdapter(Context context, List<Monitor> monitorList) {
        mContext = context;
        mMonitorList = monitorList;
    }

    @Override
    public int getCount() {
        // A null list behaves as empty, so the spinner shows no rows.
        return mMonitorList != null ? mMonitorList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return mMonitorList != null ? mMonitorList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so callers must identify a monitor through getItem or the row
        // tag, not through its id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused, and inflation happens only when none is supplied.
        if (convertView == null)
            convertView = LayoutInflater.from(mContext).inflate(R.layout.actionbar_spinner_monitor_item, null);

        Monitor monitor = (Monitor) getItem(position);
        TextView txvMonitorTitle = (TextView) convertView.findViewById(R.id.TextViewMonitorTitle);

        if (monitor != null)
            txvMonitorTitle.setText(monitor.monitorNameAbbreviation);

        // The tag is set even when the monitor is null, which replaces any stale tag left on a
        // reused row.
        convertView.setTag(monitor);
        return convertView;
    }
}
