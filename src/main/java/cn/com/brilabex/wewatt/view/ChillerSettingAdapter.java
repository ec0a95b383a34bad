package cn.com.brilabex.wewatt.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import cn.com.brilabex.wewatt.R;
import cn.com.brilabex.wewatt.data.ChillerData;
import cn.com.brilabex.wewatt.utils.CalendarUtils;

/**
 * Rows of the chiller settings list, for n chillers:
 * position 0 is the on/off header, 1..n one on/off row per chiller, n+1 the temperature header and
 * n+2..2n+1 one supply-water temperature row per chiller. ChillerSettingActivity maps a clicked
 * temperature row back to its chiller as position - n - 2, so n is chillerCount.
 */
public class ChillerSettingAdapter extends BaseAdapter
{
	/**
	 * Receives clicks on a row's on/off button; the button's tag is the 1-based chiller number.
	 */
	public interface Callback
	{
		void click(View v);
	}

	private static final int TypeTag = 0;
	private static final int TypeStartup = 1;
	private static final int TypeTemp = 2;

	/** chillerRunStatus values: 0 is off and 2 is running. */
	private static final int StatusOff = 0;
	private static final int StatusRunning = 2;

	private Context mContext;
	private LayoutInflater mInflater;
	private ChillerData mChillerData;
	private Callback mCallback;

	private View.OnClickListener mStartupClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if (mCallback != null)
			{
				mCallback.click(v);
			}
		}
	};

	public ChillerSettingAdapter(Context context, ChillerData data, Callback callback)
	{
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mChillerData = data;
		mCallback = callback;
	}

	/**
	 * Without data one placeholder chiller is shown, as ChillerAdapter does.
	 */
	private int getChillerCount()
	{
		if (mChillerData == null)
		{
			return 1;
		}
		// A negative count becomes 0, which leaves just the two headers.
		return Math.max(0, mChillerData.chillerCount);
	}

	@Override
	public int getCount()
	{
		// E.g. 3 chillers give 8 rows: header 0, on/off 1–3, header 4, temperature 5–7.
		return getChillerCount() * 2 + 2;
	}

	/**
	 * Returns the chiller's readings for on/off and temperature rows, or null for headers and for
	 * chillers without readings.
	 */
	@Override
	public Object getItem(int position)
	{
		if (getItemViewType(position) == TypeTag)
		{
			return null;
		}
		return getOperatingData(getChillerIndex(position));
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public int getViewTypeCount()
	{
		return 3;
	}

	@Override
	public int getItemViewType(int position)
	{
		int count = getChillerCount();
		// The second header sits right after the last on/off row.
		if (position == 0 || position == count + 1)
		{
			return TypeTag;
		}
		return position <= count ? TypeStartup : TypeTemp;
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		return false;
	}

	/**
	 * Only temperature rows take item clicks; on/off rows act through their button.
	 */
	@Override
	public boolean isEnabled(int position)
	{
		return getItemViewType(position) == TypeTemp;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		int type = getItemViewType(position);
		ViewHolder holder;

		// getItemViewType gives each recycled view a layout of its own type, so its holder fields
		// match it.
		if (convertView == null)
		{
			if (type == TypeTag)
			{
				convertView = mInflater.inflate(R.layout.listitem_chiller_setting_tag, parent, false);
			}
			else if (type == TypeStartup)
			{
				convertView = mInflater.inflate(R.layout.listitem_chiller_setting_startup_item, parent, false);
			}
			else
			{
				convertView = mInflater.inflate(R.layout.listitem_chiller_setting_temp_item, parent, false);
			}

			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.ItemTitle);
			holder.value = (TextView) convertView.findViewById(R.id.ItemValue);
			holder.startup = (Button) convertView.findViewById(R.id.startup);
			// Only the on/off layout has this button. The listener is attached once, and the tag
			// set in bindStartup tells which chiller a click is for.
			if (holder.startup != null)
			{
				holder.startup.setOnClickListener(mStartupClickListener);
			}
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		if (type == TypeTag)
		{
			bindTag(holder, position);
		}
		else if (type == TypeStartup)
		{
			bindStartup(holder, getChillerIndex(position));
		}
		else
		{
			bindTemp(holder, getChillerIndex(position));
		}

		return convertView;
	}

	public void reload(ChillerData data)
	{
		mChillerData = data;
		notifyDataSetChanged();
	}

	private void bindTag(ViewHolder holder, int position)
	{
		if (position == 0)
		{
			holder.title.setText("冷机启停");
			// The first header also shows when the readings were taken.
			String time = "";
			// An occurTime of 0 means no reading time, so the header's value stays blank.
			if (mChillerData != null && mChillerData.occurTime != 0)
			{
				time = CalendarUtils.longToDateString("MM-dd HH:mm", mChillerData.occurTime);
			}
			holder.value.setText(time);
		}
		else
		{
			holder.title.setText(mContext.getString(R.string.chiller_chilling_water_supply_temp_setting));
			holder.value.setText("");
		}
	}

	private void bindStartup(ViewHolder holder, int index)
	{
		holder.title.setText(String.format("#%d冷机", index + 1));
		// Reset on every bind, because recycled rows move between chillers.
		holder.startup.setTag(Integer.valueOf(index + 1));

		ChillerData.ChillerOperatingData data = getOperatingData(index);
		// -1 marks missing readings. It, and any status other than 0 or 2, takes the disabled
		// branch.
		int status = data != null ? data.chillerRunStatus : -1;
		if (status == StatusRunning)
		{
			holder.value.setText("运行中");
			holder.startup.setText("关闭");
			holder.startup.setEnabled(true);
		}
		else if (status == StatusOff)
		{
			holder.value.setText("已停止");
			holder.startup.setText("开启");
			holder.startup.setEnabled(true);
		}
		else
		{
			// No readings, or a status that can't be switched from here.
			holder.value.setText("---");
			holder.startup.setText("---");
			holder.startup.setEnabled(false);
		}
	}

	private void bindTemp(ViewHolder holder, int index)
	{
		holder.title.setText(String.format("#%d冷机", index + 1));

		ChillerData.ChillerOperatingData data = getOperatingData(index);
		// NaN stands for no temperature setting.
		if (data != null && !Float.isNaN(data.chillingWaterSupplyTempSetting))
		{
			// String.format uses the default locale, so some locales show a comma as the decimal
			// separator.
			holder.value.setText(String.format("%.1f ℃", data.chillingWaterSupplyTempSetting));
		}
		else
		{
			holder.value.setText("---");
		}
	}

	/**
	 * The 0-based chiller of an on/off or temperature row.
	 */
	private int getChillerIndex(int position)
	{
		int count = getChillerCount();
		// E.g. with 3 chillers, positions 2 and 6 both map to index 1, chiller #2.
		return position <= count ? position - 1 : position - count - 2;
	}

	private ChillerData.ChillerOperatingData getOperatingData(int index)
	{
		// The readings list can be shorter than chillerCount. Chillers without readings show
		// "---".
		if (mChillerData != null && mChillerData.chillerOperatingData != null
				&& index >= 0 && index < mChillerData.chillerOperatingData.size())
		{
			return mChillerData.chillerOperatingData.get(index);
		}
		return null;
	}

	private class ViewHolder
	{
		public TextView title;
		public TextView value;
		public Button startup;
	}
}
