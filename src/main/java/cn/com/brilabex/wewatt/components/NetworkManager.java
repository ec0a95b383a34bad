package cn.com.brilabex.wewatt.components;

import android.content.Context;

import cn.com.brilabex.wewatt.loader.LoginTask;
import cn.com.brilabex.wewatt.loader.OnLoginedListener;

/**
 * Entry point for the network requests started by the screens.
 */
public class NetworkManager
{
	private static NetworkManager sInstance = null;

	public static NetworkManager getInstance()
	{
		// Created on first use; later calls return that same instance.
		if (sInstance == null)
		{
			sInstance = new NetworkManager();
		}
		return sInstance;
	}

	/**
	 * Submits a LoginTask; the listener hears the outcome on the loader thread.
	 */
	public void login( Context context, String locationCode, String cellphone, String password,
			String md5Password, OnLoginedListener listener )
	{
		LoginTask task = new LoginTask(context, locationCode, cellphone, password, md5Password, listener);
		AsynLoader.getInstace().submitOrderTask(task);
	}
}
