/*
 * On click, dims the alarm checkbox to 30 percent opacity and makes it unclickable, then passes
 * its checked state to setAlarm.
 */
package ch.obnerix.android;

import android.view.View;

final class SettingsToggleListener implements View.OnClickListener {
   final SettingsActivity activity;

   SettingsToggleListener(SettingsActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      this.activity.alarmCheckBox.setAlpha(0.3F);
      this.activity.alarmCheckBox.setClickable(false);
      this.activity.setAlarm(this.activity.alarmCheckBox.isChecked());
   }
}
