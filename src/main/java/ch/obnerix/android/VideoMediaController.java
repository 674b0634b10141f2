/*
 * MediaController for VideoActivity that watches key events so that a Back press also closes the
 * video screen.
 */
package ch.obnerix.android;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.MediaController;

final class VideoMediaController extends MediaController {
   final VideoActivity activity;

   VideoMediaController(VideoActivity videoActivity, Context context) {
      super(context);
      this.activity = videoActivity;
   }

   @Override
   public final boolean dispatchKeyEvent(KeyEvent event) {
      // Back finishes VideoActivity.current, not this.activity, and the event is still passed on.
      if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
         VideoActivity.current.finish();
      }

      // super still dispatches every event, Back included, so the controller's own key handling
      // runs as well.
      return super.dispatchKeyEvent(event);
   }
}
