/*
 * Callbacks LoginTask uses to report a login's outcome with its session.
 */
package cn.com.brilabex.wewatt.loader;

import cn.com.brilabex.wewatt.data.LoginSession;

public interface OnLoginedListener {
	void onLoginFailed(LoginSession loginSession);
	void onLoginSuccessed(LoginSession loginSession);
}
