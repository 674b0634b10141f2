/*
 * Button handler for a LiveActivity dialog; a click looks up the simple class name of the owning
 * activity's context field.
 */
package ch.obnerix.android;

import android.content.DialogInterface;

final class LiveSavedBranchNoCamListener implements DialogInterface.OnClickListener {
    /**
     * Fixed at construction; onClick is the only code here that reads it.
     */
    final LiveActivity activity;

    LiveSavedBranchNoCamListener(LiveActivity liveactivity) {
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
