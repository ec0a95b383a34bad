/*
 * Two no-argument callbacks reporting failure or success of a chiller on/off setting.
 */
package cn.com.brilabex.wewatt.loader;

public interface OnSetChillerOnOffListener {
	void onSetChillerOnOffFailed();
	void onSetChillerOnOffSuccessed();
}
