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
      // Key code 4 is Back. It finishes VideoActivity.current, not this.activity, and the event is
      // still passed on.
      if(event.getKeyCode() == 4) {
         VideoActivity.current.finish();
      }

      return super.dispatchKeyEvent(event);
   }
}
