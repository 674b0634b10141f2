/*
 * Builds one GET URL from the stored login, the device id and a push registration id, and reports
 * whether the server accepted it with status 200.
 */
package ch.obnerix.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

import ch.obnerix.android.LoadingActivity;
import ch.obnerix.android.R;

/**
 * Sends a push registration id to the server together with the stored login.
 */
public final class GcmRegistrationChecker {

	private GcmRegistrationChecker() {
	}

	/**
	 * Blocking; returns true only when the server answers the registration with 200.
	 */
	public static boolean register(Context context, String regId) {
		Resources res = context.getResources();
		SharedPreferences pref = context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
		String user = pref.getString("username", "");
		// The query carries the hash that LoadingActivity.hashCredentials makes from user and
		// password, not the password itself; absent preferences read as empty strings.
		String pwHash = LoadingActivity.hashCredentials(user, pref.getString("password", ""));
		// Only the login goes through Uri.encode; the hash, device id and registration id are
		// appended as they are.
		String url = res.getString(R.string.base_url) + res.getString(R.string.gcmregister_url)
				+ "&login=" + Uri.encode(user) + "&pw=" + pwHash + "&deviceId=" + pref.getString("deviceId", "")
				+ "&regId=" + regId;
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			// With 7 s to connect and 15 s to read, one call can block about 22 s before it
			// returns.
			connection.setConnectTimeout(7000);
			connection.setReadTimeout(15000);
			try {
				return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
			} finally {
				connection.disconnect();
			}
		} catch (Exception e) {
			Log.e("GCM", "registration not sent: " + e, e);
			return false;
		}
	}
}
