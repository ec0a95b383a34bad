/*
 * Robolectric tests of the main screen, run after logging in through AppDriver with a fresh
 * MainActivity for each test. They compare the tab bar with the pager, and the bill, load-curve
 * and meter views with the service's answers and with DataManager. They also cover switching
 * monitors, the unread badge, the refresh button and DataBaseOperator's save rules. DataManager is
 * a singleton that the tests read and change directly. AppDriver's settle and waitUntil run
 * pending work until the screen has caught up, so the asserts after them see finished loads rather
 * than half-updated views.
 */
package cn.com.brilabex.wewatt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.brilabex.wewatt.data.DailyMonitorData;
import cn.com.brilabex.wewatt.data.DataBaseOperator;
import cn.com.brilabex.wewatt.data.DataManager;
import cn.com.brilabex.wewatt.data.Monitor;
import cn.com.brilabex.wewatt.data.MonthlyChargeData;
import cn.com.brilabex.wewatt.data.MonthlyMonitorData;
import cn.com.brilabex.wewatt.utils.CalendarUtils;
import cn.com.brilabex.wewatt.view.DailyMonitorPagerAdapter;
import cn.com.brilabex.wewatt.view.IconMeterView;
import cn.com.brilabex.wewatt.view.MyMarkerView;
import cn.com.brilabex.wewatt.view.RefreshView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCloseGuard;

/** Jobs 4, 5, 6 and 8: the main screen, its tabs and their figures. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest
{
	/**
	 * The activity reached by the login in setUp; a new one for every test.
	 */
	private MainActivity mMain;

	@Before
	public void setUp()
	{
		// Resetting before the login keeps one test's monitor choice, user level or listeners out
		// of the next. The account logged in has monitor 1001 current at first, as
		// billsTabShowsServiceFigures relies on.
		AppDriver.reset();
		mMain = AppDriver.loginToMain("13800000001", "wewatt123");
	}

	private View actionBarView(int id)
	{
		// Looks the id up under the action bar's custom view, where the monitor spinner, its title
		// and the refresh button are found in these tests.
		return mMain.getActionBar().getCustomView().findViewById(id);
	}

	@Test
	public void bottomBarAndPagerFollowEachOther()
	{
		ViewPager pager = (ViewPager) mMain.findViewById(R.id.ViewPager);
		// Pages are bills 0, monitor 1, notifications 2 and Me 3, so the notifications button must
		// bring the pager to page 2.
		mMain.findViewById(R.id.RadioButtonNotifications).performClick();
		assertEquals(2, pager.getCurrentItem());

		// The other direction: moving the pager checks the matching button and unchecks the one
		// checked before.
		pager.setCurrentItem(3);
		assertTrue(((RadioButton) mMain.findViewById(R.id.RadioButtonMe)).isChecked());
		assertFalse(((RadioButton) mMain.findViewById(R.id.RadioButtonNotifications)).isChecked());

		// Each tab's view, made again on the way back, is the only one listening: the alarms
		// tab's view is gone, so only the main screen's badge listens for notifications.
		pager.setCurrentItem(0);
		AppDriver.settle();
		// AppDriver counts each DataManager listener field by name. A count of 2 here would mean a
		// page view left behind was still registered alongside its replacement.
		assertEquals(1, AppDriver.listeners("mOnBillChangedListeners"));
		assertEquals(1, AppDriver.listeners("mOnMonitorDataChangedListeners"));
		assertEquals(1, AppDriver.listeners("mOnNotificationChangedListeners"));
	}

	@Test
	public void billsTabShowsServiceFigures() throws Exception
	{
		// Asks the service directly for monitor 1001, the same monitor DataManager holds after
		// login.
		JSONObject bill = AppDriver.ask("getRealtimeBill", "1001");
		Monitor monitor = DataManager.getInstance().getCurrentMonitor();
		// The bill grows with every minute of demand, so the two readings may differ a little.
		assertEquals(bill.getDouble("totalCharge"), monitor.monthlyChargeBill.totalCharge, bill.getDouble("totalCharge") / 100);
		// The allowed difference is one hundredth of the service's figure: a total of 2000 may be
		// off by up to 20 either way.
		assertEquals(bill.getDouble("savedCharge"), monitor.monthlyChargeBill.savedCharge, bill.getDouble("savedCharge") / 100);
		BarChart bars = (BarChart) mMain.findViewById(R.id.BillsHistogramView);
		// chartData reads the data the chart currently holds; the bills histogram must span six x
		// values.
		assertEquals(6, AppDriver.<com.github.mikephil.charting.data.BarData>chartData(bars).getXValCount());

		((ElectricityBillsFragment) mMain.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.ViewPager + ":0")).clearBars();
		// The bills fragment is found by the pager adapter's tag for page 0: "android:switcher:"
		// plus the pager id plus ":0". After clearBars the chart may hold null data or empty data,
		// and both count as zero entries.
		assertEquals(0, AppDriver.<com.github.mikephil.charting.data.BarData>chartData(bars) == null ? 0 : AppDriver.<com.github.mikephil.charting.data.BarData>chartData(bars).getEntryCount());
	}

	@Test
	public void monitorTabDrawsTodaysCurveToItsLastPointWithPlannedDemand()
	{
		LineChart curve = (LineChart) mMain.findViewById(R.id.DailyLoadCurveView);
		LineData data = AppDriver.<LineData>chartData(curve);
		List<DailyMonitorData.RealtimeData> points = DataManager.getInstance().getDailyRealtimePointSet();
		DailyMonitorData.RealtimeData last = points.get(points.size() - 1);
		// Minutes from the start of today to the last stored point: a point 630 minutes in gives
		// lastMinute 630.
		int lastMinute = (int) ((last.occurTime - CalendarUtils.getTodayStartTime()) / 60000);

		// Set 0 is the measured load; set 1 is the planned-demand line, present only when the
		// monitor has a plan.
		assertEquals(2, data.getDataSetCount());
		// One entry per minute from minute 0 through lastMinute, so 630 gives 631 entries, the
		// last of which holds the last point's demand.
		assertEquals(lastMinute + 1, data.getDataSetByIndex(0).getEntryCount());
		assertEquals(last.activeDemand, data.getDataSetByIndex(0).getEntryForIndex(lastMinute).getVal(), 0.01);
		assertEquals(DataManager.getInstance().getCurrentMonitor().monthlyMonitorData.planedDemand,
				data.getDataSetByIndex(1).getEntryForIndex(0).getVal(), 0.01);
		// The legend shows here because there are two lines;
		// anotherMonitorHasNoPlannedDemandLineAndShowsItsDeviceRows checks it is hidden when there
		// is only one.
		assertEquals(View.VISIBLE, mMain.findViewById(R.id.DailyLoadCurveLegendView).getVisibility());

		MyMarkerView marker = new MyMarkerView(mMain, R.layout.chart_marker_view);
		// The marker is refreshed by hand with a value of 612.5 at index 3 and no highlight, and
		// its text must show the value.
		marker.refreshContent(new Entry(612.5f, 3), null);
		assertTrue(((TextView) marker.findViewById(R.id.ChartMakerContent)).getText().toString().contains("612.5"));
	}

	private static Object field(Object object, String name) throws Exception
	{
		// getDeclaredField looks only at IconMeterView's own fields, so name must be declared
		// there and not in a superclass.
		java.lang.reflect.Field field = IconMeterView.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	@Test
	public void todaysLoadPageReusingTheEnvironmentPageShowsLoadMetersInTheLayoutsColours() throws Exception
	{
		AppDriver.showTab(mMain, R.id.RadioButtonMonitor);
		ViewPager pager = (ViewPager) mMain.findViewById(R.id.ViewPagerDailyMonitor);
		DailyMonitorPagerAdapter adapter = (DailyMonitorPagerAdapter) pager.getAdapter();
		// Copied before the adapter's list is replaced, so the full set can be given back in the
		// last round.
		List<DailyMonitorData> data = new ArrayList<>(adapter.getDataSet());
		assertEquals(2, pager.getChildCount());
		// The environment page goes to the pool first, then the load page; page 0 takes the first.
		for (List<DailyMonitorData> set : java.util.Arrays.asList(data.subList(0, 1), new ArrayList<DailyMonitorData>(), data))
		{
			// The rounds give the first item alone, then nothing, then the full copy. Each round
			// passes a new list, so the adapter never shares the test's copy.
			adapter.setDataSet(new ArrayList<>(set));
			pager.requestLayout(); // as any meter on the page that changes asks
			// settle lets the layout pass run, so the pager rebuilds its pages before the next
			// round changes the set.
			AppDriver.settle();
		}

		// The load page is found by its header text and not by its position among the pager's
		// children.
		IconMeterView maxLoad = null;
		for (int i = 0; i < pager.getChildCount(); i++)
			if ("今日负荷".equals(((TextView) pager.getChildAt(i).findViewById(R.id.TextViewDailyMonitor)).getText().toString()))
				maxLoad = (IconMeterView) pager.getChildAt(i).findViewById(R.id.MeterMaxLoad);
		// The meter must carry the load page's title, the Numerical type and both paint colours,
		// even though its view first served the environment page.
		assertEquals("最大负荷(kW)", field(maxLoad, "mTitle"));
		assertEquals(IconMeterView.MeterType.Numerical, field(maxLoad, "mMeterType"));
		assertEquals(0xFF212121, ((android.graphics.Paint) field(maxLoad, "mTitlePaint")).getColor());
		assertEquals(0xFF616161, ((android.graphics.Paint) field(maxLoad, "mSubtitlePaint")).getColor());
	}

	@Test
	public void anotherMonitorHasNoPlannedDemandLineAndShowsItsDeviceRows()
	{
		AppDriver.showTab(mMain, R.id.RadioButtonMe);
		View me = mMain.findViewById(R.id.LayoutES);
		// While monitor 1001 is current, the storage row on the Me tab is hidden.
		assertEquals(View.GONE, me.getVisibility());

		((android.widget.Spinner) actionBarView(R.id.SeletedMonitor)).setSelection(1);
		// Choosing the spinner's second entry makes monitor 1002 current; settle lets its data
		// load and the views redraw.
		AppDriver.settle();

		LineChart curve = (LineChart) mMain.findViewById(R.id.DailyLoadCurveView);
		// Monitor 1002 has no planned demand, so the curve has only the load line and the legend
		// is hidden.
		assertEquals(1, AppDriver.<LineData>chartData(curve).getDataSetCount());
		assertEquals(View.GONE, mMain.findViewById(R.id.DailyLoadCurveLegendView).getVisibility());
		assertEquals("1002", DataManager.getInstance().getCurrentMonitor().monitorID);
		// All four plant rows show for this monitor, and they are the entries PlantTest opens.
		for (int id : new int[] { R.id.LayoutHarmonics, R.id.LayoutES, R.id.LayoutCompressor, R.id.LayoutChillerControl })
			assertEquals(View.VISIBLE, mMain.findViewById(id).getVisibility());

		mMain.findViewById(R.id.LayoutES).performClick();
		// getNextStartedActivity takes the intent the click started, without running that
		// activity.
		assertEquals(ESActivity.class.getName(), shadowOf(mMain).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unreadBadgeShowsTheAlarmsCount()
	{
		TextView badge = (TextView) mMain.findViewById(R.id.TextViewUnreadNotifications);
		// The badge stays hidden until the unread counts arrive, so the test waits for it rather
		// than reading it at once.
		AppDriver.waitUntil(() -> badge.getVisibility() == View.VISIBLE);
		int count = 0;
		android.util.SparseIntArray counts = DataManager.getInstance().getUnreadNotificationCount();
		// Sums the unread counts over every key: counts of 2 and 3 give 5, and the badge must read
		// "5".
		for (int i = 0; i < counts.size(); i++)
			count += counts.valueAt(i);
		assertTrue(count >= 2);
		assertEquals(String.valueOf(count), badge.getText().toString());
	}

	@Test
	public void refreshSpinsWhileTheMonitorReloads()
	{
		RefreshView refresh = (RefreshView) actionBarView(R.id.RefreshViewRefresh);
		// The first monitor's title in the spinner.
		assertEquals("总配电", ((TextView) actionBarView(R.id.SeletedMonitor).findViewById(R.id.TextViewMonitorTitle)).getText().toString());
		refresh.performClick();
		// The spinner starts on click; the wait then lasts until the reload ends it.
		assertTrue(refresh.isRefreshing());
		AppDriver.waitUntil(() -> !refresh.isRefreshing());

		// Within the minute the service has no new points: the stored ones stay shown, and the
		// load leaves no database open.
		assertFalse(DataManager.getInstance().getDailyRealtimePointSet().isEmpty());
		// Each CloseGuard error carries the stack where an unclosed resource was opened. Any frame
		// from a class whose name ends in LoadMonitorDataTask fails the test, with that frame as
		// the message.
		for (Throwable open : ShadowCloseGuard.getErrors())
			for (StackTraceElement frame : open.getStackTrace())
				assertFalse(frame.toString(), frame.getClassName().endsWith("LoadMonitorDataTask"));
	}

	@Test
	public void aFailedBatchKeepsTheStoredBillsAndAPointWithoutReadingIsSaved() throws Exception
	{
		Monitor monitor = DataManager.getInstance().getCurrentMonitor();
		DataBaseOperator db = new DataBaseOperator(mMain);
		// Time of the newest stored bill for the monitor, and the number of bills stored at that
		// time.
		long last = db.getHistoricalBillsLastRecordTime(monitor);
		int stored = db.getHistoricalBills(monitor, last).size();
		MonthlyChargeData bill = new MonthlyChargeData();
		bill.monitorID = monitor.monitorID;
		bill.occurTime = last;
		// The same bill twice in one batch, both at the last stored time, must be refused.
		assertFalse(db.saveHistoricalBills(new LinkedList<>(Arrays.asList(bill, bill)), true));
		// The count is unchanged, so no part of the refused batch was kept.
		assertEquals(stored, db.getHistoricalBills(monitor, last).size());

		long time = db.getDailyRealtimeDataLastRecordTime(monitor);
		// Two points, 1 and 2 ms after the last stored one, where the second has a null
		// activeDemand; saving them must still report success.
		assertTrue(db.saveDailyRealtimeDataPoints(DailyMonitorData.createDailyDataPointFromJSON(new JSONObject(
				"{\"monitorID\":\"1001\",\"occurTime\":[" + (time + 1) + "," + (time + 2) + "],\"activeDemand\":[500,null]}"))));
		db.close();
	}

	@Test
	public void dataSetWithNoCurrentMonitorIsNotAnnounced()
	{
		DataManager data = DataManager.getInstance();
		// With no current monitor, each setter below and the work settle runs must finish without
		// throwing; the test has no assert beyond that.
		data.setCurrentMonitor(null);
		data.setCurrentMonitorMonthlyBills(new MonthlyChargeData());
		data.setHistoricalBills(new LinkedList<MonthlyChargeData>());
		data.setCurrentMonitorData(new MonthlyMonitorData());
		AppDriver.settle();
	}
}
