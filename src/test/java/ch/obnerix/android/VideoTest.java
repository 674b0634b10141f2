/*
 * Opens VideoActivity on the local test server's media URLs for Entrance and checks playback,
 * rotation and saving a still. open returns the controller so that a test can change the
 * configuration, and viewer returns only the activity. The server serves a media path only when
 * its timestamp and ending match an event, so 404.jpg gets a 404.
 */
package ch.obnerix.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.VideoView;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 22 and 23: playing a video, showing and saving a still. */
public class VideoTest extends AppTestBase {

	static ActivityController<VideoActivity> open(String media, long timestamp, boolean isVideo) {
		Intent intent = new Intent(app(), VideoActivity.class).putExtra("url", string(R.string.base_url) + "media/00408C1A0001/" + media)
				.putExtra("timestamp", String.valueOf(timestamp)).putExtra("mac", "00408C1A0001").putExtra("cam", "Entrance")
				.putExtra("isVideo", isVideo);
		return Robolectric.buildActivity(VideoActivity.class, intent).setup();
	}

	static VideoActivity viewer(String media, long timestamp, boolean isVideo) {
		return open(media, timestamp, isVideo).get();
	}

	@Test
	public void videoIsHandedToPlayerAndErrorClosesViewer() {
		long ts = ArchivTest.time("2026-12-15T18:55");
		VideoActivity activity = viewer(ts + ".mp4", ts, true);
		ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.videoView));
		assertEquals(activity.videoUrl, video.getVideoURIString());
		assertTrue(activity.loadingDialog.isShowing());
		// as VideoView does on a device once the player exists
		MediaController controls = ReflectionHelpers.getField(activity.findViewById(R.id.videoView), "mMediaController");
		controls.setMediaPlayer((VideoView) activity.findViewById(R.id.videoView));
		// The listeners are called by hand in place of a player: prepare must hide the loading
		// dialog and show the controls, and an error must bring the video_cant dialog, whose OK
		// closes the viewer.
		video.getOnPreparedListener().onPrepared(null);
		assertFalse(activity.loadingDialog.isShowing());
		assertTrue(controls.isShowing());

		video.getOnErrorListener().onError(null, 1, 0);
		assertEquals(string(R.string.video_cant), message(dialog()));
		clickOk(dialog());
		assertTrue(activity.isFinishing());
	}

	/**
	 * The land qualifier starts the viewer in landscape. player is looked up once before the
	 * turns, so each check reads that view's height: wrap_content in portrait, match_parent in
	 * landscape.
	 */
	@Test
	@Config(qualifiers = "land")
	public void viewerStartedInLandscapeTurnsWithTheDevice() {
		long ts = ArchivTest.time("2026-12-15T11:10");
		ActivityController<VideoActivity> still = open(ts + ".jpg", ts, false);
		turn(still, "+port");
		turn(still, "+land");
		assertEquals(View.VISIBLE, still.get().findViewById(R.id.imageViewL).getVisibility());

		ActivityController<VideoActivity> video = open(ts + ".mp4", ts, true);
		View player = video.get().findViewById(R.id.videoView);
		turn(video, "+port");
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, player.getLayoutParams().height);
		turn(video, "+land");
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, player.getLayoutParams().height);
	}

	@Test
	public void stillIsShownAndSavedAsJpeg() throws Exception {
		long ts = ArchivTest.time("2026-12-15T11:10");
		VideoActivity activity = viewer(ts + ".jpg", ts, false);
		ImageView image = (ImageView) activity.findViewById(R.id.imageViewL);
		// The still loads in the background, so the test waits for a bitmap before the long press.
		// The context item with the image's id saves the still.
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
		image.performLongClick();
		activity.onContextItemSelected(new RoboMenuItem(image.getId()));
		waitFor(() -> string(R.string.archive_save_image_ok).equals(ShadowToast.getTextOfLatestToast()));

		// The file is saved as Pictures/app_name/Entrance_time.jpg. Its first two bytes, FF D8,
		// are the JPEG start marker, though the server sends the still as image/png.
		File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				string(R.string.app_name) + "/Entrance_" + new SimpleDateFormat("yyyy.MM.dd_HH.mm.ss").format(ts) + ".jpg");
		assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(Files.readAllBytes(saved.toPath()), 2));
	}

	@Test
	public void savingWithoutImageToastsError() {
		// No event has timestamp 404, so no image is shown and saving ends in the error toast.
		VideoActivity activity = viewer("404.jpg", 0, false);
		activity.onContextItemSelected(new RoboMenuItem(R.id.imageViewL));
		waitFor(() -> string(R.string.archive_save_image_error).equals(ShadowToast.getTextOfLatestToast()));
	}
}
