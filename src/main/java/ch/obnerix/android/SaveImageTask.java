/*
 * Saves the bitmap that VideoActivity's imageView is showing under a name built from camera name
 * and frame time, then shows a toast telling whether it worked.
 */
package ch.obnerix.android;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

final class SaveImageTask extends AsyncTask {
   final VideoActivity activity;

   SaveImageTask(VideoActivity videoActivity) {
      this.activity = videoActivity;
   }

   private Boolean saveImage() {
      Boolean result;
      try {
         DateFormat timeFormatter = new SimpleDateFormat("yyyy.MM.dd_HH.mm.ss");
         // A drawable that is not a BitmapDrawable throws ClassCastException, which the catch
         // turns into false.
         Bitmap bitmap = ((BitmapDrawable)this.activity.imageView.getDrawable()).getBitmap();
         // The timestamp is parsed as epoch milliseconds and formatted as yyyy.MM.dd_HH.mm.ss
         // after the camera name and an underscore; a non-numeric value throws and yields false.
         String fileName = this.activity.camName + "_" + timeFormatter.format(Long.parseLong(this.activity.timestamp));
         result = VideoActivity.saveImage(this.activity.getApplicationContext(), bitmap, fileName);
      } catch (Exception e) {
         Log.e("STAR", "Error saving picture on disk: " + e);
         result = false;
      }
      return result;
   }

   @Override
   protected final Object doInBackground(Object... params) {
      return this.saveImage();
   }

   @Override
   protected final void onPostExecute(Object resultObject) {
      int messageId;
      // Both paths of saveImage assign a Boolean, so the unboxing here never meets null.
      if((Boolean)resultObject) {
         messageId = R.string.archive_save_image_ok;
      } else {
         messageId = R.string.archive_save_image_error;
      }

      VideoActivity.showToast(this.activity.getApplicationContext(), messageId);
   }
}
