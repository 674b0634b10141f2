package ch.obnerix.android;

import android.content.DialogInterface;

/**
 * Dialog button handler with no action; the dialog closes on its own.
 */
final class SettingsCancelListener implements DialogInterface.OnClickListener {
   final SettingsActivity activity;

   SettingsCancelListener(SettingsActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
   }
}
