/*
 * The dialog's OK button finishes the activity held in the static VideoActivity.current, not one
 * reached through the stored error listener.
 */
package ch.obnerix.android;

import android.content.DialogInterface;

final class VideoErrorOkListener implements DialogInterface.OnClickListener {
   final VideoErrorListener errorListener;

   VideoErrorOkListener(VideoErrorListener videoErrorListener) {
      this.errorListener = videoErrorListener;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      VideoActivity.current.finish();
   }
}
