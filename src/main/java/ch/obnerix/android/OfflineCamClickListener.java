/*
 * Shows a dialog on the live activity's context, titled with the cam-offline string, when a dimmed
 * offline row is tapped. Its OK button is handled by OfflineDialogOkListener.
 */
package ch.obnerix.android;

import android.app.AlertDialog;
import android.content.res.Resources;
import android.view.View;

final class OfflineCamClickListener implements View.OnClickListener {
	
	final LiveCamAdapter adapter;
	private final Resources resources;
	
	OfflineCamClickListener(LiveCamAdapter adapter, Resources resources) {
		this.adapter = adapter;
		this.resources = resources;
	}
	
	@Override
	public final void onClick(View view) {
		AlertDialog.Builder alert = new AlertDialog.Builder(adapter.liveActivity.context);
		alert.setPositiveButton("OK", new OfflineDialogOkListener(this));
		alert.setTitle(resources.getString(R.string.cam_offline));		
		alert.create().show();
	}
}
