/*
 * Shared base for the Robolectric tests: before each test it starts the local HTTP server on port
 * 8765 from the stubs/server folder and sets the device's secure Android id. Its static helpers
 * store a login, step the main looper until background work has posted its results, and read or
 * press list rows and alert dialogs.
 */
package ch.obnerix.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.widget.ListView;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import standin.StandInServer;

/** Starts the stand-in server and lets background work and the main looper settle. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * The secure id the app reads; storeLogin keeps only its characters from index 10 on as
	 * deviceId.
	 */
	static final String ANDROID_ID = "3f9a27c4be81d05e";
	/**
	 * Replaced before each test by startServer.
	 */
	static StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start(8765, Paths.get("stubs/server"));
		Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
		// as on a device that the user touches
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return app().getSharedPreferences("MyPreferences", 0);
	}

	static void storeLogin(String user, String password) {
		prefs().edit().putString("username", user).putString("password", password).putString("deviceId", ANDROID_ID.substring(10))
				.putBoolean("login", true).commit();
	}

	/** Idles the main looper until the condition holds; fails after 10 s. */
	static void waitFor(BooleanSupplier condition) {
		// Each pass idles the main looper and sleeps 20 ms so background threads can post; the 10
		// s deadline is checked only while the condition is false.
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); ) {
			if (System.currentTimeMillis() > end) fail("timed out");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// One more idle runs whatever was posted just as the condition turned true, such as a
		// dialog being shown.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The next activity that the given one starts, waiting for background work. */
	static Intent nextStarted(Activity activity) {
		// Peek leaves the intent queued so the get below removes and returns it; a later call then
		// waits for the next one.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Taps the list row that shows the given name. */
	static void clickItem(ListView list, String name) {
		for (int i = 0; i < list.getCount(); i++) {
			// Rows match by equals on the adapter item, so only lists whose items are the shown
			// strings can be searched.
			if (name.equals(list.getItemAtPosition(i))) {
				shadowOf(list).performItemClick(i);
				return;
			}
		}
		fail("no row " + name);
	}

	/** Turns the device, e.g. to "+land", as the activity sees it. */
	static void turn(ActivityController<? extends Activity> activity, String orientation) {
		// The qualifiers change first, so the recreated activity sees the new configuration.
		RuntimeEnvironment.setQualifiers(orientation);
		activity.configurationChange();
	}

	static AlertDialog dialog() {
		// Idling first lets a dialog posted by pending work become the latest one.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	static void clickOk(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String title(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getTitle());
	}

	static String message(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	static String string(int id) {
		return app().getString(id);
	}
}
