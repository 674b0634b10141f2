/*
 * Handles a MediaPlayer error in VideoActivity by closing the loading dialog and showing an alert
 * with the video_cant message. Returning true marks the error handled, so no completion callback
 * follows.
 */
package ch.obnerix.android;

import android.app.AlertDialog;
import android.media.MediaPlayer;

final class VideoErrorListener implements MediaPlayer.OnErrorListener {
   final VideoActivity activity;

   VideoErrorListener(VideoActivity videoActivity) {
      this.activity = videoActivity;
   }

   @Override
   public final boolean onError(MediaPlayer mp, int what, int extra) {
      this.activity.loadingDialog.cancel();
      AlertDialog.Builder builder = new AlertDialog.Builder(this.activity.context);
      builder.setPositiveButton("OK", new VideoErrorOkListener(this));
      builder.setMessage(this.activity.getResources().getString(R.string.video_cant));
      builder.create().show();
      return true;
   }
}
