/*
 * Runnable that fetch posts to the UI thread after an IOException. It shows an alert with the
 * server-unavailable title and the check-network message, built on the fetcher's context. OK is
 * handled by NetworkErrorClickListener.
 */
package ch.obnerix.net;

import android.app.AlertDialog;
import android.content.res.Resources;

import ch.obnerix.android.R;

final class NetworkErrorDialog implements Runnable {
	final HttpFetcher owner;
	private final Resources res;

	NetworkErrorDialog(HttpFetcher fetcher, Resources res1) {
		owner = fetcher;
		res = res1;
	}

	@Override
	public final void run() {
		AlertDialog.Builder builder = new AlertDialog.Builder(owner.context);
		builder.setPositiveButton("OK", new NetworkErrorClickListener(this));
 		builder.setTitle(res.getString(R.string.server_unv));
 		builder.setMessage(res.getString(R.string.check_network));
 		AlertDialog dialog = builder.create();
		dialog.show();
	}

}
