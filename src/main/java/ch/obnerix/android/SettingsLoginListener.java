/*
 * View click handler that starts SettingsActivity's login, passing null as the view argument.
 */
package ch.obnerix.android;

import android.view.View;

final class SettingsLoginListener implements View.OnClickListener {
   final SettingsActivity activity;

   SettingsLoginListener(SettingsActivity activity) {
      this.activity = activity;
   }

   @Override
   public final void onClick(View view) {
      this.activity.login(null);
   }
}
