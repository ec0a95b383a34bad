/*
 * Callback receiving new harmonics data with the monitor that sent it.
 */
package cn.com.brilabex.wewatt.data;

public interface OnHarmonicsDataChangedListener {
    public void onHarmonicsDataChanged(Monitor sender, HarmonicsData harmonicsData);
}
