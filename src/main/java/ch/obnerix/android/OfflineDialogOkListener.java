/*
 * Handles the OK button of the offline camera notice. It does nothing, so pressing OK only closes
 * the dialog.
 */
package ch.obnerix.android;

import android.content.DialogInterface;

final class OfflineDialogOkListener implements DialogInterface.OnClickListener {
	
	final OfflineCamClickListener offlineClick;
	
	OfflineDialogOkListener(OfflineCamClickListener offlineClick) {
		this.offlineClick = offlineClick;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
