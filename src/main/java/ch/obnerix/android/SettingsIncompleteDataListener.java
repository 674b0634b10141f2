/*
 * Empty dialog button handler for SettingsActivity; a press takes no action beyond the dialog
 * closing by Android's default behavior.
 */
package ch.obnerix.android;

import android.content.DialogInterface;

final class SettingsIncompleteDataListener implements DialogInterface.OnClickListener {
   final SettingsActivity activity;

   SettingsIncompleteDataListener(SettingsActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
   }
}
