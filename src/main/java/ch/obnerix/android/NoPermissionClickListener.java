package ch.obnerix.android;

import android.app.AlertDialog;
import android.view.View;

final class NoPermissionClickListener implements View.OnClickListener {
    final ArchiveCameraAdapter adapter;

    NoPermissionClickListener(ArchiveCameraAdapter archivecameraadapter) {
        super();
        adapter = archivecameraadapter;
    }

    /**
     * Shows an information dialog only. Its OK listener does nothing, so the dialog simply closes
     * and no camera is chosen.
     */
    public final void onClick(View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.activity.dialogContext);
        builder.setPositiveButton("OK", new NoPermissionDialogListener(this));
        builder.setTitle(adapter.activity.getResources().getString(R.string.no_perm_title));
        builder.setMessage(adapter.activity.getResources().getString(R.string.no_perm_msg));
        AlertDialog alertdialog = builder.create();
        alertdialog.show();
    }
}
