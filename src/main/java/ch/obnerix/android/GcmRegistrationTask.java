package ch.obnerix.android;

import android.os.AsyncTask;

import ch.obnerix.gcm.GcmRegistrationChecker;

import com.google.android.gcm.GCMRegistrar;

final class GcmRegistrationTask extends AsyncTask {
    final LiveActivity activity;

    private final String pushToken;

    GcmRegistrationTask(LiveActivity liveactivity, String regId) {
        super();
        activity = liveactivity;
        pushToken = regId;
    }

    /**
     * Runs off the main thread. GCMRegistrar.unregister is called with the application context only
     * when register reports failure.
     */
    protected final Object doInBackground(Object... params) {
        if (!GcmRegistrationChecker.register(activity.getApplicationContext(), pushToken)) {
            GCMRegistrar.unregister(activity.getApplicationContext());
        }
        return null;
    }

    /**
     * Runs on the main thread and clears registerTask once registration is finished.
     */
    protected final void onPostExecute(Object result) {
        activity.registerTask = null;
    }
}
