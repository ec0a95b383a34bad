/*
 * Callback receiving new chiller data with the monitor that sent it.
 */
package cn.com.brilabex.wewatt.data;

public interface OnChillerDataChangedListener {
    public void onChillerDataChanged(Monitor sender, ChillerData chillerData);
}
