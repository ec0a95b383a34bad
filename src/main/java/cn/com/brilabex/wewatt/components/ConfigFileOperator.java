/*
 * Persists the logged-in user ID, that user's first login time and several "last record"
 * timestamps in SharedPreferences, reached through a weakly held Context. Global values live in
 * one private preferences file. Per-monitor values live in a separate file whose name appends the
 * monitor's monitorID, so each monitor keeps its own timestamps. Every method returns a default
 * (false, 0 or null) once the Context has been collected. Saves use commit, which writes
 * synchronously and reports success, so they block the calling thread until the disk write ends.
 */
package cn.com.brilabex.wewatt.components;

import android.content.Context;
import android.content.SharedPreferences;

import cn.com.brilabex.wewatt.data.Monitor;
import cn.com.brilabex.wewatt.data.User;

import java.lang.ref.WeakReference;
import java.util.Calendar;

/**
 * 主要用于存储用户的少量和部分账单信息。
 * 
 */
public class ConfigFileOperator
{
	/**
	 * Weak, so this helper does not keep a Context alive; once it is collected, every method falls
	 * back to its default.
	 */
	private WeakReference<Context> mRefContext = null;

	public ConfigFileOperator(Context context)
	{
		this.mRefContext = new WeakReference<Context>(context);
	}

	/**
	 * 登录成功后，保存当前登录的用户ID到SharedPreferences文件中。
	 */
	public boolean saveLoginedUser(User user)
	{
		boolean isSuccess = false;

		if( user != null )
		{
			// -1 stands for "no stored user" and is also the default when the key is absent.
			int lastCurrentUserID = -1;

			Context context = this.mRefContext.get();
			if (context != null)
			{
				SharedPreferences preferences = context.getSharedPreferences("WeWatt.ini", Context.MODE_PRIVATE);
				if (preferences != null)
				{
					// Read before writing, so the first login time is reset only when a different
					// user logs in.
					lastCurrentUserID = preferences.getInt("CurrentUserID", lastCurrentUserID );
					SharedPreferences.Editor editor = preferences.edit();
					editor.putInt("CurrentUserID", user.userID);

					// Example: stored ID 7 and new user 7 keeps the old first-login time; stored 7
					// and new user 9, or nothing stored (read as -1), stamps the current time.
					if ( lastCurrentUserID != user.userID )
					{
						Calendar calendar = Calendar.getInstance();
						// Stored as milliseconds since the epoch from the device clock.
						editor.putLong("CurrentUserFirstLoginTime", calendar.getTimeInMillis());
					}

					// True only after both values are persisted; false if the write fails.
					isSuccess = editor.commit();
				}
			}
		}

		return isSuccess;
	}

	/**
	 * Returns a boxed Integer so that null can mean no user is saved.
	 */
	public Integer getLoginUser()
	{
		int userID = -1;

		Context context = this.mRefContext.get();
		if (context != null)
		{
			SharedPreferences preferences = context.getSharedPreferences("WeWatt.ini", Context.MODE_PRIVATE);
			userID = preferences.getInt("CurrentUserID", userID);

			// A stored ID of -1 cannot be told apart from no ID and also yields null.
			if (userID != -1)
			{
				return userID;
			}
		}
		return null;
	}

	public void cleanLoginUser()
	{
		Context context = this.mRefContext.get();
		if (context != null)
		{
			SharedPreferences preferences = context.getSharedPreferences("WeWatt.ini", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			// Removes both keys together, so the next login by any user records a fresh
			// first-login time.
			editor.remove("CurrentUserID");
			editor.remove("CurrentUserFirstLoginTime");
			// The commit result is ignored, so a failed removal is not reported.
			editor.commit();
		}
	}

	public long getUserFirstLoginTime(User user)
	{
		long userFirstLoginTime = 0;

		int userID = -1;

		if( user != null )
		{
			Context context = this.mRefContext.get();
			if (context != null)
			{
				SharedPreferences preferences = context.getSharedPreferences("WeWatt.ini", Context.MODE_PRIVATE);
				if (preferences != null)
				{
					userID = preferences.getInt("CurrentUserID", userID);
					// Returns the stored time only when the given user is the one currently saved;
					// for any other user the result is 0, the same as no record.
					if( userID == user.userID )
					{
						userFirstLoginTime = preferences.getLong("CurrentUserFirstLoginTime", userFirstLoginTime);
					}
				}
			}
		}
		return userFirstLoginTime;
	}

	public boolean saveHistoricalBillRecord( Monitor monitor, long seconds )
	{
		// The bill record and the monitor-data record share one key in the monitor's file, so
		// saving either overwrites the other.
		return saveHistoricalMonitorDataRecord( monitor, seconds );
	}

	public long getHistoricalBillRecord( Monitor monitor )
	{
		return getHistoricalMonitorDataRecord(monitor);
	}

	public boolean saveHistoricalMonitorDataRecord( Monitor monitor, long seconds )
	{
		boolean isSuccess = false;
		Context context = this.mRefContext.get();
		if (context != null)
		{
			// The file name is the global name plus "_" and the monitor ID, so monitor 12 uses a
			// file ending in "_12"; monitor must be non-null.
			SharedPreferences preferences = context.getSharedPreferences(
					"WeWatt.ini_" + monitor.monitorID, Context.MODE_PRIVATE);
			if (preferences != null)
			{
				SharedPreferences.Editor editor = preferences.edit();
				editor.putLong("LastHistoricalMonitorDataRecord", seconds);
				isSuccess = editor.commit();
			}
		}
		return isSuccess;
	}

	public long getHistoricalMonitorDataRecord( Monitor monitor )
	{
		// 0 means either that no record was saved or that the Context is gone; callers cannot tell
		// which.
		long lastHistoricalRecord = 0;
		Context context = this.mRefContext.get();
		if (context == null)
		{
			lastHistoricalRecord = 0;
		}
		else
		{
			SharedPreferences preferences = context.getSharedPreferences(
					"WeWatt.ini_" + monitor.monitorID, Context.MODE_PRIVATE);
			lastHistoricalRecord = preferences.getLong("LastHistoricalMonitorDataRecord", lastHistoricalRecord);
		}

		return lastHistoricalRecord;
	}


	public boolean saveHistoricalNotificationsRecord(long seconds )
	{
		boolean isSuccess = false;
		Context context = this.mRefContext.get();
		if (context != null)
		{
			// Kept in the global file, so there is one notifications timestamp for all monitors.
			SharedPreferences preferences = context.getSharedPreferences("WeWatt.ini", Context.MODE_PRIVATE);
			if (preferences != null)
			{
				SharedPreferences.Editor editor = preferences.edit();
				editor.putLong("LastHistoricalNotificationsRecord", seconds);
				isSuccess = editor.commit();
			}
		}

		return isSuccess;
	}

	public long getHistoricalNotificationsRecord()
	{
		long lastHistoricalRecord = 0;

		Context context = this.mRefContext.get();
		if (context == null)
		{
			lastHistoricalRecord = 0;
		}
		else
		{
			SharedPreferences preferences = context.getSharedPreferences("WeWatt.ini", Context.MODE_PRIVATE);
			lastHistoricalRecord = preferences.getLong("LastHistoricalNotificationsRecord", lastHistoricalRecord);
		}

		return lastHistoricalRecord;
	}



	public boolean saveHistoricalDailyMonitorDataRecord( Monitor monitor, long seconds )
	{
		boolean isSuccess = false;
		Context context = this.mRefContext.get();
		if (context != null)
		{
			SharedPreferences preferences = context.getSharedPreferences(
					"WeWatt.ini_" + monitor.monitorID, Context.MODE_PRIVATE);
			if (preferences != null)
			{
				SharedPreferences.Editor editor = preferences.edit();
				// Uses a different key from the non-daily record in the same per-monitor file, so
				// the two values advance independently.
				editor.putLong("LastHistoricalDailyMonitorDataRecord", seconds);
				isSuccess = editor.commit();
			}
		}
		return isSuccess;
	}

	public long getHistoricalDailyMonitorDataRecord( Monitor monitor )
	{
		long lastHistoricalRecord = 0;
		Context context = this.mRefContext.get();
		if (context == null)
		{
			lastHistoricalRecord = 0;
		}
		else
		{
			SharedPreferences preferences = context.getSharedPreferences(
					"WeWatt.ini_" + monitor.monitorID, Context.MODE_PRIVATE);
			lastHistoricalRecord = preferences.getLong("LastHistoricalDailyMonitorDataRecord", lastHistoricalRecord);
		}

		return lastHistoricalRecord;
	}

	public boolean saveTodayLoadDataLastRecord( Monitor monitor, long timeSeconds )
	{
		boolean isSuccess = false;
		Context context = this.mRefContext.get();
		if (context != null)
		{
			SharedPreferences preferences = context.getSharedPreferences(
					"WeWatt.ini_" + monitor.monitorID, Context.MODE_PRIVATE);
			if (preferences != null)
			{
				SharedPreferences.Editor editor = preferences.edit();
				// The key text must match getTodayLoadDataLastRecord exactly, or saved values are
				// not read back.
				editor.putLong("DayLoadDataLastUplateTime", timeSeconds );
				isSuccess = editor.commit();
			}
		}
		return isSuccess;
	}

	public long getTodayLoadDataLastRecord( Monitor monitor )
	{
		long lastHistoricalRecord = 0;
		Context context = this.mRefContext.get();
		if (context == null)
		{
			lastHistoricalRecord = 0;
		}
		else
		{
			SharedPreferences preferences = context.getSharedPreferences(
					"WeWatt.ini_" + monitor.monitorID, Context.MODE_PRIVATE);
			lastHistoricalRecord = preferences.getLong("DayLoadDataLastUplateTime", lastHistoricalRecord);
		}

		return lastHistoricalRecord;
	}
}
