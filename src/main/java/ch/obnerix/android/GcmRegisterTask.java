package ch.obnerix.android;

import android.os.AsyncTask;

import ch.obnerix.gcm.GcmRegistrationChecker;

import com.google.android.gcm.GCMRegistrar;

/**
 * Registers the given ID off the main thread. If register returns false, GCMRegistrar.unregister is
 * called with the application context.
 */
final class GcmRegisterTask extends AsyncTask {
   final SettingsActivity activity;
   private final String registrationId;

   GcmRegisterTask(SettingsActivity settingsActivity, String regId) {
      this.activity = settingsActivity;
      this.registrationId = regId;
   }

   @Override
   protected final Object doInBackground(Object... params) {
      if(!GcmRegistrationChecker.register(this.activity.getApplicationContext(), this.registrationId)) {
         GCMRegistrar.unregister(this.activity.getApplicationContext());
      }

      return null;
   }

   @Override
   protected final void onPostExecute(Object result) {
      // onPostExecute runs on the main thread, so registerTask is cleared there.
      this.activity.registerTask = null;
   }
}
