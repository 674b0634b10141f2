/*
 * Dialog button handler for ArchivActivity that tests, ignoring case, whether the simple class
 * name of the activity's dialogContext is SettingsActivity.
 */
package ch.obnerix.android;

import android.content.DialogInterface;

final class ArchivUnreadableArchiveListener implements DialogInterface.OnClickListener {
   final ArchivActivity activity;

   ArchivUnreadableArchiveListener(ArchivActivity archivActivity) {
      this.activity = archivActivity;
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int id) {
      this.activity.dialogContext.getClass().getSimpleName().equalsIgnoreCase("SettingsActivity");
   }
}
