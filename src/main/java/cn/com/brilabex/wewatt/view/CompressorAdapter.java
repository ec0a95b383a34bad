/*
 * Feeds a list with compressor readings from CompressorData, four rows per compressor: one header
 * row, then flow, dew point and pressure. A position maps to a compressor by position /
 * rowsNumberPerSection and to a field by the remainder. The title, value and view-type methods all
 * share that mapping, and getView binds them into recycled rows. reload swaps the data and asks
 * the list to redraw. No row can be clicked.
 */
package cn.com.brilabex.wewatt.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.brilabex.wewatt.R;
import cn.com.brilabex.wewatt.data.CompressorData;
import cn.com.brilabex.wewatt.utils.CalendarUtils;

public class CompressorAdapter extends BaseAdapter
{
    /**
     * Section size; the switch cases in getTitle and getValue must cover every remainder from 1 to
     * this value minus 1.
     */
    private int rowsNumberPerSection = 4;
    private LayoutInflater mInflater;
    private CompressorData mCompressorData;

    public CompressorAdapter(Context context, CompressorData data)
    {
        mInflater = LayoutInflater.from(context);
        mCompressorData = data;
    }

    @Override
    public int getCount()
    {
        // Null data or a zero count still yields one placeholder section, and 2 compressors give 8
        // rows.
        int count = 1;
        if (mCompressorData != null && mCompressorData.compressorCount > 0)
        {
            count = mCompressorData.compressorCount;
        }

        return count * rowsNumberPerSection;
    }

    @Override
    public Object getItem(int position)
    {
        // No item objects are exposed; the row text comes from getTitle and getValue instead.
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getViewTypeCount()
    {
        return 2;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Type 0 is the header row, and only two types exist, so a recycled view always matches
        // its position's layout.
        return (position % rowsNumberPerSection == 0) ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        try
        {
            ViewHolder holder;
            // A recycled view carries its ViewHolder in its tag, so the lookups run only when a
            // row is first inflated.
            if (convertView == null)
            {
                if(getItemViewType(position) == 0){
                    // Both layouts must contain ItemTitle and ItemValue, because the holder looks
                    // up both for either type.
                    convertView = mInflater.inflate(R.layout.listitem_compressor_tag, null);
                }
                else {
                    convertView = mInflater.inflate(R.layout.listitem_compressor_item, null);
                }

                holder = new ViewHolder();
                holder.title = (TextView)convertView.findViewById(R.id.ItemTitle);
                holder.value = (TextView)convertView.findViewById(R.id.ItemValue);

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.title.setText(getTitle(position));
            holder.value.setText(getValue(position));
        }
        catch (Exception e)
        {
            // Binding failures are only printed, and convertView is returned as it is, which is
            // null if inflation threw.
            e.printStackTrace();
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position)
    {
        // Every row is disabled, so none of them responds to touches.
        return false;
    }

    public String getTitle(int position)
    {
        String title;
        if (position % rowsNumberPerSection == 0)
        {
            // Position 8 gives section index 2, shown as #3.
            title = String.format("#%d空压机", ((position / rowsNumberPerSection) + 1));
        }
        else
        {
            switch (position % rowsNumberPerSection)
            {
                case 1:
                    title = "流量";
                    break;
                case 2:
                    title = "露点温度";
                    break;
                case 3:
                    title = "压力";
                    break;
                default:
                    title = "";
                    break;
            }
        }

        return title;
    }

    public String getValue(int position)
    {
        String value = "";
        if (position % rowsNumberPerSection == 0)
        {
            // Only the first header shows the reading time, and an occurTime of 0 leaves it empty.
            if (position == 0 && mCompressorData != null && mCompressorData.occurTime != 0)
            {
                value = CalendarUtils.longToDateString("MM-dd HH:mm", mCompressorData.occurTime);
            }
        }
        else
        {
            // Position 6 gives index 1 and field 2, which is the dew point of the second
            // compressor.
            int index = (position / rowsNumberPerSection);
            // When there are fewer readings than compressorCount, the missing sections show ---
            // instead of failing.
            if (mCompressorData != null && mCompressorData.compressorOperatingData != null && mCompressorData.compressorOperatingData.size() > index)
            {
                switch (position % rowsNumberPerSection)
                {
                    case 1:
                        // One decimal place plus a unit, so 12.34 shows as 12.3 L/min.
                        value = String.format("%.1f L/min", mCompressorData.compressorOperatingData.get(index).flowrate);
                        break;
                    case 2:
                        value = String.format("%.1f ℃", mCompressorData.compressorOperatingData.get(index).dewpointTemp);
                        break;
                    case 3:
                        value = String.format("%.1f Bar", mCompressorData.compressorOperatingData.get(index).pressure);
                        break;
                    default:
                        value="";
                        break;
                }
            }
            else
            {
                value = "---";
            }
        }

        return value;
    }

    /**
     * Replaces the data wholesale; null falls back to the single placeholder section.
     */
    public void reload(CompressorData data)
    {
        mCompressorData = data;
        notifyDataSetChanged();
    }

    private class ViewHolder
    {
        public TextView title;
        public TextView value;
    }
}
