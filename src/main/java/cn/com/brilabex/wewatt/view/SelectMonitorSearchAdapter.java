package cn.com.brilabex.wewatt.view;

import android.content.Context;
import android.widget.Filter;
import android.widget.Filterable;

import cn.com.brilabex.wewatt.data.Monitor;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Lists the user's monitors for SelectMonitorSearchActivity and narrows them to those whose name
 * or abbreviation contains the search text; positions and items refer to the filtered list, and
 * the rows are drawn as SelectMonitorAdapter draws them.
 */
public class SelectMonitorSearchAdapter extends SelectMonitorAdapter implements Filterable {
	/**
	 * Its own reference to the full list, never null after construction; the parent's getCount and
	 * getItem are overridden to use the filtered list instead.
	 */
	private List<Monitor> mMonitorList = null;
	private List<Monitor> mFilteredList = null;
	private MonitorFilter mFilter = null;

	public SelectMonitorSearchAdapter(Context context, List<Monitor> monitorList) {
		super(context, monitorList);
		// Taking null as an empty list lets filtering and getCount skip null checks.
		mMonitorList = monitorList != null ? monitorList : new ArrayList<Monitor>();
		// Before any filtering every monitor is shown.
		mFilteredList = new ArrayList<Monitor>(mMonitorList);
	}

	@Override
	public int getCount() {
		return mFilteredList.size();
	}

	@Override
	public Object getItem(int position) {
		return mFilteredList.get(position);
	}

	@Override
	public Filter getFilter() {
		// Made once and reused, so a new query reuses the same filter.
		if (mFilter == null)
			mFilter = new MonitorFilter();
		return mFilter;
	}

	private class MonitorFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// Runs on the filter's worker thread, so it only reads the full list and builds a new one.
			List<Monitor> result = new ArrayList<Monitor>();
			// A null or blank query matches every monitor. Both sides are lowercased with
			// Locale.ROOT, so " AB " matches "Lab".
			String text = constraint != null ? constraint.toString().trim().toLowerCase(Locale.ROOT) : "";

			for (Monitor monitor : mMonitorList) {
				if (text.length() == 0 || contains(monitor.monitorName, text)
						|| contains(monitor.monitorNameAbbreviation, text))
					result.add(monitor);
			}

			FilterResults results = new FilterResults();
			results.values = result;
			results.count = result.size();
			return results;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			// Runs on the main thread; the list is swapped here so the adapter never changes under
			// the ListView.
			mFilteredList = (List<Monitor>) results.values;
			// The ListView redraws from the swapped list.
			notifyDataSetChanged();
		}

		private boolean contains(String name, String text) {
			// A null name never matches.
			return name != null && name.toLowerCase(Locale.ROOT).contains(text);
		}
	}
}
