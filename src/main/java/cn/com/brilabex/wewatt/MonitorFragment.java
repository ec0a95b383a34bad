/*
 * Shows a monitor's monthly and daily consumption in two pagers and today's per-minute load curve
 * in a line chart. onCreateView builds the views, registers a listener with the shared DataManager
 * and fills everything once. The listener refills the pagers and chart on later monthly or daily
 * changes, and it redraws only the chart on realtime changes. setupLineData expands the realtime
 * points into one chart entry per minute since midnight. It can also add a flat planned-demand
 * line. onDestroyView unregisters the listener.
 */
package cn.com.brilabex.wewatt;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.brilabex.wewatt.data.DailyMonitorData;
import cn.com.brilabex.wewatt.data.DailyMonitorData.RealtimeData;
import cn.com.brilabex.wewatt.data.DataManager;
import cn.com.brilabex.wewatt.data.Monitor;
import cn.com.brilabex.wewatt.data.MonthlyMonitorData;
import cn.com.brilabex.wewatt.data.OnMonitorDataChangedListener;
import cn.com.brilabex.wewatt.utils.CalendarUtils;
import cn.com.brilabex.wewatt.view.DailyMonitorPagerAdapter;
import cn.com.brilabex.wewatt.view.LegendView;
import cn.com.brilabex.wewatt.view.MonthlyMonitorPagerAdapter;
import cn.com.brilabex.wewatt.view.MyMarkerView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 监控页面:<br>
 * 1. 提供月监控数据的展示<br>
 * 2. 提供日监控数据的展示<br>
 * 3. 提供日用电曲线的展示<br>
 */
public class MonitorFragment extends BaseFragment
{
	private ViewPager mDailyMonitorPager = null; // 日监控数据视图
	private ViewPager mMonthlyMonitorPager = null; // 月监控数据视图

	private LineChart mLcvDailyLoadCurve = null; // 日电量曲线视图
	private DailyMonitorPagerAdapter mDailyMonitorPagerAdapter = null; // 日电量数据适配器
	private MonthlyMonitorPagerAdapter mMonthlyMonitorAdapter = null; // 月电量数据适配器
	private LegendView mDailyLoadCurveLegend = null; // 日负荷曲线图例
	/**
	 * Kept so that onDestroyView can unregister the same instance; otherwise DataManager would
	 * keep calling into views that no longer exist.
	 */
	private OnMonitorDataChangedListener mOnMonitorDataChangedListener = null;
	
	/**
	 * The order matters, because setupData and the listeners write into the adapters and chart
	 * that setupViews creates.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// 加载视图
		View rootView = inflater.inflate(R.layout.fragment_monitor, container, false);

		// 装配视图
		setupViews(rootView);

		// 装配监听器
		setupListeners();

		// 装配数据
		setupData();

		return rootView;
	}

	@Override
	public void onDestroyView()
	{
		DataManager.getInstance().unregisterOnMonitorDataChangedListener(mOnMonitorDataChangedListener);
		super.onDestroyView();
	}

	/*
	 * 装配视图
	 */
	private void setupViews(View rootView)
	{
		// 月监控数据适配器
		mMonthlyMonitorAdapter = new MonthlyMonitorPagerAdapter(getActivity());
		// 加载月监控数据视图
		mMonthlyMonitorPager = (ViewPager) rootView.findViewById(R.id.ViewPagerMonthlyMonitor);
		// 月监控数据视图设置适配器
		mMonthlyMonitorPager.setAdapter(mMonthlyMonitorAdapter);

		// 日监控数据适配器
		mDailyMonitorPagerAdapter = new DailyMonitorPagerAdapter(getActivity());
		// 加载日监控数据视图
		mDailyMonitorPager = (ViewPager) rootView.findViewById(R.id.ViewPagerDailyMonitor);
		// 日检控数据视图设置适配器
		mDailyMonitorPager.setAdapter(mDailyMonitorPagerAdapter);

		// 加载日负荷曲线视图
		mLcvDailyLoadCurve = (LineChart) rootView.findViewById(R.id.DailyLoadCurveView);

		// 加载日负荷曲线图例
		mDailyLoadCurveLegend = (LegendView) rootView.findViewById(R.id.DailyLoadCurveLegendView);

		// 设置视图属性
		setLineChart();
	}

	/*
	 * 折线图属性设置
	 */
	private void setLineChart()
	{
		// 不显示表格背景色
		mLcvDailyLoadCurve.setDrawGridBackground(false);

		// 不绘制边框
		mLcvDailyLoadCurve.setDrawBorders(false);

		// 设置描述文本
		mLcvDailyLoadCurve.setDescription("");

		// 设置提示文本
		mLcvDailyLoadCurve.setNoDataText("");

		// 启动拖拽功能
		mLcvDailyLoadCurve.setDragEnabled(true);

		// 启动缩放
		mLcvDailyLoadCurve.setScaleEnabled(true);

		// 如果禁止,轴可以分开独立缩放
		mLcvDailyLoadCurve.setPinchZoom(true);

		// X轴显示在底部
		XAxis xAxis = mLcvDailyLoadCurve.getXAxis();
		// With 119 labels skipped between drawn ones, only every 120th x index gets a label, so of
		// the hourly labels from setupLineData every second hour is shown.
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

		// 绘制X轴线
		xAxis.setDrawAxisLine(true);

		// 不绘制X轴网格线
		xAxis.setDrawGridLines(false);

		// X轴刻跳跃数
		xAxis.setLabelsToSkip(119);

		// 不显示右边轴
		YAxis rightAxis = mLcvDailyLoadCurve.getAxisRight();
		rightAxis.setEnabled(false);

		// 左边轴设置
		YAxis leftAxis = mLcvDailyLoadCurve.getAxisLeft();

		// 左边轴标线
		leftAxis.setDrawAxisLine(true);

		// 不绘制Y轴网格线
		leftAxis.setDrawGridLines(false);

		// y轴刻度数
		leftAxis.setLabelCount(Config.Monitor.CurveVerticalLabelCount, false);

		// 获取图例
		Legend legend = mLcvDailyLoadCurve.getLegend();
		// 图例不可见
		legend.setEnabled(false);

		// 底部额外留白
		mLcvDailyLoadCurve.setExtraBottomOffset(10f);

		// Attaches the custom marker layout that the chart draws for a highlighted entry.
		MyMarkerView mv = new MyMarkerView(mLcvDailyLoadCurve.getContext(), R.layout.chart_marker_view);
		mLcvDailyLoadCurve.setMarkerView(mv);
	}

	/*
	 * 装配监听器
	 */
	private void setupListeners()
	{
		// 注册监控数据回调监听器
		DataManager.getInstance().registerOnMonitorDataChangedListener(mOnMonitorDataChangedListener = new OnMonitorDataChangedListener()
		{
			// Registered on the shared DataManager while the view exists; setupData and
			// setupLineData then run on every data change.
			@Override
			public void onMonitorCurrentMonthDataChanged(Monitor monitor, MonthlyMonitorData monitorData)
			{
				// 重新装配数据
				setupData();
			}

			@Override
			public void onMonitorHistoricalMonthlyMonitorDataChanged(Monitor monitor, List<MonthlyMonitorData> monitorDataList)
			{
				// 重新装配数据
				setupData();
			}

			@Override
			public void onMonitorCurrentDayDataChanged(Monitor monitor, DailyMonitorData monitorData)
			{
				// 重新装配数据
				setupData();
			}

			@Override
			public void onMonitorHistoricalDailyMonitorDataChanged(Monitor monitor, List<DailyMonitorData> monitorDataList)
			{
				// 重新装配数据
				setupData();
			}

			// Realtime changes redraw only the curve; the pagers are left as they are.
			@Override
			public void onMonitorRealtimeDailyMonitorDataChanged(Monitor monitor, List<RealtimeData> realtimeDataPoint)
			{
				// 更新日负荷曲线
				setupLineData(monitor, realtimeDataPoint);
			}
		});
	}

	/*
	 * 装配数据
	 */
	private void setupData()
	{
		// 装配月监项控数据
		Monitor currentMonitor = DataManager.getInstance().getCurrentMonitor();
		// Without a current monitor the monthly pager keeps its old data, and setupLineData below
		// returns without drawing.
		if (currentMonitor != null)
		{
			MonthlyMonitorData currentMonitorData = currentMonitor.monthlyMonitorData;
			List<MonthlyMonitorData> historicalMonitorData = currentMonitor.historicalMonthlyMonitorData;

			// For a billingType other than "1" the planned demand on the shared monitor object is
			// overwritten with NaN; setupLineData draws the plan line only for type "1".
			if ((currentMonitorData != null) && (!currentMonitor.billingType.equals("1")))
			{
				currentMonitorData.planedDemand = Float.NaN;
			}

			mMonthlyMonitorAdapter.setDataSet(currentMonitorData, historicalMonitorData);
		}

		// 装配日监控数据
		DailyMonitorData currentDailyMonitorData = DataManager.getInstance().getCurrentDailyMonitorData();
		List<DailyMonitorData> dailyMonitorData = DataManager.getInstance().getHistoricalMonitorDailyMonitorData();
		if (dailyMonitorData != null)
		{
			// Today's record goes first and history follows, so page 0 of the daily pager is the
			// current day.
			List<DailyMonitorData> mergedDailyMonitorData = new LinkedList<>();

			mergedDailyMonitorData.add(currentDailyMonitorData);
			mergedDailyMonitorData.addAll(dailyMonitorData);

			// After the first call, the old set is the list this method built last time; it is
			// cleared only after the adapter holds the new one. Because addAll copied references
			// into a new LinkedList, clearing it leaves DataManager's historical list intact.
			List<DailyMonitorData> unusedDailyMonitorData = mDailyMonitorPagerAdapter.getDataSet();
			mDailyMonitorPagerAdapter.setDataSet(mergedDailyMonitorData);
			if (unusedDailyMonitorData != null)
			{
				unusedDailyMonitorData.clear();
			}
		}

		// 装入日负荷曲线
		List<RealtimeData> realtimeDataPoint = DataManager.getInstance().getDailyRealtimePointSet();
		setupLineData(currentMonitor, realtimeDataPoint);
	}

	/*
	 * 装入日负荷曲线数据
	 */
	public void setupLineData(Monitor monitor, List<RealtimeData> realtimeDataPoint)
	{
		// With no monitor the chart is left untouched.
		if (monitor == null)
		{
			return;
		}

		// 是否要绘计划参考线
		boolean needDrawPlan = false;
		// 是否要绘制曲线
		boolean needDrawCurve = false;

		// 是否要绘制计划参考线
		if (monitor.billingType.equals("1") && monitor.monthlyMonitorData != null)
		{
			// The plan line needs billingType "1" and monthly data, which supplies planedDemand.
			needDrawPlan = true;
		}

		// 是否绘制曲线
		if (realtimeDataPoint != null && realtimeDataPoint.size() > 0)
		{
			needDrawCurve = true;
		}

		// 实时曲线点数据集
		List<Entry> yVals0 = new ArrayList<Entry>();
		// 计划参考点数据集
		List<Entry> yVals1 = new ArrayList<Entry>();
		// x轴标签数据集
		List<String> xVals = new ArrayList<String>();

		// 生成x轴数据
		for (int i = 0; i < Config.Monitor.MaxDayCurveDataCount; i++)
		{
			// 一小时保存一个Label
			if (i % 60 == 0)
			{
				// One label per hour and empty strings between: i = 0 gives "0", i = 60 gives "1",
				// i = 61 gives "".
				xVals.add(String.valueOf(i / 60));
			}
			else
			{
				xVals.add("");
			}
		}

		// 异常处理
		try
		{
			// 看是否有曲线点数据
			if (needDrawCurve == true)
			{
				// 获取今天0点的时间
				long todayStartTime = CalendarUtils.getTodayStartTime();
				// 获取当前实时数据最后一个点的时间
				long maxTime = realtimeDataPoint.get(realtimeDataPoint.size() - 1).occurTime;
				// realtimeDataPoint最大可表示的时间点范围
				int maxID = (int) ((maxTime - todayStartTime) / 60000);

				// 当前x坐标
				int currentID = 0;
				// 最多绘制一天的分钟数
				if (maxID > 1440)
				{
					// maxID is the last point's offset in whole minutes from today's midnight; for
					// a point 630 minutes after midnight it is 630. It is capped at one day of
					// minutes.
					maxID = 1440;
				}
				// 遍历实时数据点
				for (int i = 0, j = 0; i <= maxID; i++)
				{
					// 1. 获得一个曲线点
					RealtimeData currentRealtimeData = realtimeDataPoint.get(j);

					// 计算出当前Realtime Data的OccurTime到当前0点所在的分钟数
					currentID = (int) ((currentRealtimeData.occurTime - CalendarUtils.getTodayStartTime()) / 60000);

					// 数据点正好落在当前分钟
					if (i == currentID)
					{
						// 添加曲线点
						yVals0.add(new Entry(currentRealtimeData.activeDemand, i));
						// 查找下一个数据
						j++;
					}
					// 前面时段断点
					else if (i < currentID)
					{
						// Minutes before the next point's minute are filled in: minute 0 with
						// zero, later minutes by repeating the previous value.
						if (0 == i)
						{
							yVals0.add(new Entry(0f, i));
						}
						else
						{
							// yVals0 holds exactly one entry per minute, so index i - 1 is the
							// previous minute. With points at minutes 1 and 3, minute 0 becomes 0,
							// minute 1 becomes the first value, minute 2 repeats it, and minute 3
							// takes the second value.
							yVals0.add(new Entry(yVals0.get(i - 1).getVal(), i));
						}
					}
					// 当前数据点所在分钟已绘制过,跳过该数据点
					else
					{
						// The point falls in a minute that is already filled, for example a second
						// point in minute 1. i is stepped back so the same minute is examined
						// again with the next point, and that point's value is kept.
						i--;
						j++;
					}
				}
			}

			// 看是否有计划值要绘制
			if (needDrawPlan == true)
			{
				// The legend is shown only when the plan line is drawn.
				mDailyLoadCurveLegend.setVisibility(View.VISIBLE);
				// 从月监控数据中获取计划值
				float demandValue = monitor.monthlyMonitorData.planedDemand;

				// 计划参考线从坐标系最左边开始,到最右边为止
				yVals1.add(new Entry(demandValue, 0));
				// Two entries at x 0 and 1440 give one horizontal line across the whole day at the
				// planned demand.
				yVals1.add(new Entry(demandValue, 1440));
			}
			else
			{
				mDailyLoadCurveLegend.setVisibility(View.GONE);
			}

			// 创建实时曲线点数据
			LineDataSet set1 = new LineDataSet(yVals0, "");
			// 创建计划参考线数据
			LineDataSet set2 = new LineDataSet(yVals1, "");

			// y 轴数据
			set1.setLineWidth(1f);
			set1.setColor(Config.Color.CUBE_BLUE);
			set1.setDrawCircles(false);
			set1.setHighLightColor(Config.Color.CUBE_LIGTH_GRAY);
			set1.enableDashedHighlightLine(5f, 5f, 0f);
			set1.setHighlightLineWidth(1.0f);

			// 计划参考线
			set2.setLineWidth(1.5f);
			set2.setColor(Config.Color.CUBE_ORANGE);
			set2.setDrawCircles(false);

			// 数据缓冲器，数据管理
			ArrayList<ILineDataSet> linedatasets = new ArrayList<ILineDataSet>();

			// Only the sets that have data are added; if neither applies, the chart gets the hour
			// labels and no lines.
			if (needDrawCurve && needDrawPlan)
			{
				linedatasets.add(set1);
				linedatasets.add(set2);
			}
			else if (needDrawCurve)
			{
				linedatasets.add(set1);
			}
			else if (needDrawPlan)
			{
				linedatasets.add(set2);
			}

			// Per-point value text is turned off, because one entry per minute would crowd the
			// chart.
			LineData lineData = new LineData(xVals, linedatasets);
			lineData.setDrawValues(false);
			mLcvDailyLoadCurve.setData(lineData);

			mLcvDailyLoadCurve.invalidate();
		}
		catch (Exception e)
		{
			// On any exception the trace is printed and the chart keeps whatever data it had
			// before.
			e.printStackTrace();
		}
	}

	/*
	 * 清除日负荷曲线
	 */
	public void clearCurve()
	{
		// Before onCreateView has run, the chart field is still null and nothing is cleared.
		if(mLcvDailyLoadCurve != null)
		{
			mLcvDailyLoadCurve.clearValues();
		}
	}
}
