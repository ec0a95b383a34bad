/*
 * Feeds a list with chiller readings from ChillerData, eight rows per chiller: one header row
 * followed by seven value rows. A position maps to a chiller by position / 8 and to a field by
 * position % 8. getTitle, getValue and getItemViewType all use this same mapping, and getView
 * pairs the results into recycled row views. reload swaps the data and asks the list to redraw. No
 * row can be clicked.
 */
package cn.com.brilabex.wewatt.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.brilabex.wewatt.R;
import cn.com.brilabex.wewatt.data.ChillerData;
import cn.com.brilabex.wewatt.utils.CalendarUtils;

public class ChillerAdapter extends BaseAdapter
{
    private LayoutInflater mInflater;
    /**
     * May be null; every reader checks it before use.
     */
    private ChillerData mChillerData;

    public ChillerAdapter(Context context, ChillerData data)
    {
        mInflater = LayoutInflater.from(context);
        mChillerData = data;
    }

    @Override
    public int getCount()
    {
        // Null data or a zero count still yields one section, so the list shows the headings with
        // --- values. A chillerCount of 3 gives 24 rows.
        int count = 1;
        if (mChillerData != null && mChillerData.chillerCount > 0)
        {
            count = mChillerData.chillerCount;
        }

        return count * 8;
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
        // Type 0 is the header row. This must stay within the two types reported above so that a
        // recycled convertView always has the matching layout.
        return (position % 8 == 0) ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        try
        {
            ViewHolder holder;
            // A recycled view always has the same type as the position, so its stored ViewHolder
            // can be reused without another findViewById.
            if (convertView == null)
            {
                if(getItemViewType(position) == 0){
                    // Both layouts must contain ItemTitle and ItemValue, because the holder looks
                    // up both for either row type.
                    convertView = mInflater.inflate(R.layout.listitem_chiller_tag, null);
                }
                else {
                    convertView = mInflater.inflate(R.layout.listitem_chiller_item, null);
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
            // Any failure while binding is only printed, and convertView is returned as it stands;
            // it is null if inflation itself threw.
            e.printStackTrace();
        }

        return convertView;
    }

    @Override
    public boolean isEnabled(int position)
    {
        // Every row is disabled, so none of them reacts to touches or shows a highlight.
        return false;
    }

    public String getTitle(int position)
    {
        String title;
        if (position % 8 == 0)
        {
            // Position 16 gives section index 2, shown as #3.
            title = String.format("#%d冷机", (position / 8) + 1);
        }
        else
        {
            switch (position % 8)
            {
                case 1:
                    title = "冷机电流设定值";
                    break;
                case 2:
                    title = "冷冻水供水温度设定值";
                    break;
                case 3:
                    title = "冷机电流";
                    break;
                case 4:
                    title = "冷冻水供水温度";
                    break;
                case 5:
                    title = "冷冻水回水温度";
                    break;
                case 6:
                    title = "冷却水供水温度";
                    break;
                case 7:
                    title = "冷却水回水温度";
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
        if (position % 8 == 0)
        {
            // Only the first header shows the reading time; an occurTime of 0 means no time, and
            // the header value stays empty.
            if(position == 0 && mChillerData != null && mChillerData.occurTime != 0){
                value = CalendarUtils.longToDateString("MM-dd HH:mm", mChillerData.occurTime);
            }
        }
        else
        {
            // Position 13 gives index 1 and field 5, which is the fifth reading of the second
            // chiller.
            int index = (position / 8);
            // chillerCount may exceed the size of the readings list, and a missing entry shows ---
            // instead of failing.
            if (mChillerData != null && mChillerData.chillerOperatingData != null && mChillerData.chillerOperatingData.size() > index)
            {
                switch (position % 8)
                {
                    case 1:
                        // No decimals and a literal percent sign, so 85.4 shows as 85%.
                        value = String.format("%.0f%%", mChillerData.chillerOperatingData.get(index).chillerCurrentSetting);
                        break;
                    case 2:
                        // One decimal place, so 7.04 shows as 7.0 ℃.
                        value = String.format("%.1f ℃", mChillerData.chillerOperatingData.get(index).chillingWaterSupplyTempSetting);
                        break;
                    case 3:
                        value = String.format("%.0f%%", mChillerData.chillerOperatingData.get(index).chillerCurrent);
                        break;
                    case 4:
                        value = String.format("%.1f ℃", mChillerData.chillerOperatingData.get(index).chillingWaterSupplyTemp);
                        break;
                    case 5:
                        value = String.format("%.1f ℃", mChillerData.chillerOperatingData.get(index).chillingWaterReturnTemp);
                        break;
                    case 6:
                        value = String.format("%.1f ℃", mChillerData.chillerOperatingData.get(index).coolingWaterSupplyTemp);
                        break;
                    case 7:
                        value = String.format("%.1f ℃", mChillerData.chillerOperatingData.get(index).coolingWaterReturnTemp);
                        break;
                    default:
                        value = "";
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
     * Replaces the data wholesale; null is accepted and renders as the placeholder section.
     */
    public void reload(ChillerData data)
    {
        mChillerData = data;
        notifyDataSetChanged();
    }

    /**
     * Caches the two text views of a row, stored in the row's tag.
     */
    private class ViewHolder
    {
        public TextView title;
        public TextView value;
    }
}
