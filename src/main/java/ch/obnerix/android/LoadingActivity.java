/*
 * Shows a loading screen before the archive view: a spinner, plus a formatted date when a
 * timestamp applies. The camera MAC and name and the branch id and name come from the intent
 * extras, with saved preferences as the fallback. Once the fields are set, ProfileLoadTask is
 * started. It also offers a public hashCredentials that computes the same hash as LiveActivity's.
 */
package ch.obnerix.android;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;

import ch.obnerix.net.HexCodec;

public class LoadingActivity extends Activity {
	final Context context = this;
	final Activity activity = this;
	/**
	 * Filled in onCreate before ProfileLoadTask starts; an empty timestamp means no date is shown.
	 */
	String timestamp = "", mac = "", camName = "", filalId = "", filalName = "";
	
	// SHA-256 hex of the lower-cased user name, ";" and the password
	 public static String hashCredentials(String identity, String password) {
		return hashUtf8(identity.toLowerCase() + ";" + password);
	}

	private static String hashUtf8(String s) {
		try {
			return sha256Hex(s.getBytes("utf-8"));
		}
		catch (UnsupportedEncodingException e) { throw new IllegalStateException("encoding not supported", e); }
	}

	private static String sha256Hex(byte[] data) {
		try {
			final MessageDigest md = MessageDigest.getInstance("SHA-256");
			return HexCodec.toHex(md.digest(data)).toLowerCase();
		}
		catch (NoSuchAlgorithmException e) { throw new IllegalStateException("SHA-256 not supported", e); }
	}
	
	/**
	 * ts is in milliseconds since the epoch; the pattern gives the weekday name then
	 * day.month.year in the default locale, and "xx" is returned if formatting throws.
	 */
	private static String formatDate(long ts) {    
	    String dt = "xx";
	    
	    try {
	    	SimpleDateFormat sdf=new SimpleDateFormat("EEEEEEE, dd.MM.yyyy");
	    	Date d=new Date(ts);
	    	dt = sdf.format(d);
	    } catch (Exception e) {
	    	
	    }
	    
	    return dt;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
			
		findViewById(R.id.mainSpinner1).setVisibility(View.VISIBLE);
				
		Bundle extras = getIntent().getExtras();
		SharedPreferences settings = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
		if (extras != null) {
			// The timestamp extra is used only while timeset is true; LiveActivity's archive
			// action stores false.
			boolean tmsSet = settings.getBoolean("timeset", false);
		    
			if (tmsSet) {
				timestamp = extras.getString("timestamp", "");
			} else {
				timestamp = "";
			}
		    // Each extra falls back to the saved value when it is absent.
		    mac = extras.getString("mac", settings.getString("mac", ""));
			camName = extras.getString("cam", settings.getString("cam", ""));
			filalId = extras.getString("filalid", settings.getString("filalid", ""));
			filalName = extras.getString("filal", settings.getString("filal", ""));
		} else {
			timestamp = "";
			mac = settings.getString("mac", "");
			camName = settings.getString("cam", "");
			filalId = settings.getString("filalid", "");
			filalName = settings.getString("filal", "");
		}
    	
    	if (timestamp != null && !timestamp.equalsIgnoreCase("")) {
        	TextView txtTime = (TextView) findViewById(R.id.timeText);
        	// The timestamp must be a decimal number of milliseconds, or parseLong throws here.
        	txtTime.setText(formatDate(Long.parseLong(timestamp)));
        }
		
		// Started last, so the fields are set before the task begins.
		new ProfileLoadTask(this).execute("");
			
	}

	
	
}
