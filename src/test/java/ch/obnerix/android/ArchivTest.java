/*
 * Robolectric tests for ArchivActivity that drive the app as a user would: a login is stored,
 * LoadingActivity fetches from the local server, and the ArchivActivity it starts is built from
 * the intent it hands over. The static helpers read the grid through its adapter, follow started
 * intents with nextStarted, and end the day-slide animation by hand so its listeners run. Several
 * tests instead open ArchivActivity straight from the cached JSON in the preferences, which lets
 * them edit that cache or the filter flags before the screen is built.
 */
package ch.obnerix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ViewFlipper;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Jobs 14 to 21: the archive of a day, its panels, day steps, time-lapse and events. */
public class ArchivTest extends AppTestBase {

	/**
	 * Expected epoch milliseconds are computed in the JVM's default zone, so the tests hold in
	 * whatever zone they run.
	 */
	static long time(String local) {
		return LocalDateTime.parse(local).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	/** LoadingActivity started with the given intent, then the ArchivActivity that it opens. */
	static ActivityController<ArchivActivity> load(Intent loading) {
		// setup runs create, start and resume, which begins loading; nextStarted then waits for
		// its background work and returns the intent for ArchivActivity.
		LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class, loading).setup().get();
		return Robolectric.buildActivity(ArchivActivity.class, nextStarted(activity)).setup();
	}

	static ArchivActivity loadLatest() {
		storeLogin("demo", "demo123");
		// The intent has no extras, so LoadingActivity chooses the camera and time itself.
		return load(new Intent(app(), LoadingActivity.class)).get();
	}

	/** ArchivActivity opened directly on the cached lists, as LoadingActivity's fallback does. */
	static ArchivActivity archiv(String mac, String cam, long timestamp) {
		Intent intent = new Intent(app(), ArchivActivity.class).putExtra("mac", mac).putExtra("cam", cam).putExtra("filalid", "")
				.putExtra("timestamp", String.valueOf(timestamp));
		return Robolectric.buildActivity(ArchivActivity.class, intent).setup().get();
	}

	/** The tiles of the grid, as scrolling through it loads them. */
	static List<CamImageView> tiles(ArchivActivity activity) {
		GridView grid = (GridView) activity.findViewById(R.id.gridviewconti);
		List<CamImageView> tiles = new ArrayList<>();
		// getView with no view to reuse builds a fresh tile for every position, so tiles off the
		// screen are included as well.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) tiles.add((CamImageView) grid.getAdapter().getView(i, null, grid));
		return tiles;
	}

	static List<String> labels(ArchivActivity activity) {
		List<String> labels = new ArrayList<>();
		// The greedy pattern drops everything up to the last slash, so a label ending in
		// "/media/123.jpg" becomes "123.jpg"; tiles without a file give "".
		for (CamImageView tile : tiles(activity)) labels.add(tile.getLabel().replaceAll(".*/", ""));
		return labels;
	}

	static Intent started(View clicked) {
		clicked.performClick();
		// The clicked view's context is cast to ArchivActivity, so only views of that activity can
		// be passed.
		return nextStarted((ArchivActivity) clicked.getContext());
	}

	/** Frames pass until the day slide has ended. */
	static void endSlide(ArchivActivity activity) {
		Animation in = ((ViewFlipper) activity.findViewById(R.id.view_flipper)).getInAnimation();
		long now = AnimationUtils.currentAnimationTimeMillis();
		// The first call starts the animation at the current animation time; the second, 1 ms past
		// its duration, ends it, which calls its listeners.
		in.getTransformation(now, new Transformation());
		in.getTransformation(now + in.getDuration() + 1, new Transformation());
	}

	/** Leftmost and rightmost dp, from the tile's left edge, where the colour is drawn above the given row; text drawn outside the tile counts. */
	static float[] inkEnds(CamImageView tile, int color, int aboveDp) {
		float s = app().getResources().getDisplayMetrics().density;
		// The bitmap is 600 dp wide and aboveDp tall; shifting the canvas 200 dp right also
		// catches ink drawn up to 200 dp left of the tile.
		Bitmap bitmap = Bitmap.createBitmap((int) (600 * s), (int) (aboveDp * s), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.translate(200 * s, 0);
		tile.draw(canvas);
		int left = bitmap.getWidth(), right = -1;
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				// Only exact colour matches count, so antialiased edge pixels are ignored.
				if (bitmap.getPixel(x, y) == color) {
					left = Math.min(left, x);
					right = x;
				}
			}
		}
		// Positions are shifted back by 200 dp; if the colour never appears, left stays at the
		// bitmap width and right at -1, so at density 1 the result is 400 and -201.
		return new float[] {left / s - 200, right / s - 200};
	}

	@Test
	public void archiveOfDayShowsTilesThumbnailsAndDayLabels() {
		ArchivActivity activity = loadLatest();
		// Labels run newest first, and each empty string is a tile that holds no file.
		assertEquals(List.of("", "", time("2026-12-15T18:55") + ".mp4", "", "", "", "", "", time("2026-12-15T11:10") + ".jpg", "", "", "", "", "", time("2026-12-15T08:45") + ".jpg",
				time("2026-12-15T08:21") + ".mp4", time("2026-12-15T08:03") + ".jpg", "", "", ""), labels(activity));
		CamImageView event = tiles(activity).get(2);
		assertTrue(event.getHighlighted());
		// Drawing is only meaningful once both thumbnails have been decoded into BitmapDrawables.
		waitFor(() -> event.getDrawable() instanceof BitmapDrawable && tiles(activity).get(4).getDrawable() instanceof BitmapDrawable);
		// the hour header's text ends at 145 dp and the event's time starts at 74 dp: both show whole
		assertTrue(inkEnds(tiles(activity).get(1), Color.DKGRAY, 50)[0] >= 0);
		assertTrue(inkEnds(event, Color.WHITE, 120)[1] <= 158);

		assertEquals("Entrance", ((TextView) activity.findViewById(R.id.textViewCam)).getText().toString());
		// The day buttons show the neighbouring days as dd.MM.yy, with U+226A before the previous
		// one and U+226B after the next one.
		assertEquals("\u226A14.12.26", ((Button) activity.findViewById(R.id.prevButton)).getText().toString());
		assertEquals("16.12.26\u226B", ((Button) activity.findViewById(R.id.nextButton)).getText().toString());
		assertTrue(((TextView) activity.findViewById(R.id.timeText)).getText().toString().endsWith("14.12.2026"));
	}

	@Test
	public void hiddenOrMissingEventsShowDialogs() {
		ArchivActivity loaded = loadLatest();
		// an hour without events adds no tiles, and the other hours still show
		List<String> shown = labels(loaded);
		// Replacing the final bracket appends an archive entry with no objects to the cached list;
		// trim comes first so that the "]$" anchor meets the bracket.
		prefs().edit().putString("jsonCamArchiv", prefs().getString("jsonCamArchiv", "").trim().replaceAll("]$", ",{\"archiveObjects\":[]}]")).commit();
		assertEquals(shown, labels(archiv(loaded.camMac, loaded.camName, Long.parseLong(loaded.timestamp))));

		// With all six filter flags off every event is hidden, so the screen reports no data and
		// points to the filter.
		for (String filter : new String[] {"M0", "IO0", "IO1", "A0", "PIR", "perm"}) prefs().edit().putBoolean(filter, false).commit();
		archiv(loaded.camMac, loaded.camName, Long.parseLong(loaded.timestamp));
		assertEquals(string(R.string.no_data), title(dialog()));
		assertEquals(string(R.string.check_filter), message(dialog()));

		// An empty cached list leaves no camera to show.
		prefs().edit().putString("jsonCamArchiv", "[]").commit();
		archiv(loaded.camMac, loaded.camName, Long.parseLong(loaded.timestamp));
		assertEquals(string(R.string.no_cam), title(dialog()));
	}

	@Test
	public void pickingCameraOpensItsArchive() {
		ArchivActivity activity = loadLatest();
		activity.findViewById(R.id.button_cam).performClick();
		ListView cams = (ListView) activity.findViewById(R.id.ListView);
		// Picking a camera row restarts LoadingActivity with that camera's MAC.
		clickItem(cams, "Garage");
		Intent loading = nextStarted(activity);
		assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
		assertEquals("00408C1A0003", loading.getStringExtra("mac"));

		ArchivActivity garageArchiv = load(loading).get();
		assertEquals("Garage", garageArchiv.camName);
		assertEquals(List.of("", "", time("2026-12-14T22:15") + ".jpg", "", "", ""), labels(garageArchiv));
	}

	@Test
	public void pickingBranchLoadsItsCameraOrTellsItHasNone() {
		ArchivActivity activity = loadLatest();
		activity.findViewById(R.id.button_filal).performClick();
		ListView branches = (ListView) activity.findViewById(R.id.ListViewFilal);
		// Row 3 is a branch without cameras and gets a dialog; row 2 has cameras and starts
		// loading.
		shadowOf(branches).performItemClick(3);
		assertEquals(string(R.string.no_cam_branch), title(dialog()));

		shadowOf(branches).performItemClick(2);
		Intent loading = nextStarted(activity);
		assertEquals("2", loading.getStringExtra("filalid"));
		// Either camera of the branch may be chosen, so both names are accepted.
		assertTrue(List.of("Garage", "Office").contains(loading.getStringExtra("cam")));
	}

	@Test
	public void filterHidesEventTypesAndMarksIcon() {
		ArchivActivity activity = loadLatest();
		activity.findViewById(R.id.button_filter).performClick();
		((CheckBox) activity.findViewById(R.id.chkmove)).setChecked(false);
		Intent loading = started(activity.findViewById(R.id.filterApply));
		assertFalse(prefs().getBoolean("M0", true));

		ArchivActivity filtered = load(loading).get();
		assertEquals(List.of("", "", time("2026-12-15T11:10") + ".jpg", "", "", "", "", "", time("2026-12-15T08:45") + ".jpg",
				time("2026-12-15T08:21") + ".mp4", "", ""), labels(filtered));
		// The filter button switches to the red magnifier drawable while a filter is active.
		assertEquals(R.drawable.lupered, shadowOf(((ImageButton) filtered.findViewById(R.id.button_filter)).getDrawable()).getCreatedFromResId());
	}

	@Test
	@Config(qualifiers = "xxhdpi")
	public void datePanelReloadsAtPickedTimeAndResetUsesNow() {
		storeLogin("demo", "demo123");
		ActivityController<ArchivActivity> controller = load(new Intent(app(), LoadingActivity.class));
		ArchivActivity activity = controller.get();
		activity.findViewById(R.id.button_cal).performClick();
		// turned to landscape and back, the panel and its time picker stay on the screen
		turn(controller, "+land");
		// Turning to landscape and back must leave the panel within the screen width and the time
		// picker's margin inside it.
		turn(controller, "+port");
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		assertTrue(activity.findViewById(R.id.selectDate).getLayoutParams().width <= width);
		int margin = ((ViewGroup.MarginLayoutParams) activity.findViewById(R.id.timePicker).getLayoutParams()).leftMargin;
		assertTrue(margin >= 0 && margin < width);

		((DatePicker) activity.findViewById(R.id.datePicker)).updateDate(2026, 11, 14);
		activity.findViewById(R.id.button_time).performClick();
		((TimePicker) activity.findViewById(R.id.timePicker)).setHour(12);
		((TimePicker) activity.findViewById(R.id.timePicker)).setMinute(0);
		Intent loading = started(activity.findViewById(R.id.dateApply));
		assertTrue(prefs().getBoolean("timeset", false));
		// The loading intent carries the picked date and time as local epoch milliseconds.
		assertEquals(String.valueOf(time("2026-12-14T12:00")), loading.getStringExtra("timestamp"));

		ArchivActivity picked = load(loading).get();
		assertTrue(labels(picked).containsAll(List.of(time("2026-12-14T13:30") + ".jpg", time("2026-12-14T07:12") + ".mp4")));

		long now = System.currentTimeMillis();
		Intent reset = started(picked.findViewById(R.id.dateReset));
		// Compared in whole minutes with a tolerance of 1, allowing a minute boundary to pass
		// between reading now and the click.
		assertEquals(now / 60000, Long.parseLong(reset.getStringExtra("timestamp")) / 60000, 1);
	}

	@Test
	public void timesetMarksOnlyAChangedTime() {
		ArchivActivity activity = loadLatest();
		// With the pickers unchanged nothing counts as a new time, so timeset stays false.
		activity.performChanges(null, false);
		assertFalse(prefs().getBoolean("timeset", true));
		((DatePicker) activity.findViewById(R.id.datePicker)).updateDate(2026, 11, 12);
		activity.performChanges(null, false);
		assertTrue(prefs().getBoolean("timeset", false));
		// Changing only the date keeps the time of day of the loaded timestamp.
		assertEquals(String.valueOf(time("2026-12-12T18:55")), activity.timestamp);
	}

	@Test
	public void dayButtonsAndSwipeOpenNeighbourDays() {
		ArchivActivity activity = loadLatest();
		activity.findViewById(R.id.prevButton).performClick();
		endSlide(activity);
		Intent previous = nextStarted(activity);
		// A neighbouring day is opened at its last millisecond, 23:59:59.999 local.
		assertEquals(String.valueOf(time("2026-12-14T23:59:59.999")), previous.getStringExtra("timestamp"));
		assertTrue(prefs().getBoolean("timeset", false));

		ArchivActivity dec14 = load(previous).get();
		assertEquals(List.of("", "", time("2026-12-14T13:30") + ".jpg", "", "", ""), labels(dec14).subList(0, 6));
		dec14.findViewById(R.id.nextButton).performClick();
		endSlide(dec14);
		assertEquals(String.valueOf(time("2026-12-15T23:59:59.999")), nextStarted(dec14).getStringExtra("timestamp"));

		ArchivActivity swiped = load(previous).get();
		long t = SystemClock.uptimeMillis();
		swiped.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
		// A 250 px drag to the right within 100 ms opens the previous day, as the previous button
		// does.
		swiped.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300, 300, 0));
		endSlide(swiped);
		assertEquals(String.valueOf(time("2026-12-13T23:59:59.999")), nextStarted(swiped).getStringExtra("timestamp"));
	}

	@Test
	public void dayEndsAndNextDayLockedAtToday() {
		ArchivActivity past = archiv("00408C1A0001", "Entrance", time("2026-12-14T10:30"));
		// The day ends are computed for the days on either side of the day of the timestamp.
		assertEquals(time("2026-12-13T23:59:59.999"), past.previousDayEnd);
		assertEquals(time("2026-12-15T23:59:59.999"), past.nextDayEnd);
		assertTrue(past.findViewById(R.id.nextButton).isClickable());

		ArchivActivity today = archiv("00408C1A0001", "Entrance", System.currentTimeMillis());
		// On the current day the next button is transparent and cannot be clicked.
		assertEquals(0f, today.findViewById(R.id.nextButton).getAlpha(), 0f);
		assertFalse(today.findViewById(R.id.nextButton).isClickable());
	}

	@Test
	public void timelapseOpensConstructionVideoAndHidesWithoutOne() {
		ArchivActivity activity = loadLatest();
		activity.findViewById(R.id.button_timelapse).performClick();
		ListView lapse = (ListView) activity.findViewById(R.id.ListView2);
		shadowOf(lapse).performItemClick(0);
		Intent weekly = nextStarted(activity);
		assertEquals(VideoActivity.class.getName(), weekly.getComponent().getClassName());
		// Row 0 opens the camera's weekly construction video; row 1 opens the overall one.
		assertEquals(string(R.string.base_url) + "media/lapse/7d1e0c52-cam1/week.mp4", weekly.getStringExtra("url"));
		assertTrue(weekly.getBooleanExtra("isVideo", false));
		shadowOf(lapse).performItemClick(1);
		assertTrue(nextStarted(activity).getStringExtra("url").endsWith("/overall.mp4"));

		ArchivActivity yard = archiv("00408C1A0002", "Yard", Long.parseLong(activity.timestamp));
		// For a camera whose stored entry has no time-lapse, the button is gone.
		assertEquals(View.GONE, yard.findViewById(R.id.button_timelapse).getVisibility());

		// a camera name that the stored list no longer holds: no time-lapse, but both lists
		ArchivActivity renamed = archiv("00408C1A0001", "Front door", Long.parseLong(activity.timestamp));
		assertEquals(View.GONE, renamed.findViewById(R.id.button_timelapse).getVisibility());
		// Even without a matching camera entry, the camera list keeps its 4 rows and the
		// time-lapse list its 2.
		assertEquals(4, ((ListView) renamed.findViewById(R.id.ListView)).getCount());
		assertEquals(2, ((ListView) renamed.findViewById(R.id.ListView2)).getCount());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void gridTileOpensEventAsVideoOrStill() {
		storeLogin("demo", "demo123");
		ActivityController<ArchivActivity> controller = load(new Intent(app(), LoadingActivity.class));
		ArchivActivity activity = controller.get();
		GridView grid = (GridView) activity.findViewById(R.id.gridviewconti);
		// Tile 2 holds a video file, so VideoActivity gets its full label as the URL and isVideo
		// true.
		shadowOf(grid).performItemClick(2);
		Intent video = nextStarted(activity);
		assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
		assertEquals(tiles(activity).get(2).getLabel(), video.getStringExtra("url"));
		assertEquals(activity.timestamp, video.getStringExtra("timestamp"));
		assertEquals("Entrance", video.getStringExtra("cam"));
		assertTrue(video.getBooleanExtra("isVideo", false));

		// Pausing and resuming before the panel checks mimics leaving and returning to the screen.
		controller.pause().resume();
		// the date panel's buttons fit a phone's toolbar, whose height stays, so that the grid keeps its size and its tiles tappable
		int toolbarHeight = activity.findViewById(R.id.toolbar).getHeight();
		activity.findViewById(R.id.button_cal).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View close = activity.findViewById(R.id.button_close);
		int[] at = new int[2];
		close.getLocationOnScreen(at);
		// The close button must have a width and lie fully within the screen.
		assertTrue(close.getWidth() > 0 && at[0] >= 0 && at[0] + close.getWidth() <= activity.getResources().getDisplayMetrics().widthPixels);
		assertEquals(toolbarHeight, activity.findViewById(R.id.toolbar).getHeight());
		close.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Tile 8 holds a still image, so isVideo is false.
		shadowOf(grid).performItemClick(8);
		assertFalse(nextStarted(activity).getBooleanExtra("isVideo", true));

		controller.pause().resume();
		// so does a panel opened and closed after it
		activity.findViewById(R.id.button_filter).performClick();
		// Tapping the filter button twice opens the panel and closes it again.
		activity.findViewById(R.id.button_filter).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(grid).performItemClick(2);
		assertTrue(nextStarted(activity).getBooleanExtra("isVideo", false));
	}

	@Test
	@Config(qualifiers = "w640dp")
	public void gridRowsFillFourColumnsOnWideScreens() {
		ArchivActivity activity = loadLatest();
		// With four columns the first twelve tiles form the header rows, so the first event tile
		// appears at index 4.
		assertEquals(List.of("", "", "", "", time("2026-12-15T18:55") + ".mp4", "", "", "", "", "", "", ""), labels(activity).subList(0, 12));
		// The header spans three full rows, 4 columns times 3.
		assertEquals(4 * 3, ((ArchiveAdapter) ((GridView) activity.findViewById(R.id.gridviewconti)).getAdapter()).headerTileCount);
	}
}
