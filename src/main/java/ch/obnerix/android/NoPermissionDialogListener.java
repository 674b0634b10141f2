package ch.obnerix.android;

import android.content.DialogInterface;

final class NoPermissionDialogListener implements DialogInterface.OnClickListener {
    final NoPermissionClickListener listener;

    NoPermissionDialogListener(NoPermissionClickListener nopermissionclicklistener) {
        super();
        listener = nopermissionclicklistener;
    }

    /**
     * Does nothing; the positive button closes the dialog by itself.
     */
    public final void onClick(DialogInterface dialoginterface, int i) {
    }
}
