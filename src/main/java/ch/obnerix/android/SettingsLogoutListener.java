/*
 * Click handler that hands the press to SettingsActivity's logout, passing null instead of the
 * clicked view.
 */
package ch.obnerix.android;

import android.view.View;

final class SettingsLogoutListener implements View.OnClickListener {
   final SettingsActivity activity;

   SettingsLogoutListener(SettingsActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      this.activity.logout(null);
   }
}
