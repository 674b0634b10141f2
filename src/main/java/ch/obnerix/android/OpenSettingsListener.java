package ch.obnerix.android;

import android.content.DialogInterface;
import android.content.Intent;

final class OpenSettingsListener implements DialogInterface.OnClickListener {
    final LiveActivity activity;

    OpenSettingsListener(LiveActivity liveactivity) {
        super();
        activity = liveactivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        // Starts SettingsActivity from the held context unless that context already is one, so no
        // second settings screen is stacked.
        if (!activity.context.getClass().getSimpleName().equalsIgnoreCase("SettingsActivity")) {
            Intent intent = new Intent(activity.context, SettingsActivity.class);
            activity.context.startActivity(intent);
        }
    }
}
