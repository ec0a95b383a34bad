/*
 * Callback receiving new ES data with the monitor that sent it.
 */
package cn.com.brilabex.wewatt.data;

public interface OnESDataChangedListener {
    public void onESDataChanged(Monitor sender, ESData esData);
}
