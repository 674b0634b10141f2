/*
 * View click handler that calls SettingsActivity's logout with a null view argument.
 */
package ch.obnerix.android;

import android.view.View;

final class SettingsLogoutButtonListener implements View.OnClickListener {
   final SettingsActivity activity;

   SettingsLogoutButtonListener(SettingsActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      this.activity.logout(null);
   }
}
