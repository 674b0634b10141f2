/*
 * Runs a blocking HTTP GET and returns the body as text, or null on any failure. setContext must
 * be called before fetch, for resources and dialogs. setActivity is also needed whenever an error
 * dialog gets posted. The body is gunzipped only when the response declares gzip encoding.
 * Failures post StatusErrorDialog, NetworkErrorDialog or GenericErrorDialog to the activity's UI
 * thread. Those dialogs and their listeners read context and fromArchive straight from these
 * package-private fields.
 */
package ch.obnerix.net;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.StrictMode;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

/**
 * class for interaction with the Web
 * 
 * The class implements a method for executing a HTTP-GET Request 
 *
 */
public final class HttpFetcher {
	Activity activity;
	Context context;
	/**
	 * Only ever set to true, by setFromArchive; StatusDialogClickListener reads it to add an
	 * intent extra.
	 */
	boolean fromArchive = false;
	
	public HttpFetcher() {
	}
		
	//------------------------------------
	// convert gzipped input stream to string
	//------------------------------------
	private static String readGzipText(InputStream httpis) {
		// Decodes as UTF-8; any exception while reading is swallowed, so the caller gets whatever
		// lines were read so far, possibly "".
		GZIPInputStream zipis = null;
		InputStreamReader isr = null;
		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();
		try {
			// allocate new buffer and read incoming stream 
			zipis = new GZIPInputStream(httpis);
			isr = new InputStreamReader(zipis, "UTF-8");
			br = new BufferedReader(isr);
			String line = null;
			while ((line = br.readLine()) != null) {
				// Each line, including the last, ends with "\n", and CRLF line ends come out as
				// "\n".
				sb.append(line + "\n");
			}

		} catch (Exception e) {
		} finally {
			// Closes every wrapper that was created; an IOException from one close skips the
			// remaining ones.
			try {
				// release all resources used 
				if (zipis != null)
					zipis.close();
				if (isr != null)
					isr.close();
				if (br != null)
					br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}	
		
		return sb.toString();
	}
	
	
	//------------------------------------
	// convert input stream to string
	//------------------------------------
	private static String readText(InputStream in) {
		// Read the response
		BufferedReader rd = new BufferedReader(new InputStreamReader(in));
		// Unlike readGzipText, no charset is given, so the platform default applies; a read error
		// is logged and the partial text is returned.
		StringBuilder sb = new StringBuilder();
		try {
			String line = null;
			while ((line = rd.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}	
		
		return sb.toString();
	}
	
	
	public final String fetch(String url) {
		// Lifting the StrictMode policy on the calling thread lets this network call run even on
		// the main thread without a policy violation.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		Resources res = context.getResources();
		BasicHttpParams httpParams = new BasicHttpParams();
		// The connect timeout is 7 s and the socket read timeout is 15 s; hitting either surfaces
		// as an IOException below.
		HttpConnectionParams.setConnectionTimeout(httpParams, 7000);
		HttpConnectionParams.setSoTimeout(httpParams, 15000);
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpGet httpGet = new HttpGet(url);
		String responseString = null;
		try {
			// Only asks for gzip; decompression later depends on the response's Content-Encoding
			// header, not on this request.
			httpGet.addHeader("Accept-Encoding", "gzip");
			HttpResponse response = httpClient.execute(httpGet);
			int status = response.getStatusLine().getStatusCode();
			// Any status other than 200, including redirects not followed, returns null and shows
			// the status dialog without reading the body.
			if (status == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				// A 200 with no entity returns null and shows no dialog.
				if (entity != null) {
					InputStream is = entity.getContent();
					
					if (entity.getContentEncoding() != null && "gzip".equalsIgnoreCase(entity.getContentEncoding().getValue())) {
						responseString = readGzipText(is);
					} else {
						responseString = readText(is);
					}
				}
			} else {
				activity.runOnUiThread(new StatusErrorDialog(this, status, res));
			}

		} catch (ClientProtocolException e) {
			Log.e("EX", "exception: " + e, e);
		} catch (IOException e) {
			Log.e("EX", "exception: " + e, e);
			activity.runOnUiThread(new NetworkErrorDialog(this, res));
		} catch (Exception e) {
			Log.e("EX", "exception: " + e, e);
			activity.runOnUiThread(new GenericErrorDialog(this, res));
		}
 
		return responseString;
	}
	
	public final void setFromArchive() {
		fromArchive = true;
	}
	
	public final void setActivity(Activity act) {
		activity = act;
	}
	
	public final void setContext(Context ctx) {
		context = ctx;
	}
}
