/*
 * Drives the logged-in app through the account screens with AppDriver and checks what is shown,
 * what DataManager holds, the saved login and the toasts. Each test starts from a fresh service
 * and app state, logs in as one of the service's users, then follows the activities the app starts
 * as the system would. Many checks wait on the main looper instead of asserting at once, because
 * replies arrive asynchronously.
 */
package cn.com.brilabex.wewatt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import cn.com.brilabex.wewatt.components.ConfigFileOperator;
import cn.com.brilabex.wewatt.data.DataManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubservice.WeWattService;

/** Jobs 9 and 15 to 18: switching monitor, password, about, logout and a refused session. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest
{
	@Before
	public void setUp()
	{
		// Each test needs its own service and singletons; without this the previous test's user,
		// monitor or listeners would carry over.
		AppDriver.reset();
	}

	private static String shownMonitor(MainActivity main)
	{
		// The title sits in a view nested within SeletedMonitor in the action bar's custom view,
		// so the lookup goes through that view first.
		return ((TextView) main.getActionBar().getCustomView().findViewById(R.id.SeletedMonitor)
				.findViewById(R.id.TextViewMonitorTitle)).getText().toString();
	}

	/** Fills the three password fields and presses confirm. */
	private static void submitPassword(ModifyPasswordActivity modify, String old, String password, String confirm)
	{
		AppDriver.type(modify, R.id.EditTextOldPassword, old);
		AppDriver.type(modify, R.id.EditTextNewPassword, password);
		AppDriver.type(modify, R.id.EditTextConfirmPassword, confirm);
		// The click starts the check, so all three fields are set before it.
		modify.findViewById(R.id.ButtonConfirm).performClick();
	}

	@Test
	public void pickedMonitorIsShownAndLoaded()
	{
		MainActivity main = AppDriver.loginToMain("13800000001", "wewatt123");
		main.getActionBar().getCustomView().findViewById(R.id.SelectImage).performClick();
		SelectMonitorActivity select = AppDriver.follow(main, SelectMonitorActivity.class);
		// Position 2 of this user's list is the monitor with id 1003, checked below; a tap
		// finishes the selection screen at once.
		shadowOf((ListView) select.findViewById(R.id.MonitorListView)).performItemClick(2);
		assertTrue(select.isFinishing());
		AppDriver.leave(select);
		// Destroying the selection screen and resuming the main one reproduces the return path on
		// which the main screen shows the new monitor.
		AppDriver.comeBack(main);

		assertEquals("1003", DataManager.getInstance().getCurrentMonitor().monitorID);
		assertEquals("研发楼", shownMonitor(main));
		// The monthly bill comes from a load started after the switch, so the test polls for it.
		AppDriver.waitUntil(() -> DataManager.getInstance().getCurrentMonitor().monthlyChargeBill != null);
	}

	@Test
	public void manyMonitorsArePickedFromASearch()
	{
		MainActivity main = AppDriver.loginToMain("13800000003", "wewatt789");
		main.getActionBar().getCustomView().findViewById(R.id.SelectImage).performClick();
		SelectMonitorSearchActivity search = AppDriver.follow(main, SelectMonitorSearchActivity.class);
		ListView list = (ListView) search.findViewById(R.id.MonitorListView);
		// This user has 16 monitors, and the search screen lists every one before any query.
		assertEquals(16, list.getAdapter().getCount());

		((SearchView) search.findViewById(R.id.SearchView)).setQuery("16", false);
		// The adapter filters on a worker thread and publishes on the main looper, so the count is
		// polled; the query matches one monitor, id 3016.
		AppDriver.waitUntil(() -> list.getAdapter().getCount() == 1);
		shadowOf(list).performItemClick(0);
		assertEquals("3016", DataManager.getInstance().getCurrentMonitor().monitorID);
	}

	@Test
	public void passwordRulesThenChangeMakesTheUserLogInWithTheNewOne()
	{
		MainActivity main = AppDriver.loginToMain("13800000002", "wewatt456");
		AppDriver.showTab(main, R.id.RadioButtonMe);
		main.findViewById(R.id.LayoutModifyPassword).performClick();
		// Peeked rather than taken, so follow can still take it and the result can later be
		// delivered to main against this same request.
		Intent request = shadowOf(main).peekNextStartedActivity();
		ModifyPasswordActivity modify = AppDriver.follow(main, ModifyPasswordActivity.class);

		// Each row holds old, new and confirm passwords plus the expected toast: mismatch, too
		// short, same as old, and finally a wrong old password.
		String[][] cases = {
			{ "wewatt456", "newpass1", "newpass2", modify.getString(R.string.modify_password_confirm_password_faild) },
			{ "wewatt456", "abc", "abc", modify.getString(R.string.modify_password_new_password_length_invalid) },
			{ "wewatt456", "wewatt456", "wewatt456", modify.getString(R.string.modify_password_new_password_equals_old) },
			{ "wrongold", "newpass1", "newpass1", modify.getString(R.string.modify_password_orignal_password_error) },
		};
		for (String[] c : cases)
		{
			// Cleared so the wait below sees this case's toast and not the previous case's.
			ShadowToast.reset();
			submitPassword(modify, c[0], c[1], c[2]);
			AppDriver.waitUntil(() -> ShadowToast.getLatestToast() != null);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}

		submitPassword(modify, "wewatt456", "newpass1", "newpass1");
		AppDriver.waitUntil(modify::isFinishing);
		// Robolectric does not route the finished activity's result, so it is handed to main with
		// modify's result code; main then opens the login screen.
		shadowOf(main).receiveResult(request, shadowOf(modify).getResultCode(), null);

		LoginActivity login = AppDriver.follow(main, LoginActivity.class);
		// After the change the form holds no password, the old password is refused and the new one
		// logs in.
		assertEquals("", ((EditText) login.findViewById(R.id.EditTextPassword)).getText().toString());
		AppDriver.pressLogin(login, AppDriver.LOCATION, "13800000002", "wewatt456");
		assertEquals(login.getString(R.string.login_failed_error_password_or_cellphone), ShadowToast.getTextOfLatestToast());
		AppDriver.pressLogin(login, AppDriver.LOCATION, "13800000002", "newpass1");
		AppDriver.follow(login, MainActivity.class);
	}

	@Test
	public void aboutShowsTheVersion()
	{
		MainActivity main = AppDriver.loginToMain("13800000002", "wewatt456");
		AppDriver.showTab(main, R.id.RadioButtonMe);
		main.findViewById(R.id.LayoutAboutWeWatt).performClick();
		AboutActivity about = AppDriver.follow(main, AboutActivity.class);
		// Only requires the version string somewhere in the text, so surrounding label text may
		// differ.
		assertTrue(((TextView) about.findViewById(R.id.TextViewAboutVersion)).getText().toString().contains("1.3.3"));
	}

	@Test
	public void logoutClearsTheFormAndTheNextStartWaitsForTheUser()
	{
		MainActivity main = AppDriver.loginToMain("13800000002", "wewatt456");
		AppDriver.showTab(main, R.id.RadioButtonMe);
		main.findViewById(R.id.LayoutLogout).performClick();
		LoginActivity login = AppDriver.follow(main, LoginActivity.class);
		assertEquals("", ((EditText) login.findViewById(R.id.EditTextCellPhone)).getText().toString());
		assertEquals("", ((EditText) login.findViewById(R.id.EditTextPassword)).getText().toString());
		// No saved login user means the next start has nothing to log in with on its own.
		assertNull(new ConfigFileOperator(RuntimeEnvironment.getApplication()).getLoginUser());

		// A cold start after logout must leave the login screen up with an empty phone field.
		AppDriver.reset();
		LoginActivity next = AppDriver.launchToLogin();
		AppDriver.settle();
		assertTrue(!next.isFinishing());
		assertEquals("", ((EditText) next.findViewById(R.id.EditTextCellPhone)).getText().toString());
	}

	@Test
	public void refusedSessionSendsTheUserToLogIn()
	{
		MainActivity main = AppDriver.loginToMain("13800000002", "wewatt456");
		// Every issued access key becomes invalid, so the next request the app sends is refused.
		WeWattService.revokeAccessKeys();
		// Refresh makes the app send a request with the revoked key.
		main.getActionBar().getCustomView().findViewById(R.id.RefreshViewRefresh).performClick();
		AppDriver.waitUntil(main::isFinishing);
		assertEquals(main.getString(R.string.user_vefiry_failed), ShadowToast.getTextOfLatestToast());
		LoginActivity login = AppDriver.follow(main, LoginActivity.class);
		// Unlike after logout, the phone number stays filled in after a refused session.
		assertEquals("13800000002", ((EditText) login.findViewById(R.id.EditTextCellPhone)).getText().toString());
	}

	@Test
	public void passwordReplyAfterTheScreenHasGoneIsTakenQuietly()
	{
		MainActivity main = AppDriver.loginToMain("13800000002", "wewatt456");
		AppDriver.showTab(main, R.id.RadioButtonMe);
		main.findViewById(R.id.LayoutModifyPassword).performClick();
		ModifyPasswordActivity modify = AppDriver.follow(main, ModifyPasswordActivity.class);
		submitPassword(modify, "wrongold", "newpass1", "newpass1");
		// Back is pressed while the wrong-password reply is pending; the error toast still appears
		// after the screen is destroyed, and nothing throws.
		modify.onBackPressed();
		AppDriver.leave(modify);
		assertEquals(modify.getString(R.string.modify_password_orignal_password_error), ShadowToast.getTextOfLatestToast());

		// The main screen's session listener is dropped once, and again without harm.
		Commander.getInstance().unregisterOnUserVerifyListener(null);
		Commander.destoryInstance();
		Commander.getInstance().unregisterOnUserVerifyListener(null);
	}
}
