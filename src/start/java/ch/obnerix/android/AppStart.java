package ch.obnerix.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;

import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * Starts the app in its host, Robolectric, against the stand-in server: the launcher activity of
 * the manifest first, then each activity that the app starts, printing the activities and the
 * dialogs shown. -Dstart.login and -Dstart.password store a login before the start.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		StandInServer.start(8765, Paths.get("stubs/server"));
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f9a27c4be81d05e");
		String login = System.getProperty("start.login", "");
		if (!login.isEmpty()) {
			app.getSharedPreferences("MyPreferences", 0).edit().putString("username", login)
					.putString("password", System.getProperty("start.password", "")).putBoolean("login", true).commit();
		}
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
		launch.setClassName(app, launcher.activityInfo.name);
		Set<Dialog> printed = new HashSet<>();
		for (int step = 0; step < 8 && launch != null; step++) {
			System.out.println("activity: " + launch.getComponent().getShortClassName() + " " + launch.getExtras());
			Activity activity = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
			launch = null;
			// the splash pause and the background tasks: up to 8 s for the next screen
			for (long end = System.currentTimeMillis() + 8000; launch == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
				shadowOf(Looper.getMainLooper()).idle();
				launch = shadowOf(activity).getNextStartedActivity();
				for (Dialog dialog : ShadowDialog.getShownDialogs()) {
					if (dialog instanceof AlertDialog && printed.add(dialog)) {
						System.out.println("dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " / " + shadowOf((AlertDialog) dialog).getMessage());
					}
				}
			}
		}
	}
}
