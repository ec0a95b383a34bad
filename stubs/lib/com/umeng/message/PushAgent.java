/*
 * Stands in for com.umeng.message.PushAgent of the Umeng push SDK, which no registry serves.
 * A plain stand-in: there is no push service here, so it talks to no network.
 */
package com.umeng.message;

import android.content.Context;

/**
 * One agent per process; onAppStart only records that the app reported a start.
 */
public class PushAgent {
	private static PushAgent sInstance = null;

	private int mAppStartCount = 0;

	private PushAgent() {
	}

	/**
	 * The context is not needed without a push service.
	 */
	public static synchronized PushAgent getInstance(Context context) {
		if (sInstance == null)
			sInstance = new PushAgent();
		return sInstance;
	}

	/**
	 * The real SDK counts app starts for its statistics; this one keeps the count and nothing else.
	 */
	public synchronized void onAppStart() {
		mAppStartCount ++;
	}
}
