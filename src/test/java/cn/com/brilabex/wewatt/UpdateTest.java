/*
 * Tests the app update check after logging in with the second account. When the service reports a
 * newer version, the dialog fragment tagged CheckUpdateTask appears, and its OK starts
 * DownloadService with an updateUrl extra. Running that service by hand must end in a view intent
 * for an APK whose bytes match what the URL serves. Without a newer version, no dialog appears and
 * the main screen stays open.
 */
package cn.com.brilabex.wewatt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Dialog;
import android.content.Intent;

import cn.com.brilabex.wewatt.update.DownloadService;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubservice.WeWattService;

/** Job 19: the app update check, offer and download. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest
{
	@Before
	public void setUp()
	{
		AppDriver.reset();
	}

	private static DialogFragment updateDialog(MainActivity main)
	{
		return (DialogFragment) main.getFragmentManager().findFragmentByTag("CheckUpdateTask");
	}

	@Test
	public void newerVersionIsOfferedAndDownloadedForTheInstaller() throws Exception
	{
		// Version 15 has to count as newer than the installed app for the offer to appear.
		WeWattService.setLatestVersion(15);
		MainActivity main = AppDriver.loginToMain("13800000002", "wewatt456");
		AppDriver.waitUntil(() -> updateDialog(main) != null);
		Dialog dialog = updateDialog(main).getDialog();
		dialog.findViewById(R.id.OKButton).performClick();

		// Robolectric only records the started service, so the test builds it and calls
		// startCommand itself, with flags 0 and start id 1.
		Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
		String url = start.getStringExtra("updateUrl");
		Robolectric.buildService(DownloadService.class, start).create().startCommand(0, 1);

		AppDriver.waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Fetches the URL again and encodes the body as UTF-8 to get the expected bytes of the
		// saved file.
		byte[] served = new cn.com.brilabex.wewatt.components.HTTPRequest().request(url, null, null,
				cn.com.brilabex.wewatt.components.HTTPRequest.RequestMethod.GET).response.getBytes("UTF-8");
		assertArrayEquals(served, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void noDialogWithoutNewerVersion()
	{
		MainActivity main = AppDriver.loginToMain("13800000002", "wewatt456");
		AppDriver.settle();
		// The check has finished after settle; no fragment under the tag means no offer was shown.
		assertNull(updateDialog(main));
		assertTrue(!main.isFinishing());
	}
}
