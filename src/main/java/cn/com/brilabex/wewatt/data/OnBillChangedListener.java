/*
 * Callback for a monitor's bill changes, for both the current month and past months.
 */
package cn.com.brilabex.wewatt.data;

import java.util.List;

public interface OnBillChangedListener {
    public void onCurrentMonthBillChanged(Monitor sender, MonthlyChargeData currentMonthBill);

    public void onHistoricalMonthlyBillsChanged(Monitor sender, List<MonthlyChargeData> historicalMonthlyBills);
}
