/*
 * Drives LiveActivity under Robolectric against the local test server's demo and anna accounts,
 * checking what the screen shows for each stored login, branch and camera choice. Each test writes
 * the login and any saved branch or camera to the preferences before building the activity,
 * because the activity reads them while it is set up. Results are read from the camera ListView's
 * adapter, the WebView's last loaded URL and the latest dialog. The branch list shows "all" first
 * and then branch ids 1 to 3, so list position and branch id coincide.
 */
package ch.obnerix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

/** Jobs 9 to 13: the live view, its camera and branch lists, offline cameras, leaving it. */
public class LiveTest extends AppTestBase {

	/**
	 * setup() takes the activity through create, start and resume, so the camera list and stream
	 * are in place before a test reads any view.
	 */
	private static ActivityController<LiveActivity> live() {
		return Robolectric.buildActivity(LiveActivity.class, new Intent(app(), LiveActivity.class)).setup();
	}

	/**
	 * Null when the WebView has loaded nothing, which the tests use to show that no stream was
	 * started.
	 */
	private static String liveUrl(LiveActivity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.liveView)).getLastLoadedUrl();
	}

	/**
	 * Branch 1 holds two of demo's four cameras, and with no camera saved Entrance is shown. The
	 * URL carries the login as u and the credential hash as h, the query names the server's /live
	 * handler reads, then the camera uuid.
	 */
	@Test
	public void showsSavedBranchCameraLive() {
		storeLogin("demo", "demo123");
		prefs().edit().putString("filalid", "1").putString("filal", "Zurich").commit();
		LiveActivity activity = live().get();

		assertEquals(2, ((ListView) activity.findViewById(R.id.ListView)).getAdapter().getCount());
		assertEquals("Entrance", ((TextView) activity.findViewById(R.id.textViewCam)).getText().toString());
		assertEquals(string(R.string.base_url) + string(R.string.live_url) + "&u=demo&h=" + LoadingActivity.hashCredentials("demo", "demo123")
				+ "&cam=7d1e0c52-cam1", liveUrl(activity));
	}

	/**
	 * Branch 3 has no camera, so the activity shows no_cam_branch, falls back to all four cameras
	 * and clears its branch id to "".
	 */
	@Test
	public void savedBranchWithoutCamerasFallsBackToAll() {
		storeLogin("demo", "demo123");
		prefs().edit().putString("filalid", "3").putString("filal", "Basel").commit();
		LiveActivity activity = live().get();

		assertEquals(string(R.string.no_cam_branch), title(dialog()));
		assertEquals(4, ((ListView) activity.findViewById(R.id.ListView)).getAdapter().getCount());
		assertEquals("", activity.filalId);
	}

	/**
	 * Yard lacks the live right, so a dialog appears in place of the stream and the WebView loads
	 * nothing.
	 */
	@Test
	public void cameraWithoutLiveRightShowsDialogInsteadOfStream() {
		storeLogin("demo", "demo123");
		prefs().edit().putString("camid", "7d1e0c52-cam2").putString("cam", "Yard").commit();
		LiveActivity activity = live().get();

		assertEquals(string(R.string.no_perm_title), title(dialog()));
		assertNull(liveUrl(activity));

		// a saved camera that is no longer listed, where the fallback has no live right either
		prefs().edit().putString("filalid", "1").putString("camid", "7d1e0c52-gone").putString("cam", "Gone").commit();
		LiveActivity gone = live().get();
		assertEquals(string(R.string.no_perm_title), title(dialog()));
		assertNull(liveUrl(gone));
	}

	@Test
	public void withoutLoginDialogLeadsToSettings() {
		LiveActivity activity = live().get();
		assertEquals(string(R.string.no_user_data), title(dialog()));
		clickOk(dialog());
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * anna's camera list is empty, which gives the no-camera dialog and its hint rather than an
	 * empty screen.
	 */
	@Test
	public void userWithoutCamerasGetsNoCameraDialog() {
		storeLogin("anna", "anna456");
		live();
		assertEquals(string(R.string.no_cam), title(dialog()));
		assertEquals(string(R.string.no_cam_hint), message(dialog()));
	}

	/**
	 * Choosing Yard stores its name, uuid and MAC, then starts a new LiveActivity and finishes
	 * this one, so the choice is read on the new instance's setup.
	 */
	@Test
	public void pickingCameraSavesItAndRestarts() {
		storeLogin("demo", "demo123");
		LiveActivity activity = live().get();
		activity.findViewById(R.id.button_cam).performClick();
		ListView list = (ListView) activity.findViewById(R.id.ListView);
		clickItem(list, "Yard");

		assertEquals("Yard", prefs().getString("cam", ""));
		assertEquals("7d1e0c52-cam2", prefs().getString("camid", ""));
		assertEquals("00408C1A0002", prefs().getString("mac", ""));
		assertEquals(LiveActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	/**
	 * Row 2 is Bern with id 2, whose two cameras replace the list while id 2 is saved; row 3,
	 * Basel, has none and falls back to all four.
	 */
	@Test
	public void pickingBranchReloadsItsCameras() {
		storeLogin("demo", "demo123");
		LiveActivity activity = live().get();
		activity.findViewById(R.id.button_filal).performClick();
		ListView branches = (ListView) activity.findViewById(R.id.ListViewFilal);
		assertEquals(string(R.string.all), branches.getItemAtPosition(0));
		shadowOf(branches).performItemClick(2);

		assertEquals(2, ((ListView) activity.findViewById(R.id.ListView)).getAdapter().getCount());
		assertEquals("2", prefs().getString("filalid", ""));

		shadowOf(branches).performItemClick(3);
		assertEquals(string(R.string.no_cam_branch), title(dialog()));
		assertEquals(4, ((ListView) activity.findViewById(R.id.ListView)).getAdapter().getCount());

		// the account has no cameras left: the list stays as it is
		storeLogin("anna", "anna456");
		shadowOf(branches).performItemClick(1);
		assertEquals(4, ((ListView) activity.findViewById(R.id.ListView)).getAdapter().getCount());
	}

	/**
	 * getView gets a null convertView so each row is built fresh. Only Garage has alpha 0.3, and
	 * clicking that row view brings the offline dialog.
	 */
	@Test
	public void offlineCameraRowIsDimmedAndTellsSo() {
		storeLogin("demo", "demo123");
		LiveActivity activity = live().get();
		ListView list = (ListView) activity.findViewById(R.id.ListView);
		for (int i = 0; i < list.getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals("Garage".equals(list.getItemAtPosition(i)) ? 0.3f : 1f, row.getAlpha(), 0.001f);
			if ("Garage".equals(list.getItemAtPosition(i))) row.performClick();
		}
		assertEquals(string(R.string.cam_offline), title(dialog()));
	}

	@Test
	public void pauseStopsStreamAndMenusLeave() {
		storeLogin("demo", "demo123");
		// M0 false and timeset true are set first, so the checks at the end prove that the archive
		// menu item resets every filter flag to true and timeset to false.
		prefs().edit().putBoolean("M0", false).putBoolean("timeset", true).commit();
		ActivityController<LiveActivity> controller = live();
		// Pausing replaces the stream with the bundled stopped page.
		LiveActivity activity = controller.pause().get();
		assertEquals("file:///android_asset/currentystopped.html", liveUrl(activity));

		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_settings));
		assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_archiv));
		assertEquals(LoadingActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		for (String filter : new String[] {"M0", "IO0", "IO1", "A0", "PIR", "perm"}) assertTrue(prefs().getBoolean(filter, false));
		assertEquals(false, prefs().getBoolean("timeset", true));
	}
}
