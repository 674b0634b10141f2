/*
 * Button handler for a LiveActivity dialog; it keeps the activity that created it, so a click can
 * reach that activity's context field.
 */
package ch.obnerix.android;

import android.content.DialogInterface;

final class LiveNoCamListener implements DialogInterface.OnClickListener {
    final LiveActivity activity;

    LiveNoCamListener(LiveActivity liveactivity) {
        super();
        activity = liveactivity;
    }

    /**
     * Clicking has no effect beyond the dialog closing.
     */
    public final void onClick(DialogInterface dialoginterface, int i) {
        activity.context.getClass().getSimpleName().equalsIgnoreCase("SettingsActivity");
    }
}
