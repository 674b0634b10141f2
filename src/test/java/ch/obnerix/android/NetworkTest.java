/*
 * Exercises HttpFetcher and the activities that use it against the local test server, checking
 * what a fetch returns and which dialog follows a failure. A failed fetch returns null and shows a
 * dialog whose OK starts SettingsActivity. The fromArchiv extra on that intent tells whether the
 * fetcher was marked by setFromArchive. fetcher() and dialogThenOk share the activity field, so
 * dialogThenOk must follow the fetcher() call whose dialog it checks.
 */
package ch.obnerix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import ch.obnerix.net.HttpFetcher;

/** Job 24 and the rules under every fetch: credential hash, bodies, status dialogs. */
public class NetworkTest extends AppTestBase {
	/**
	 * Host of the most recent fetcher() call; each call replaces it.
	 */
	private Activity activity;

	/**
	 * A new plain Activity per call serves as both context and activity, so the intents started
	 * after different fetches are kept apart.
	 */
	private HttpFetcher fetcher() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		HttpFetcher fetcher = new HttpFetcher();
		fetcher.setContext(activity);
		fetcher.setActivity(activity);
		return fetcher;
	}

	/** The dialog's title, after which its OK button is pressed: the started settings screen. */
	private Intent dialogThenOk(String expectedTitle, String expectedMessage) {
		assertEquals(expectedTitle, title(dialog()));
		assertEquals(expectedMessage, message(dialog()));
		clickOk(dialog());
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
		return settings;
	}

	/**
	 * The settings intent carries fromArchiv, as the failing fetch came from LoadingActivity's
	 * load.
	 */
	@Test
	public void refusedArchiveLoadLeadsToSettingsFromArchive() {
		storeLogin("demo", "wrong");
		LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// Waits until a dialog exists and no AsyncTask pool thread is still busy, so the checks
		// below can't race the background load.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
		assertEquals(string(R.string.fail_auth), title(dialog()));
		// the load has stopped: nothing is started until OK
		assertNull(shadowOf(loading).getNextStartedActivity());
		clickOk(dialog());
		Intent settings = shadowOf(loading).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
		assertTrue(settings.getBooleanExtra("fromArchiv", false));
	}

	/**
	 * The password is changed only after each screen has loaded, so just the later fetch fails:
	 * the archive shows the auth dialog, the live list keeps its four cameras, and the alarm click
	 * still ends in set_global.
	 */
	@Test
	public void refusedFetchesInListsAndAlarmShowAuthDialog() {
		ArchivActivity archiv = ArchivTest.loadLatest();
		storeLogin("demo", "changed");
		archiv.findViewById(R.id.button_filal).performClick();
		shadowOf((ListView) archiv.findViewById(R.id.ListViewFilal)).performItemClick(2);
		assertEquals(string(R.string.fail_auth), title(dialog()));

		storeLogin("demo", "demo123");
		LiveActivity live = Robolectric.buildActivity(LiveActivity.class).setup().get();
		storeLogin("demo", "changed");
		live.findViewById(R.id.button_filal).performClick();
		shadowOf((ListView) live.findViewById(R.id.ListViewFilal)).performItemClick(2);
		assertEquals(4, ((ListView) live.findViewById(R.id.ListView)).getAdapter().getCount());

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.alarm).performClick();
		assertEquals(string(R.string.set_global), message(dialog()));
	}

	@Test
	public void serverChecksLowerCasedLoginHash() throws Exception {
		// Worked case: SHA-256 of "demo;demo123", printed by %064x as 64 hex digits with leading
		// zeros kept, must equal the app's hash for "Demo", so the login is lower-cased before
		// hashing.
		byte[] digest = MessageDigest.getInstance("SHA-256").digest("demo;demo123".getBytes(StandardCharsets.UTF_8));
		assertEquals(String.format("%064x", new BigInteger(1, digest)), LoadingActivity.hashCredentials("Demo", "demo123"));

		String camList = string(R.string.base_url) + string(R.string.camlist_url);
		// The server finds users by lower-cased login, so DEMO passes. The password keeps its
		// case, so Demo123 hashes differently, gets 401 and fetch returns null.
		assertTrue(fetcher().fetch(camList + "&login=DEMO&pw=" + LoadingActivity.hashCredentials("DEMO", "demo123")).contains("Entrance"));
		assertNull(fetcher().fetch(camList + "&login=demo&pw=" + LoadingActivity.hashCredentials("demo", "Demo123")));
	}

	@Test
	public void gzipAndPlainBodiesAreRead() throws Exception {
		// API answers come gzipped and the imprint as a plain file, so fetch must read both.
		// branchList writes no newline, so the trailing \n in the expected text comes from fetch.
		String base = string(R.string.base_url);
		String branches = fetcher().fetch(base + string(R.string.filallist_url) + "&login=demo&pw=" + LoadingActivity.hashCredentials("demo", "demo123"));
		assertEquals("[{\"id\":\"1\",\"name\":\"Zurich\"},{\"id\":\"2\",\"name\":\"Bern\"},{\"id\":\"3\",\"name\":\"Basel\"}]\n", branches);
		assertEquals(new String(Files.readAllBytes(Paths.get("stubs/server/docs/imprint.html")), StandardCharsets.UTF_8),
				fetcher().fetch(base + string(R.string.imprint_url)));
	}

	@Test
	public void authStatusesShowAuthDialogAndMarkArchive() {
		// A wrong pw gets 401 and the cam2 live request gets 403 from the /live handler; both give
		// the same fail_auth dialog. Only the marked fetcher puts fromArchiv on the settings
		// intent.
		String base = string(R.string.base_url);
		fetcher().fetch(base + string(R.string.camlist_url) + "&login=demo&pw=wrong");
		assertFalse(dialogThenOk(string(R.string.fail_auth), string(R.string.check_user_data)).hasExtra("fromArchiv"));

		HttpFetcher fromArchive = fetcher();
		fromArchive.setFromArchive();
		fromArchive.fetch(base + string(R.string.live_url) + "&u=demo&h=" + LoadingActivity.hashCredentials("demo", "demo123") + "&cam=7d1e0c52-cam2");
		assertTrue(dialogThenOk(string(R.string.fail_auth), string(R.string.check_user_data)).getBooleanExtra("fromArchiv", false));
	}

	@Test
	public void unavailableServerAndNoConnectionShowServerDialog() throws Exception {
		// Port 0 takes a free loopback port; the handler answers 503 with no body, which is what
		// the -1 length means.
		HttpServer busy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		busy.createContext("/", exchange -> {
			exchange.sendResponseHeaders(503, -1);
			exchange.close();
		});
		busy.start();
		try {
			assertNull(fetcher().fetch("http://localhost:" + busy.getAddress().getPort() + "/api"));
			dialogThenOk(string(R.string.server_unv), string(R.string.check_network));
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			busy.stop(0);
		}

		int closedPort;
		// Binding port 0 and closing the socket at once leaves a port nothing listens on, so the
		// connection is refused and the same server_unv dialog follows.
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			closedPort = socket.getLocalPort();
		}
		assertNull(fetcher().fetch("http://localhost:" + closedPort + "/api"));
		dialogThenOk(string(R.string.server_unv), string(R.string.check_network));
	}
}
