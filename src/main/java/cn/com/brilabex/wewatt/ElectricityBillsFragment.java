/*
 * Fragment showing the current monitor's electricity bills: four meter views for the current
 * month, a stacked bar chart of past months and a pager of monthly charges. onCreateView wires the
 * views and chart style, registers a DataManager bill listener, then fills everything from the
 * monitor DataManager already holds. Later bill updates arrive through that listener, which
 * onDestroyView unregisters. Both the listener and setupData feed the same setBillsBarDataSet and
 * MonthlyChargePagerAdapter.setDataSet calls.
 */
package cn.com.brilabex.wewatt;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.brilabex.wewatt.data.DataManager;
import cn.com.brilabex.wewatt.data.Monitor;
import cn.com.brilabex.wewatt.data.MonthlyChargeData;
import cn.com.brilabex.wewatt.data.OnBillChangedListener;
import cn.com.brilabex.wewatt.view.IconMeterView;
import cn.com.brilabex.wewatt.view.MonthlyChargePagerAdapter;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ElectricityBillsFragment extends BaseFragment {

    private IconMeterView mImvSavedCharge = null;
    private IconMeterView mImvSavedCarbon = null;
    private IconMeterView mImvYearCharge = null;
    private IconMeterView mImvYearCompare = null;
    private BarChart mHgvMonthlyBillsBar = null;
    private ViewPager mMonthlyChargePager = null;

    private MonthlyChargePagerAdapter mMonthlyChargeAdapter = null;
    /**
     * Kept so onDestroyView can unregister the same instance.
     */
    private OnBillChangedListener mOnBillChangedListener = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_electricity_bills, container, false);

        setupViews(rootView);
        setupListeners();
        // Runs after the listener is registered and fills the views from monitor data DataManager
        // already holds.
        setupData();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the views go away, since the listener writes straight into them.
        DataManager.getInstance().unregisterOnBillChangedListener(mOnBillChangedListener);
        super.onDestroyView();
    }

    private void setupViews(View rootView) {
        mImvSavedCharge = (IconMeterView) rootView.findViewById(R.id.MeterSavedCharge);
        mImvSavedCarbon = (IconMeterView) rootView.findViewById(R.id.MeterSavedCarbon);
        mImvYearCharge = (IconMeterView) rootView.findViewById(R.id.MeterYearCharge);
        mImvYearCompare = (IconMeterView) rootView.findViewById(R.id.MeterYearCompare);
        mHgvMonthlyBillsBar = (BarChart) rootView.findViewById(R.id.BillsHistogramView);
        mMonthlyChargePager = (ViewPager) rootView.findViewById(R.id.ViewPagerMonthlyCharge);

        mMonthlyChargeAdapter = new MonthlyChargePagerAdapter(getActivity());
        mMonthlyChargePager.setAdapter(mMonthlyChargeAdapter);

        setupBarChart();
    }

    /**
     * Turns off borders, grid, legend, description, dragging and zoom. Keeps only a bottom X axis
     * and a left Y axis with about three labels, and adds 10 units of extra bottom offset.
     */
    private void setupBarChart() {
        mHgvMonthlyBillsBar.setDrawBorders(false);
        mHgvMonthlyBillsBar.setDescription("");
        mHgvMonthlyBillsBar.setNoDataText(this.getString(R.string.electricity_bills_no_history_bills));
        mHgvMonthlyBillsBar.setDrawGridBackground(false);
        mHgvMonthlyBillsBar.getLegend().setEnabled(false);
        mHgvMonthlyBillsBar.setDragEnabled(false);
        mHgvMonthlyBillsBar.setPinchZoom(false);
        mHgvMonthlyBillsBar.setScaleEnabled(false);
        mHgvMonthlyBillsBar.getXAxis().setPosition(XAxis.XAxisPosition.BOTTOM);
        mHgvMonthlyBillsBar.getXAxis().setDrawAxisLine(true);
        mHgvMonthlyBillsBar.getXAxis().setDrawGridLines(false);

        mHgvMonthlyBillsBar.setExtraBottomOffset(10);

        mHgvMonthlyBillsBar.getAxisRight().setEnabled(false);

        mHgvMonthlyBillsBar.getAxisLeft().setDrawAxisLine(true);
        mHgvMonthlyBillsBar.getAxisLeft().setDrawGridLines(false);
        mHgvMonthlyBillsBar.getAxisLeft().setLabelCount(3, false);
    }

    private void setupListeners() {
        DataManager.getInstance().registerOnBillChangedListener(mOnBillChangedListener = new OnBillChangedListener() {
            @Override
            public void onCurrentMonthBillChanged(Monitor monitor, MonthlyChargeData data) {
                mImvSavedCharge.setValue(data.savedCharge);
                mImvSavedCarbon.setValue(data.savedCarbon);
                mImvYearCharge.setValue(data.yearCharge);
                // The year-compare meter is given NaN both here and in setupData.
                mImvYearCompare.setValue(Float.NaN);
            }

            @Override
            public void onHistoricalMonthlyBillsChanged(Monitor monitor, List<MonthlyChargeData> items) {
                // Pairs the monitor's current-month bill with the new history for the pager.
                mMonthlyChargeAdapter.setDataSet(monitor.monthlyChargeBill, items);
                setBillsBarDataSet(items);
            }
        });
    }

    private void setupData() {
        Monitor monitor = DataManager.getInstance().getCurrentMonitor();
        // With no current monitor, nothing is filled and the chart keeps its no-data text.
        if (monitor != null) {
            MonthlyChargeData currentData = monitor.monthlyChargeBill;
            List<MonthlyChargeData> historyData = monitor.historicalMonthlyChargeBills;

            if (currentData != null) {
                mImvSavedCharge.setValue(currentData.savedCharge);
                mImvSavedCarbon.setValue(currentData.savedCarbon);
                mImvYearCharge.setValue(currentData.yearCharge);
                mImvYearCompare.setValue(Float.NaN);
            }

            if (historyData != null) {
                setBillsBarDataSet(historyData);
            }

            // Called even when either part is null, passing the nulls on to the adapter.
            mMonthlyChargeAdapter.setDataSet(currentData, historyData);
        }
    }

    /**
     * Builds one stacked bar per month from items and redraws the chart. items must be non-null,
     * and an empty list clears the chart instead.
     */
    public void setBillsBarDataSet(List<MonthlyChargeData> items) {

        if (items.size() == 0) {
            mHgvMonthlyBillsBar.clear();
            return;
        }

        ArrayList<BarEntry> yVals1 = new ArrayList<BarEntry>();
        ArrayList<String> xVals = new ArrayList<String>();

        // Sorts the caller's list in place by MonthlyChargeData's natural order, so the list held
        // by Monitor or passed by DataManager is reordered as well.
        Collections.sort(items);

        Locale locale = Locale.getDefault();
        Calendar calendar = Calendar.getInstance();
        for (int i = 0; i < items.size(); i++) {
            // Each label names the month before occurTime, so an occurTime in March is labelled
            // with February's short name in the default locale.
            calendar.setTimeInMillis(items.get(i).occurTime);
            calendar.add(Calendar.MONTH, -1);
            String month = calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, locale);
            xVals.add(month);

            // Two stacked segments: basicCharge at the bottom and totalCharge minus basicCharge
            // above it, so the bar height equals totalCharge. For example, basic 30 and total 100
            // give segments of 30 and 70.
            float[] y = {items.get(i).basicCharge, items.get(i).totalCharge - items.get(i).basicCharge};
            // The x index i matches the label at position i in xVals.
            BarEntry entry = new BarEntry(y, i);
            yVals1.add(entry);
        }

        // 定义bardataset
        BarDataSet set1 = new BarDataSet(yVals1, null);
        set1.setHighlightEnabled(false);
        // Colors apply per stack segment: CUBE_BLUE for the basic part and CUBE_LIGHT_BLUE for the
        // remainder.
        set1.setColors(new int[]{Config.Color.CUBE_BLUE, Config.Color.CUBE_LIGHT_BLUE});

        // The bar gap shrinks as months are added. 3 items give 60%, 8 give 10%, and 9 or more give 0%.
        float BarSpacePercent = (float) Math.max(0, 90 - items.size() * 10);

        set1.setBarSpacePercent(BarSpacePercent);

        // add bar to dataset
        BarData data = new BarData(xVals, set1);

        // Hides the numeric labels on each bar.
        data.setDrawValues(false);

        mHgvMonthlyBillsBar.setData(data);

        // Forces a redraw with the new data.
        mHgvMonthlyBillsBar.invalidate();
    }

    public void clearBars() {
        // The null check lets this be called before onCreateView has created the chart.
        if (mHgvMonthlyBillsBar != null) {
            mHgvMonthlyBillsBar.clearValues();
        }
    }

}
