/*
 * Builds SettingsActivity with or without a stored login and drives its login button, alarm
 * checkbox, page buttons and push registration against the local test server. Web pages open
 * through WebviewActivity intents, and loadedUrl builds that activity from such an intent to read
 * the URL its WebView loaded. Push ids come from GCMRegistrar, whose getRegistrationId gives ""
 * when no id is stored.
 */
package ch.obnerix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** Jobs 3 to 8: login, device id and version, logout, alarm, web pages, push registration. */
public class SettingsTest extends AppTestBase {

	private static SettingsActivity settings(Intent intent) {
		return Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
	}

	/**
	 * The same login button logs out when a login is already stored.
	 */
	private static void enter(SettingsActivity activity, String user, String password) {
		((EditText) activity.findViewById(R.id.username)).setText(user);
		((EditText) activity.findViewById(R.id.password)).setText(password);
		activity.findViewById(R.id.login).performClick();
	}

	/**
	 * Robolectric hands out started intents oldest first, so LoadingActivity is started before
	 * SettingsActivity. The stored deviceId is ANDROID_ID from index 10 on.
	 */
	@Test
	public void loginFromArchiveStoresUserAndReturnsToLoading() {
		SettingsActivity activity = settings(new Intent(app(), SettingsActivity.class).putExtra("fromArchiv", true));
		enter(activity, "demo", "demo123");

		assertEquals("demo", prefs().getString("username", ""));
		assertEquals("demo123", prefs().getString("password", ""));
		assertEquals(ANDROID_ID.substring(10), prefs().getString("deviceId", ""));
		assertTrue(prefs().getBoolean("login", false));
		assertEquals(string(R.string.logout), ((Button) activity.findViewById(R.id.login)).getText().toString());
		assertEquals(string(R.string.login_succeed), ShadowToast.getTextOfLatestToast());
		assertEquals(LoadingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * An empty password gives incomplete_data; a wrong one gives fail_auth and leaves the login
	 * flag false.
	 */
	@Test
	public void loginRefusesEmptyFieldsAndWrongPassword() {
		SettingsActivity activity = settings(new Intent(app(), SettingsActivity.class));
		enter(activity, "demo", "");
		assertEquals(string(R.string.incomplete_data), title(dialog()));

		enter(activity, "demo", "wrong");
		assertEquals(string(R.string.fail_auth), title(dialog()));
		assertEquals(string(R.string.check_user_data), message(dialog()));
		assertFalse(prefs().getBoolean("login", false));
	}

	@Test
	public void showsDeviceIdAndVersion() {
		storeLogin("demo", "demo123");
		SettingsActivity activity = settings(new Intent(app(), SettingsActivity.class));
		assertEquals("81D05E", ((TextView) activity.findViewById(R.id.deviceId)).getText().toString());
		assertEquals("1.0", ((TextView) activity.findViewById(R.id.textViewAppVersion)).getText().toString());
	}

	/**
	 * The defaults "x" and true make the checks fail if the keys were removed, so logout must
	 * write an empty username and a false login flag.
	 */
	@Test
	public void logoutClearsPrefsAndRestartsSettings() {
		storeLogin("demo", "demo123");
		SettingsActivity activity = settings(new Intent(app(), SettingsActivity.class));
		activity.findViewById(R.id.login).performClick();
		AlertDialog confirm = dialog();
		assertEquals(string(R.string.delete_data), title(confirm));
		clickOk(confirm);

		assertEquals("", prefs().getString("username", "x"));
		assertFalse(prefs().getBoolean("login", true));
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	/**
	 * The checkbox starts at the alarm flag the server keeps in memory. Each click sends the new
	 * state and the server keeps it, so the second click leaves the flag as it was at the start.
	 */
	@Test
	public void alarmCheckboxSetsAndReadsBackServerState() {
		storeLogin("demo", "demo123");
		SettingsActivity activity = settings(new Intent(app(), SettingsActivity.class));
		CheckBox alarm = (CheckBox) activity.findViewById(R.id.alarm);
		boolean before = server.users.get("demo").alarm;
		assertEquals(before, alarm.isChecked());

		alarm.performClick();
		assertEquals(!before, server.users.get("demo").alarm);
		assertEquals(!before, alarm.isChecked());
		assertEquals(string(R.string.set_global), message(dialog()));
		alarm.performClick();
		assertEquals(before, server.users.get("demo").alarm);
	}

	/**
	 * The AGB page goes through the Google Docs viewer with its full URL encoded, the desktop URL
	 * is loaded as it stands without base_url, and the imprint is base_url plus its path. In
	 * WebviewActivity, Back starts SettingsActivity and the live menu item starts LiveActivity.
	 */
	@Test
	public void webPagesOpenInWebviewWithBackAndMenu() {
		SettingsActivity activity = settings(new Intent(app(), SettingsActivity.class));
		String base = string(R.string.base_url);
		activity.findViewById(R.id.agb).performClick();
		assertEquals("http://docs.google.com/gview?embedded=true&url=" + Uri.encode(base + string(R.string.agb_url)), loadedUrl(shadowOf(activity).getNextStartedActivity()));
		activity.findViewById(R.id.desktop).performClick();
		assertEquals(string(R.string.desktop_url), loadedUrl(shadowOf(activity).getNextStartedActivity()));
		activity.findViewById(R.id.imprint).performClick();
		Intent imprint = shadowOf(activity).getNextStartedActivity();
		assertEquals(base + string(R.string.imprint_url), loadedUrl(imprint));

		WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, imprint).setup().get();
		web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(SettingsActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
		web.onOptionsItemSelected(new RoboMenuItem(R.id.action_live));
		assertEquals(LiveActivity.class.getName(), shadowOf(web).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Takes the first view under android.R.id.content as the WebView, so it holds only while
	 * WebviewActivity puts the WebView there.
	 */
	private static String loadedUrl(Intent intent) {
		WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
		WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		return shadowOf(view).getLastLoadedUrl();
	}

	/**
	 * The first SettingsActivity registers for push, so a non-empty id is stored; the second sends
	 * it. The server keeps it under login/deviceId, and waitFor polls because the send finishes in
	 * the background.
	 */
	@Test
	public void pushIdIsHandedOutThenSentToServer() {
		storeLogin("demo", "demo123");
		settings(new Intent(app(), SettingsActivity.class));
		String regId = GCMRegistrar.getRegistrationId(app());
		assertNotEquals("", regId);

		settings(new Intent(app(), SettingsActivity.class));
		waitFor(() -> regId.equals(server.pushIds.get("demo/" + ANDROID_ID.substring(10))));
	}

	/**
	 * The server refuses the push id under a wrong password, and the app then drops it, so
	 * getRegistrationId turns back to "".
	 */
	@Test
	public void refusedPushIdIsDropped() {
		storeLogin("demo", "wrong");
		GCMRegistrar.register(app(), "sender");
		Robolectric.buildActivity(LiveActivity.class).setup();
		waitFor(() -> GCMRegistrar.getRegistrationId(app()).isEmpty());
	}
}
