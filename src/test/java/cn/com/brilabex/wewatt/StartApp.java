package cn.com.brilabex.wewatt;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): brings up the stand-in service and runs the app from
 * LaunchActivity in Robolectric, through the logo fade to the login screen, writing a picture of
 * each screen under target/screens/. With -Dwewatt.phone and -Dwewatt.password it also logs in and
 * shows each tab of the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
	@Test
	public void start()
	{
		AppDriver.reset();
		LoginActivity login = AppDriver.launchToLogin();
		report(login, "login");

		String phone = System.getProperty("wewatt.phone");
		String password = System.getProperty("wewatt.password");
		// Without both properties the run ends after the login picture.
		if (phone == null || password == null)
			return;
		AppDriver.pressLogin(login, AppDriver.LOCATION, phone, password);
		MainActivity main = AppDriver.follow(login, MainActivity.class);
		AppDriver.settle();
		// Tabs and picture names pair by index, in the pager's page order.
		int[] tabs = { R.id.RadioButtonElectricityBills, R.id.RadioButtonMonitor, R.id.RadioButtonNotifications, R.id.RadioButtonMe };
		String[] names = { "main-bills", "main-monitor", "main-alarms", "main-me" };
		for (int i = 0; i < tabs.length; i++)
		{
			AppDriver.showTab(main, tabs[i]);
			report(main, names[i]);
		}
	}

	private static void report(Activity activity, String name)
	{
		System.out.println("[WeWatt] " + activity.getClass().getSimpleName() + " shown: "
				+ AppDriver.screenshot(activity, name));
	}
}
