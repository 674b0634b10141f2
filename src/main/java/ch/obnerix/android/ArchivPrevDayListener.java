/*
 * When the day-change animation ends, restarts loading for the previous day by opening
 * LoadingActivity with previousDayEnd as timestamp plus the current mac and cam.
 */
package ch.obnerix.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.animation.Animation;

final class ArchivPrevDayListener implements Animation.AnimationListener {
   final ArchivActivity activity;

   ArchivPrevDayListener(ArchivActivity archivActivity) {
      this.activity = archivActivity;
   }

   @Override
   public final void onAnimationEnd(Animation animation) {
      Intent intent = new Intent(this.activity, LoadingActivity.class);
      intent.putExtra("timestamp", Long.toString(this.activity.previousDayEnd));
      intent.putExtra("mac", this.activity.camMac);
      intent.putExtra("cam", this.activity.camName);
      // commit writes timeset synchronously, so the flag is stored before LoadingActivity starts.
      SharedPreferences.Editor editor = this.activity.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit();
      editor.putBoolean("timeset", true);
      editor.commit();
      this.activity.startActivity(intent);
      this.activity.finish();
      // Passing 0 and 0 right after finish suppresses the enter and exit animations of the switch.
      this.activity.overridePendingTransition(0, 0);
   }

   @Override
   public final void onAnimationRepeat(Animation animation) {
   }

   @Override
   public final void onAnimationStart(Animation animation) {
   }
}
