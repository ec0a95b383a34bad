/*
 * Two no-argument callbacks reporting failure or success of a chiller temperature setting.
 */
package cn.com.brilabex.wewatt.loader;

public interface OnSetChillerTempListener {
	void onSetChillerTempFailed();
	void onSetChillerTempSuccessed();
}
