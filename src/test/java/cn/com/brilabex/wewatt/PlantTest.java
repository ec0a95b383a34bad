/*
 * Robolectric tests of the plant screens of monitor 1002. setUp logs in, picks the second monitor
 * in the action-bar spinner and shows the Me tab, whose rows open ChillerActivity, ESActivity,
 * CompressorActivity and HarmonicsActivity. open clicks a row, follows the activity the click
 * started and settles it. chiller reads the service's own state, so commands sent from the
 * settings screen are checked where they land. The tests cover readings against the service, the
 * settings button by user level, temperature and on/off commands with cancel and refusal, and that
 * screens which are left unregister from DataManager.
 */
package cn.com.brilabex.wewatt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.brilabex.wewatt.data.DataManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 10 to 14: the plant screens of the chiller station, reached from the Me tab. */
@RunWith(RobolectricTestRunner.class)
public class PlantTest
{
	private MainActivity mMain;

	@Before
	public void setUp()
	{
		AppDriver.reset();
		mMain = AppDriver.loginToMain("13800000001", "wewatt123");
		((Spinner) mMain.getActionBar().getCustomView().findViewById(R.id.SeletedMonitor)).setSelection(1);
		// The plant rows are visible only while monitor 1002 is current, so the spinner is set
		// before the tab is shown.
		AppDriver.showTab(mMain, R.id.RadioButtonMe);
	}

	/**
	 * Returns the activity started by the row click, as cls, after letting its first load run.
	 */
	private <T extends android.app.Activity> T open(int row, Class<T> cls)
	{
		mMain.findViewById(row).performClick();
		T activity = AppDriver.follow(mMain, cls);
		AppDriver.settle();
		return activity;
	}

	/**
	 * number counts from 1: chiller(1) is entry 0 of chillerOperatingDatas in a fresh query for
	 * monitor 1002.
	 */
	private static JSONObject chiller(int number) throws Exception
	{
		return AppDriver.ask("getChillerData", "1002").getJSONArray("chillerOperatingDatas").getJSONObject(number - 1);
	}

	/**
	 * Depth-first search for the first NumberPicker under view, or null. OptionPicker adds its
	 * picker without an id, so it cannot be found by id.
	 */
	private static NumberPicker findPicker(View view)
	{
		if (view instanceof NumberPicker)
			return (NumberPicker) view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				NumberPicker found = findPicker(((ViewGroup) view).getChildAt(i));
				if (found != null)
					return found;
			}
		return null;
	}

	/**
	 * The same walk, true if any TextView beneath, buttons included, contains text as a substring.
	 */
	private static boolean hasText(View view, String text)
	{
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text))
			return true;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (hasText(((ViewGroup) view).getChildAt(i), text))
					return true;
		return false;
	}

	@Test
	public void chillerReadingsAndSettingsButtonByLevel()
	{
		ChillerActivity chillers = open(R.id.LayoutChillerControl, ChillerActivity.class);
		AppDriver.waitUntil(() -> DataManager.getInstance().getCurrentChillerData() != null);
		// Three chillers are loaded; the list may hold more rows than chillers, so only a lower
		// bound is checked.
		assertEquals(3, DataManager.getInstance().getCurrentChillerData().chillerCount);
		assertTrue(((ListView) chillers.findViewById(R.id.ChillerListView)).getAdapter().getCount() >= 3);
		assertEquals(View.VISIBLE, chillers.getActionBar().getCustomView().findViewById(R.id.ButtonSetting).getVisibility());

		// Level 1 applies to the shared user object, so only screens opened from here on see it;
		// the check passes whether the button is GONE or INVISIBLE.
		DataManager.getInstance().getCurrentUser().level = 1;
		ChillerActivity plain = open(R.id.LayoutChillerControl, ChillerActivity.class);
		assertTrue(plain.getActionBar().getCustomView().findViewById(R.id.ButtonSetting).getVisibility() != View.VISIBLE);
	}

	@Test
	public void chillerTemperatureAndOnOffReachTheServiceAndRefusalIsShown() throws Exception
	{
		ChillerActivity chillers = open(R.id.LayoutChillerControl, ChillerActivity.class);
		AppDriver.waitUntil(() -> DataManager.getInstance().getCurrentChillerData() != null);
		chillers.getActionBar().getCustomView().findViewById(R.id.ButtonSetting).performClick();
		AppDriver.settle();
		ChillerSettingActivity setting = AppDriver.follow(chillers, ChillerSettingActivity.class);
		ListView list = (ListView) setting.findViewById(R.id.ChillerSettingListView);
		// populateItems makes the list build its row views without a real layout pass, so
		// getChildAt finds them.
		shadowOf(list).populateItems();

		// The first temperature row: header, three on/off rows, header.
		shadowOf(list).performItemClick(5);
		NumberPicker picker = findPicker(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		// The value is an option index: with options from 5.0 in steps of 0.1, as
		// FloatNumberPicker builds them, index 23 is 5.0 + 23 × 0.1 = 7.3.
		picker.setValue(23);
		AppDriver.clickDialog(DialogInterface.BUTTON_POSITIVE);
		// The first click is the picker's OK; the second answers the dialog that follows it.
		AppDriver.clickDialog(DialogInterface.BUTTON_POSITIVE);
		// A failed service query counts as "not yet", so the wait keeps polling rather than
		// failing at once.
		AppDriver.waitUntil(() -> { try { return chiller(1).getDouble("chillingWaterSupplyTempSetting") == 7.3; } catch (Exception e) { return false; } });

		// Cancel sends nothing; a confirmed switch-off stops chiller 2.
		View startup2 = list.getChildAt(2).findViewById(R.id.startup);
		startup2.performClick();
		AppDriver.clickDialog(DialogInterface.BUTTON_NEGATIVE);
		AppDriver.settle();
		// Row 2 belongs to chiller 2. After the cancel, its run status at the service is still 2.
		assertEquals(2, chiller(2).getInt("chillerRunStatus"));
		startup2.performClick();
		AppDriver.clickDialog(DialogInterface.BUTTON_POSITIVE);
		AppDriver.waitUntil(() -> { try { return chiller(2).getInt("chillerRunStatus") == 0; } catch (Exception e) { return false; } });

		// Chiller 3 refuses commands: the failure is shown.
		AppDriver.settle();
		// Rows are rebuilt after the earlier command, so the view at child 3 belongs to chiller 3.
		shadowOf(list).populateItems();
		list.getChildAt(3).findViewById(R.id.startup).performClick();
		AppDriver.clickDialog(DialogInterface.BUTTON_POSITIVE);
		AppDriver.waitUntil(() -> hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "命令下发失败"));
		// The refused command left chiller 3's run status unchanged at 0.
		assertEquals(0, chiller(3).getInt("chillerRunStatus"));
	}

	@Test
	public void compressorStorageAndHarmonicsShowServiceValues() throws Exception
	{
		ESActivity es = open(R.id.LayoutES, ESActivity.class);
		AppDriver.waitUntil(() -> DataManager.getInstance().getCurrentESData() != null);
		JSONObject esData = AppDriver.ask("getESData", "1002");
		String charge = ((TextView) es.findViewById(R.id.remainChargeKwh)).getText().toString();
		String discharge = ((TextView) es.findViewById(R.id.remainDischargeKwh)).getText().toString();
		// Uses String.format with the default locale, so 123.46 must show as "123.5 kWh".
		assertEquals(String.format("%.1f kWh", DataManager.getInstance().getCurrentESData().remainChargeKwh), charge);
		assertEquals(String.format("%.1f kWh", DataManager.getInstance().getCurrentESData().remainDischargeKwh), discharge);
		// The service's value may have moved since the screen loaded; up to 50 kWh apart is
		// accepted.
		assertTrue(Math.abs(esData.getDouble("remainChargeKwh") - DataManager.getInstance().getCurrentESData().remainChargeKwh) < 50);

		CompressorActivity compressors = open(R.id.LayoutCompressor, CompressorActivity.class);
		AppDriver.waitUntil(() -> DataManager.getInstance().getCurrentCompressorData() != null);
		assertEquals(AppDriver.ask("getCompressorData", "1002").getInt("compressorCount"),
				DataManager.getInstance().getCurrentCompressorData().compressorCount);
		assertTrue(((ListView) compressors.findViewById(R.id.CompressorListView)).getAdapter().getCount() > 0);

		HarmonicsActivity harmonics = open(R.id.LayoutHarmonics, HarmonicsActivity.class);
		AppDriver.waitUntil(() -> DataManager.getInstance().getCurrentHarmonicsData() != null);
		// The service's harmonicsCount is compared with the count field the harmonics screen
		// loaded.
		assertEquals(AppDriver.ask("getHarmonicsData", "1002").getInt("harmonicsCount"),
				DataManager.getInstance().getCurrentHarmonicsData().chillerCount);
		assertTrue(((ListView) harmonics.findViewById(R.id.HarmonicsListView)).getAdapter().getCount() > 0);
	}

	@Test
	public void leftPlantScreensLeaveNoListenerAndLateResultsAreTakenQuietly()
	{
		ChillerActivity chillers = open(R.id.LayoutChillerControl, ChillerActivity.class);
		chillers.getActionBar().getCustomView().findViewById(R.id.ButtonSetting).performClick();
		AppDriver.settle();
		ChillerSettingActivity setting = AppDriver.follow(chillers, ChillerSettingActivity.class);
		ListView list = (ListView) setting.findViewById(R.id.ChillerSettingListView);
		shadowOf(list).populateItems();
		// The switch's outcome arrives after the screen has gone.
		list.getChildAt(2).findViewById(R.id.startup).performClick();
		AppDriver.clickDialog(DialogInterface.BUTTON_POSITIVE);
		// The switch command is still pending when the setting screen goes; idleFor then runs two
		// seconds of main-looper time, so its result is delivered after the screen is gone and
		// must not throw.
		AppDriver.leave(setting);
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
		AppDriver.leave(chillers);
		AppDriver.leave(open(R.id.LayoutES, ESActivity.class));
		AppDriver.leave(open(R.id.LayoutCompressor, CompressorActivity.class));
		AppDriver.leave(open(R.id.LayoutHarmonics, HarmonicsActivity.class));

		// Field names are built per kind, e.g. "mOnESDataChangedListener", and each must hold no
		// listener once all four screens have been left.
		for (String kind : new String[] { "Chiller", "ES", "Harmonics", "Compressor" })
			assertEquals(kind, 0, AppDriver.listeners("mOn" + kind + "DataChangedListener"));
	}
}
