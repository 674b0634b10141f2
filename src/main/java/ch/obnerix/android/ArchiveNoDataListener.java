package ch.obnerix.android;

import android.content.DialogInterface;

/**
 * OK button of the no-data dialog. Clicking it only closes the dialog.
 */
final class ArchiveNoDataListener implements DialogInterface.OnClickListener {
    final ArchiveAdapter adapter;

    ArchiveNoDataListener(ArchiveAdapter adapter1) {
        super();
        adapter = adapter1;
    }

    public final void onClick(DialogInterface dialoginterface, int i) {
    }
}
