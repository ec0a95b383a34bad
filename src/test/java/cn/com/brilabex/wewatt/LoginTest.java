/*
 * Covers the start and login screens from LaunchActivity onward, checking toasts, form fields,
 * DataManager's current user and monitor, and the login user saved through ConfigFileOperator. A
 * reset runs before each test, so a saved user exists only when a test logs in and then resets
 * again, which is how auto-login is exercised.
 */
package cn.com.brilabex.wewatt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import cn.com.brilabex.wewatt.components.ConfigFileOperator;
import cn.com.brilabex.wewatt.data.DataManager;
import cn.com.brilabex.wewatt.utils.TextUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 3: start, log in, auto-login. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest
{
	@Before
	public void setUp()
	{
		AppDriver.reset();
	}

	@Test
	public void goodLoginOpensMainScreenAndSavesUser()
	{
		MainActivity main = AppDriver.loginToMain("13800000001", "wewatt123");

		assertEquals("13800000001", DataManager.getInstance().getCurrentUser().cellPhone);
		assertEquals("1001", DataManager.getInstance().getCurrentMonitor().monitorID);
		// The saved login is the user id, 101 for this account, not the phone number.
		assertEquals(Integer.valueOf(101), new ConfigFileOperator(RuntimeEnvironment.getApplication()).getLoginUser());
		assertTrue(!main.isFinishing());
	}

	@Test
	public void wrongPasswordIsRefused()
	{
		LoginActivity login = AppDriver.launchToLogin();
		AppDriver.pressLogin(login, AppDriver.LOCATION, "13800000001", "wrong");

		assertEquals(login.getString(R.string.login_failed_error_password_or_cellphone), ShadowToast.getTextOfLatestToast());
		// A refused login clears the password field but stays on the login screen.
		assertEquals("", ((EditText) login.findViewById(R.id.EditTextPassword)).getText().toString());
		assertTrue(!login.isFinishing());
	}

	@Test
	public void eachMissingFieldHasItsOwnToast()
	{
		LoginActivity login = AppDriver.launchToLogin();
		// Rows are location, phone, password and expected toast; a location without a plus-sign
		// code counts as invalid, not missing.
		String[][] cases = {
			{ "", "13800000001", "wewatt123", login.getString(R.string.login_location_is_null) },
			{ "中国", "13800000001", "wewatt123", login.getString(R.string.login_location_is_invalid) },
			{ AppDriver.LOCATION, "", "wewatt123", login.getString(R.string.login_cellphone_is_null) },
			{ AppDriver.LOCATION, "13800000001", "", login.getString(R.string.login_password_is_null) },
		};
		for (String[] c : cases)
		{
			ShadowToast.reset();
			AppDriver.pressLogin(login, c[0], c[1], c[2]);
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// None of the incomplete forms produced a logged-in user.
		assertNull(DataManager.getInstance().getCurrentUser());
	}

	@Test
	public void nextStartFillsInSavedUserAndLogsIn()
	{
		AppDriver.loginToMain("13800000002", "wewatt456");
		// Service and singletons are reset while the saved login stays, so the next start fills in
		// the phone and logs in without a press.
		AppDriver.reset();

		LoginActivity login = AppDriver.launchToLogin();
		assertEquals("13800000002", ((EditText) login.findViewById(R.id.EditTextCellPhone)).getText().toString());
		AppDriver.awaitLogin(login);
		assertNotNull(AppDriver.follow(login, MainActivity.class));
		// This user's first monitor, 2001, becomes current after auto-login.
		assertEquals("2001", DataManager.getInstance().getCurrentMonitor().monitorID);
	}

	@Test
	public void locationCodeNeedsPlusSign()
	{
		assertEquals("+86", TextUtils.splitLocationCode("中国 +86"));
		// Without a plus sign no code is split out and null is returned.
		assertNull(TextUtils.splitLocationCode("中国"));
	}

	@Test
	public void loginReplyAfterTheScreenHasGoneIsTakenQuietly()
	{
		LoginActivity login = AppDriver.launchToLogin();
		AppDriver.type(login, R.id.EditTextLocation, AppDriver.LOCATION);
		AppDriver.type(login, R.id.EditTextCellPhone, "13800000001");
		AppDriver.type(login, R.id.EditTextPassword, "wrong");
		login.findViewById(R.id.ButtonLogin).performClick();
		// The screen is destroyed before the reply is handled; the error toast still appears and
		// nothing throws.
		AppDriver.leave(login);
		assertEquals(login.getString(R.string.login_failed_error_password_or_cellphone), ShadowToast.getTextOfLatestToast());
	}
}
