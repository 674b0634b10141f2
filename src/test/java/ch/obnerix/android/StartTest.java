/*
 * Starts LoadingActivity without and with a stored login and checks where it leads. Without a
 * login it opens SettingsActivity marked fromArchiv, which then asks for user data. With a login
 * it stores the camera, branch and archive lists and opens ArchivActivity on Entrance at the
 * newest archive time.
 */
package ch.obnerix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.time.LocalDateTime;
import java.time.ZoneId;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 1 and 2: the launcher activity with and without a stored login. */
public class StartTest extends AppTestBase {

	@Test
	public void firstStartOpensSettingsWithNoUserDataDialog() {
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Intent settings = nextStarted(loading);
		assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
		assertTrue(settings.getBooleanExtra("fromArchiv", false));

		Robolectric.buildActivity(SettingsActivity.class, settings).setup();
		assertEquals(string(R.string.no_user_data), title(dialog()));
		assertEquals(string(R.string.pls_insert_data), message(dialog()));
	}

	@Test
	public void storedLoginLoadsListsAndArchiveThenOpensArchiv() throws Exception {
		storeLogin("demo", "demo123");
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Intent archiv = nextStarted(loading);

		assertEquals(ArchivActivity.class.getName(), archiv.getComponent().getClassName());
		assertEquals("00408C1A0001", archiv.getStringExtra("mac"));
		assertEquals("Entrance", archiv.getStringExtra("cam"));
		assertEquals("", archiv.getStringExtra("filalid"));
		// The server turns local event times into epoch milliseconds with the system zone, so the
		// newest event's time is converted the same way here.
		long newest = LocalDateTime.parse("2026-12-15T18:55").atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		assertEquals(String.valueOf(newest), archiv.getStringExtra("timestamp"));
		assertEquals(4, new JSONArray(prefs().getString("jsonCamList", "")).length());
		assertEquals("Basel", new JSONArray(prefs().getString("jsonFilalList", "")).getJSONObject(2).getString("name"));
		// Three entries, because the server sends one per hour of the day and the day's events
		// fall in three hours.
		assertEquals(3, new JSONArray(prefs().getString("jsonCamArchiv", "")).length());
	}
}
