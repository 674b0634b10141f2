/*
 * Stand-in for Google's old push client (GCMRegistrar), whose service is gone and which no
 * registry serves. It is built into the app so that the push registration runs: register hands
 * out an id and stores it, getRegistrationId returns the stored id or "", unregister forgets it, and
 * the device and manifest checks always pass. No message is ever pushed.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
	private static final String PREFS = "gcm_standin";
	private static final String KEY = "regId";

	private GCMRegistrar() {
	}

	public static void checkDevice(Context context) {
	}

	public static void checkManifest(Context context) {
	}

	public static String getRegistrationId(Context context) {
		return prefs(context).getString(KEY, "");
	}

	public static void register(Context context, String... senderIds) {
		prefs(context).edit().putString(KEY, "standin-" + UUID.randomUUID()).commit();
	}

	/** Forgets the stored registration id. */
	public static void unregister(Context context) {
		prefs(context).edit().remove(KEY).commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
