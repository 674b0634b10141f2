/*
 * Once the player is prepared, shows the media controller with timeout 0, which keeps it visible
 * until hide is called, and closes the loading dialog.
 */
package ch.obnerix.android;

import android.media.MediaPlayer;
import android.widget.MediaController;

final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
   final VideoActivity activity;
   private final MediaController controller;

   VideoPreparedListener(VideoActivity videoActivity, MediaController mediaController) {
      this.activity = videoActivity;
      this.controller = mediaController;
   }

   @Override
   public final void onPrepared(MediaPlayer mp) {
      this.controller.show(0);
      this.activity.loadingDialog.cancel();
   }
}
