/*
 * Dialog button handler that calls clearSession on SettingsActivity for whichever button and
 * dialog it is attached to.
 */
package ch.obnerix.android;

import android.content.DialogInterface;

final class SettingsConfirmListener implements DialogInterface.OnClickListener {
   final SettingsActivity activity;

   SettingsConfirmListener(SettingsActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      this.activity.clearSession();
   }
}
