/*
 * Stands in for com.umeng.message.UmengRegistrar of the Umeng push SDK, which no registry serves.
 * A plain stand-in: there is no push service here, so it talks to no network.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Hands out this install's device token. The push service would register the device and return
 * a token; here one is made up once and kept in SharedPreferences, so it stays the same until the
 * app's data is cleared.
 */
public class UmengRegistrar {
	private static final String PreferencesName = "umeng_push_registrar";
	private static final String KeyRegistrationId = "registration_id";

	public static synchronized String getRegistrationId(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PreferencesName, Context.MODE_PRIVATE);
		String registrationId = preferences.getString(KeyRegistrationId, null);
		if (registrationId == null || registrationId.length() == 0) {
			registrationId = UUID.randomUUID().toString().replace("-", "");
			preferences.edit().putString(KeyRegistrationId, registrationId).commit();
		}
		return registrationId;
	}
}
