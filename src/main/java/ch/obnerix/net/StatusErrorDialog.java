/*
 * Runnable that fetch posts to the UI thread for a non-200 status. It picks the alert text from
 * the status code, and passes the code on to the OK button's StatusDialogClickListener.
 */
package ch.obnerix.net;

import android.app.AlertDialog;
import android.content.res.Resources;

import org.apache.http.HttpStatus;

import ch.obnerix.android.R;

final class StatusErrorDialog implements Runnable {

	final HttpFetcher owner;
	private final int status;
	private final Resources res;
	
	StatusErrorDialog(HttpFetcher fetcher, int status1, Resources res1) {
		owner = fetcher;
		status = status1;
		res = res1;
	}

	@Override
	public final void run() {
		AlertDialog.Builder builder = new AlertDialog.Builder(owner.context);
		builder.setPositiveButton("OK", new StatusDialogClickListener(this, status));
		// 401 and 403 get the authentication-failure title and the check-user-data message.
		if (status == HttpStatus.SC_UNAUTHORIZED || status == HttpStatus.SC_FORBIDDEN)  {
			builder.setTitle(res.getString(R.string.fail_auth));
			builder.setMessage(res.getString(R.string.check_user_data));
		}
		// 503 gets the server-unavailable text; any other status, such as 404, shows an alert with
		// only the OK button and no title or message.
		if (status == HttpStatus.SC_SERVICE_UNAVAILABLE)  {
		 	builder.setTitle(res.getString(R.string.server_unv));
		 	builder.setMessage(res.getString(R.string.check_network));
		}
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}

}
