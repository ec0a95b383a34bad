/*
 * Shows harmonic distortion readings as a flat list of seven rows per unit counted by
 * chillerCount. Each block is a header row naming the unit, then total distortion for phase
 * currents A, B, C and phase voltages A, B, C. getTitle and getValue derive each row's text from
 * its position alone: position / 7 picks the unit and position % 7 picks the row kind. The two row
 * kinds use separate layouts, which getViewTypeCount and getItemViewType keep apart during
 * recycling. reload swaps in new data and redraws.
 */
package cn.com.brilabex.wewatt.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.brilabex.wewatt.R;
import cn.com.brilabex.wewatt.data.HarmonicsData;
import cn.com.brilabex.wewatt.utils.CalendarUtils;

public class HarmonicsAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    private HarmonicsData mHarmonicsData;

    public HarmonicsAdapter(Context context, HarmonicsData harmonicsData) {
        this.mInflater = LayoutInflater.from(context);
        this.mHarmonicsData = harmonicsData;
    }

    /**
     * With no data, or a count of zero or less, one block is still shown. For example, a
     * chillerCount of 3 gives 21 rows.
     */
    public int getCount() {
        return (mHarmonicsData != null && mHarmonicsData.chillerCount > 0 ?
        		mHarmonicsData.chillerCount :
                1) * 7;
    }

    /**
     * Rows have no backing item object; getView builds their text from the position instead.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a header at positions 0, 7, 14 and so on, and type 1 is every other row. Both
        // values stay below the count of 2.
        return ((position % 7) == 0 ? 0 : 1);
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        try {
        	ViewHolder holder = null;

        	// The list hands back only a recycled view of the same type, so the holder taken from
        	// it matches the layout.
        	if (convertView == null) {
	        	
        		if (getItemViewType(position) == 0) {
        			convertView = mInflater.inflate(R.layout.listitem_harmonic_tag, null);
        		} else {
        			convertView = mInflater.inflate(R.layout.listitem_harmonic_item, null);
        		}

        		holder = new ViewHolder();
	            // Both layouts need ItemTitle and ItemValue, because one holder class serves both.
	            holder.title = (TextView) convertView.findViewById(R.id.ItemTitle);
	            holder.value = (TextView) convertView.findViewById(R.id.ItemValue);
	            convertView.setTag(holder);
	            
        	} else {
            	holder = (ViewHolder) convertView.getTag();
            }

            holder.title.setText(getTitle(position));
            holder.value.setText(getValue(position));

        } catch (Exception e) {
            // A failure while binding is only printed, and the view is returned as far as it got.
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * No row is clickable or selectable.
     */
    public boolean isEnabled(int position) {
        return false;
    }

    public String getTitle(int position) {
    	
    	String title = "";
    	// For example, position 14 gives the header "#3变压器", since 14 / 7 + 1 = 3.
    	if ((position % 7) == 0) {
        	// 0(7, 14, ...)索引需要返回一个跟索引有关的变压器标题
        	title = String.format("#%d变压器", (position / 7 + 1));
        } else {
        	// Remainders 1 to 3 give current distortion for phases A to C, and 4 to 6 give voltage
        	// distortion. Any other remainder gives an empty title.
        	switch (position % 7) {
	        	case 1:
	        		title = "A相电流总失真";
	        		break;
	        	case 2:
	        		title = "B相电流总失真";
	        		break;
	        	case 3:
	        		title = "C相电流总失真";
	        		break;
	        	case 4:
	        		title = "A相电压总失真";
	        		break;
	        	case 5:
	        		title = "B相电压总失真";
	        		break;
	        	case 6:
	        		title = "C相电压总失真";
	        		break;
	        	default:
	        		title = "";
	        }
        }
    	
        return title;
    }

    public String getValue(int position) {
    	
    	String value = "";
    	if ((position % 7) == 0) {
        	// 变压器标题行，只有第一行显示数据时间
        	if (position == 0 && mHarmonicsData != null) {
        		// A zero time counts as absent and leaves the header value blank.
        		if (mHarmonicsData.occurTime != 0) {
        			value = CalendarUtils.longToDateString("MM-dd HH:mm", mHarmonicsData.occurTime);
        		}
        	}
        } else {
        	// For example, position 10 gives index 1 and remainder 3, so the row shows icTHD of
        	// the second entry.
        	int chillerIndex = position / 7;
        	// When the detail list is missing or shorter than chillerCount implies, the extra rows
        	// show "---" instead of reaching get.
        	if (mHarmonicsData != null &&
        		mHarmonicsData.harmonicDetailData != null &&
        		mHarmonicsData.harmonicDetailData.size() > chillerIndex) {
        		
        		switch (position % 7) {
		        	case 1:
		        		// One decimal place and a literal percent sign, e.g. 3.46 shows as "3.5%".
		        		value = String.format("%.1f%%", mHarmonicsData.harmonicDetailData.get(chillerIndex).iaTHD);
		        		break;
		        	case 2:
		        		value = String.format("%.1f%%", mHarmonicsData.harmonicDetailData.get(chillerIndex).ibTHD);
		        		break;
		        	case 3:
		        		value = String.format("%.1f%%", mHarmonicsData.harmonicDetailData.get(chillerIndex).icTHD);
		        		break;
		        	case 4:
		        		value = String.format("%.1f%%", mHarmonicsData.harmonicDetailData.get(chillerIndex).uaTHD);
		        		break;
		        	case 5:
		        		value = String.format("%.1f%%", mHarmonicsData.harmonicDetailData.get(chillerIndex).ubTHD);
		        		break;
		        	case 6:
		        		value = String.format("%.1f%%", mHarmonicsData.harmonicDetailData.get(chillerIndex).ucTHD);
		        		break;
		        	default:
		        		value = "";
        		}
        		
        	} else {
        		value = "---";
        	}
        }
    	
        return value;
    }

    private class ViewHolder {
        public TextView title;
        public TextView value;
    }

    /**
     * The new object's chillerCount may change the row count. Notifying makes the list re-query
     * the count and rebind the visible rows.
     */
    public void reload(HarmonicsData data) {
    	mHarmonicsData = data;
        notifyDataSetChanged();
    }
}
