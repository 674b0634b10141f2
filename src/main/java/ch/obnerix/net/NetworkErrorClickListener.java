package ch.obnerix.net;

import android.content.DialogInterface;
import android.content.Intent;

import ch.obnerix.android.SettingsActivity;

/**
 * When the network error alert's OK button is pressed, opens SettingsActivity, unless the
 * fetcher's context is already an activity whose simple class name is SettingsActivity, ignoring
 * case.
 */
final class NetworkErrorClickListener implements DialogInterface.OnClickListener {
	final NetworkErrorDialog owner;
	
	NetworkErrorClickListener(NetworkErrorDialog dialog) {
		owner = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Intent intent;
		// Compares simple class names, so a subclass with another name still starts a new
		// SettingsActivity.
		if (!owner.owner.context.getClass().getSimpleName().equalsIgnoreCase("SettingsActivity")) {
			intent = new Intent(owner.owner.context, SettingsActivity.class);
			owner.owner.context.startActivity(intent);
		}
	}

}
