/*
 * When the HTTP status alert's OK button is pressed, opens SettingsActivity, unless the fetcher's
 * context is already a SettingsActivity, matched by simple class name and ignoring case. Both
 * branches start the same activity. Only for 401 and 403 can the intent carry a flag marking a
 * request from the archive.
 */
package ch.obnerix.net;

import android.content.DialogInterface;
import android.content.Intent;

import org.apache.http.HttpStatus;

import ch.obnerix.android.SettingsActivity;

final class StatusDialogClickListener implements DialogInterface.OnClickListener {
	final StatusErrorDialog owner;
	private final int status;
	
	StatusDialogClickListener(StatusErrorDialog dialog, int status1) {
		owner = dialog;
		status = status1;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Intent intent;
		if (!owner.owner.context.getClass().getSimpleName().equalsIgnoreCase("SettingsActivity")) {
			// Any status other than 401 or 403, such as 503, opens settings without extras.
			if (status != HttpStatus.SC_UNAUTHORIZED && status != HttpStatus.SC_FORBIDDEN)  {
				intent = new Intent(owner.owner.context, SettingsActivity.class);
				owner.owner.context.startActivity(intent);
			} else {
				intent = new Intent(owner.owner.context, SettingsActivity.class);
				// For an auth failure, the "fromArchiv" boolean extra is added only if
				// setFromArchive was called on the fetcher.
				if(owner.owner.fromArchive) {
					intent.putExtra("fromArchiv", true);
				}
				owner.owner.context.startActivity(intent);
			}
		}
	}
}
