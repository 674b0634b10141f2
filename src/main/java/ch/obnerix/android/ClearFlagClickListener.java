package ch.obnerix.android;

import android.content.DialogInterface;

final class ClearFlagClickListener implements DialogInterface.OnClickListener {
    final LiveActivity activity;

    ClearFlagClickListener(LiveActivity liveactivity) {
        super();
        activity = liveactivity;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
        // Resetting noPermShown lets later checks of this flag treat the notice as not shown.
        activity.noPermShown = false;
    }
}
