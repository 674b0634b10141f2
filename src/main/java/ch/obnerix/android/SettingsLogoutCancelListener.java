/*
 * Dialog button handler for SettingsActivity that performs no work; Android's default button
 * handling alone closes the dialog.
 */
package ch.obnerix.android;

import android.content.DialogInterface;

final class SettingsLogoutCancelListener implements DialogInterface.OnClickListener {
   final SettingsActivity activity;

   SettingsLogoutCancelListener(SettingsActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
   }
}
