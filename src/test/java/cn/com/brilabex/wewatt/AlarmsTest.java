/*
 * Checks the notification tab for a user who has one unread alarm in each of categories 1 and 2.
 * setUp waits for both counts before switching to the tab, so every test starts from the same
 * unread state. Categories open by clicking the classification list, and alarm actions go through
 * the long-press popup menu, whose items are clicked directly.
 */
package cn.com.brilabex.wewatt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.brilabex.wewatt.data.DataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 7: the alarm categories, the alarm list, read, delete, delete all and copy. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsTest
{
	private MainActivity mMain;

	@Before
	public void setUp()
	{
		AppDriver.reset();
		mMain = AppDriver.loginToMain("13800000001", "wewatt123");
		// Unread counts load asynchronously after login; waiting here keeps later assertions from
		// racing that load.
		AppDriver.waitUntil(() -> unread(1) == 1 && unread(2) == 1);
		AppDriver.showTab(mMain, R.id.RadioButtonNotifications);
	}

	private static int unread(int category)
	{
		android.util.SparseIntArray counts = DataManager.getInstance().getUnreadNotificationCount();
		// The array is null before counts load, and SparseIntArray.get gives 0 for a category with
		// no entry.
		return counts == null ? 0 : counts.get(category);
	}

	private NotificationActivity openCategory(int position)
	{
		ListView categories = (ListView) mMain.findViewById(R.id.ListViewNotificationClassification);
		shadowOf(categories).performItemClick(position);
		AppDriver.settle();
		return AppDriver.follow(mMain, NotificationActivity.class);
	}

	private static void longPress(NotificationActivity activity, int position, int menuItem)
	{
		ListView list = (ListView) activity.findViewById(R.id.ListViewNotifications);
		// Builds the row views so getChildAt(position) below returns a real row.
		shadowOf(list).populateItems();
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position,
				list.getItemIdAtPosition(position));
		// The menu is the latest popup window the application showed, opened by the long-press
		// handler just called.
		PopupWindow menu = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		menu.getContentView().findViewById(menuItem).performClick();
		AppDriver.settle();
	}

	@Test
	public void categoryListsItsAlarmsAndLeavingMarksThemRead()
	{
		ListView categories = (ListView) mMain.findViewById(R.id.ListViewNotificationClassification);
		shadowOf(categories).populateItems();
		// The first category's balloon shows its one unread alarm while the tab total shows 2, one
		// per category.
		assertEquals("1", ((TextView) categories.getChildAt(0).findViewById(R.id.TextViewNotificationBallon)).getText().toString());
		assertEquals("2", ((TextView) mMain.findViewById(R.id.TextViewUnreadNotifications)).getText().toString());

		NotificationActivity alarms = openCategory(0);
		ListView list = (ListView) alarms.findViewById(R.id.ListViewNotifications);
		assertEquals(1, list.getAdapter().getCount());

		alarms.getActionBar().getCustomView().findViewById(R.id.ButtonBack).performClick();
		assertTrue(alarms.isFinishing());
		AppDriver.leave(alarms);
		// Exactly two change listeners stay registered with DataManager once the alarm screen is
		// destroyed.
		assertEquals(2, AppDriver.listeners("mOnNotificationChangedListeners"));
		// Leaving marks category 1 read asynchronously; category 2 stays unread and the tab total
		// drops from 2 to 1.
		AppDriver.waitUntil(() -> unread(1) == 0);
		assertEquals(1, unread(2));
		AppDriver.waitUntil(() -> "1".equals(((TextView) mMain.findViewById(R.id.TextViewUnreadNotifications)).getText().toString()));
	}

	@Test
	public void longPressDeletesOneDeletesAllAfterConfirmAndCopies()
	{
		NotificationActivity alarms = openCategory(1);
		ListView list = (ListView) alarms.findViewById(R.id.ListViewNotifications);

		longPress(alarms, 0, R.id.TextViewCopy);
		ClipboardManager clipboard = (ClipboardManager) alarms.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copy puts the alarm's text on the clipboard as the first item of the primary clip.
		assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().length() > 0);

		longPress(alarms, 0, R.id.TextViewDeleteAll);
		// Cancelling the confirmation deletes nothing, so the one alarm remains.
		AppDriver.clickDialog(DialogInterface.BUTTON_NEGATIVE);
		AppDriver.settle();
		assertEquals(1, list.getAdapter().getCount());
		longPress(alarms, 0, R.id.TextViewDeleteAll);
		AppDriver.clickDialog(DialogInterface.BUTTON_POSITIVE);
		AppDriver.waitUntil(() -> list.getAdapter().getCount() == 0);

		NotificationActivity highLoad = openCategory(0);
		ListView highLoadList = (ListView) highLoad.findViewById(R.id.ListViewNotifications);
		// The cursor is kept to show that a delete swaps in a new cursor and closes the old one.
		android.database.Cursor shown = ((android.widget.CursorAdapter) highLoadList.getAdapter()).getCursor();
		longPress(highLoad, 0, R.id.TextViewDelete);
		AppDriver.waitUntil(() -> highLoadList.getAdapter().getCount() == 0);
		assertTrue(shown.isClosed());
		// The list stays visible even when it is empty.
		assertEquals(View.VISIBLE, highLoadList.getVisibility());
	}
}
