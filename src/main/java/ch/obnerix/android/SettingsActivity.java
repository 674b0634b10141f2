/*
 * Runs the settings screen: login and logout, the global alarm switch, the device id, and links to
 * web pages. The account is kept in the "MyPreferences" store. Each server request is built from
 * base_url plus an endpoint string, followed by the URI-encoded login and a SHA-256 hex hash of
 * the lowercased user name, ";" and the password. login keeps the account only when the server
 * returns a cam list that parses as a JSON array. onCreate then restores the stored state: it
 * locks the fields, reads the alarm state from the server, and starts push registration once.
 * clearSession blanks the stored keys and restarts this screen in a cleared task.
 */
package ch.obnerix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.json.JSONArray;
import org.json.JSONException;

import com.google.android.gcm.GCMRegistrar;

import ch.obnerix.net.HexCodec;
import ch.obnerix.net.HttpFetcher;

public class SettingsActivity extends Activity{

	/**
	 * Together with registrationStarted, this keeps onCreate from starting push registration a
	 * second time while a registration task is unfinished.
	 */
	AsyncTask registerTask;
	boolean registrationStarted;
	final Context context = this;
	final Activity activity = this;
	/**
	 * Assigned only in onCreate's logged-in branch; setAlarm writes to it, so setAlarm relies on
	 * that branch having run.
	 */
	CheckBox alarmCheckBox;
	
	/**
	 * Get SHA-256 encoded string (lowercase), computed from a string.
	 */
	private static String sha256Hex(String s) {
		try {
			// Every Java platform must support UTF-8, so the catch branch is not expected to run.
			return sha256Hex(s.getBytes("utf-8"));// Throws UnsupportedEncodingException
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException("encoding not supported", e);
		}
	}

	/**
	 * Get SHA-256 encoded string (lowercase), computed from an account name (lower case, UTF-8) and a password
	 * (UTF-8).
	 */
	private static String hashCredentials(String username, String password) {
		// Example: user "Demo" with password "pw1" hashes the string "demo;pw1", so the login
		// name's case does not change the hash but the password's case does.
		return sha256Hex(username.toLowerCase() + ";" + password);
	}
	
	/**
	 * Get SHA-256 encoded string (lowercase), computed from a byte array.
	 */
	private static String sha256Hex(byte[] input) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-256");// Throws NoSuchAlgorithmException
			// A SHA-256 digest is 32 bytes, which gives 64 hex characters; lowercasing them keeps
			// the result fixed whatever case the codec emits.
			return HexCodec.toHex(digest.digest(input)).toLowerCase();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException("SHA-256 not supported", e);
		}
	}
	
	private boolean isAlarmOn(){
		HttpFetcher fetcher;
		boolean state = false;
		Resources res = getResources();
		fetcher = new HttpFetcher();
		fetcher.setActivity(activity);
		fetcher.setContext(context);
		
		// Missing keys read as empty strings, and the request is still sent with them.
		SharedPreferences pref = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
		String user = pref.getString("username", "");
		String pw = pref.getString("password", "");
		String pwHash =  hashCredentials(user, pw);
		
		// Only the user name needs URI encoding; the hash is already plain hex.
		String url = res.getString(R.string.base_url) + res.getString(R.string.getalarm_url) +
					 "&login=" + Uri.encode(user) + "&pw=" + pwHash;
		String result = fetcher.fetch(url);
		
		// The alarm counts as on only when the reply starts with "1"; a null reply or any other
		// text counts as off.
		if(result != null && result.startsWith("1")){
			state = true;
		}
		
		return state;
	}
	
	/**
	 * The keys are overwritten with empty strings and false rather than removed. commit writes
	 * them synchronously before the screen is restarted.
	 */
	public final void clearSession(){
		SharedPreferences pref = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("username", "");
		editor.putString("password", "");
		editor.putString("deviceId", "");
		editor.putString("camid", "");
		editor.putString("cam", "");
		editor.putString("mac", "");
		editor.putBoolean("login", false);
		editor.putString("jsonCamList", "");
		editor.putString("jsonCamArchiv", "");
		editor.putString("filal", "");
		editor.putString("filalid", "");	
		editor.putString("jsonFilalList", "");		
		editor.commit();
		
		Button loginButton = (Button) findViewById(R.id.login);
		loginButton.setText(getResources().getString(R.string.login));
		loginButton.setOnClickListener(new SettingsLoginListener(this));
	
		Intent myIntent = new Intent(this,SettingsActivity.class);
	    // CLEAR_TASK with NEW_TASK removes the task's existing activities, so only a fresh
	    // settings screen remains after logout.
	    myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(myIntent);
		finish();	
	}
	
	public void alarm(View v){
	}
	
	public final void setAlarm(boolean status){
		HttpFetcher fetcher;
		// The two branches differ only in the status parameter: true sends status=1 and false
		// sends status=0.
		String url = "";
		Resources res = getResources();
		fetcher = new HttpFetcher();
		fetcher.setActivity(activity);
		fetcher.setContext(context);
		
		SharedPreferences pref = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
		String user = pref.getString("username", "");
		String pw = pref.getString("password", "");
		String pwHash =  hashCredentials(user, pw);
		
		if(status){
			url = res.getString(R.string.base_url) + res.getString(R.string.setalarm_url) + "&status=1" +
					"&login=" + Uri.encode(user) + "&pw=" + pwHash;
		}else{
			url = res.getString(R.string.base_url) + res.getString(R.string.setalarm_url) + "&status=0" +
					"&login=" + Uri.encode(user) + "&pw=" + pwHash;
		}
		
		CheckBox alarm = (CheckBox)findViewById(R.id.alarm);
		
		fetcher.fetch(url);

		// After sending the change, the state is fetched again, so the checkbox shows what the
		// server reports rather than what was requested.
		if(isAlarmOn()){
			alarmCheckBox.setChecked(true);
		}else{
			alarmCheckBox.setChecked(false);
		}
		
		AlertDialog.Builder alert=new AlertDialog.Builder(context);
		alert.setPositiveButton("OK", new SettingsIgnoreListener(this));
		alert.setMessage(res.getString(R.string.set_global));			
		alert.create().show();
		
		// Gives the checkbox full opacity and makes it clickable again once the round trip and the
		// dialog are set up.
		alarm.setAlpha(1.0f);
		alarm.setClickable(true);
	}
	
	public void login(View v){	
		EditText username = (EditText) findViewById(R.id.username);
		EditText password = (EditText) findViewById(R.id.password);
		
		String user = username.getText().toString();
		String pw = password.getText().toString();
		
		Resources res = getResources();
		
		// getText().toString() does not return null, so in practice the empty-string checks decide
		// this branch.
		if((user == null) || (user.equalsIgnoreCase(""))
			|| (pw == null) || (pw.equalsIgnoreCase(""))){
			
			// All data was not entered
			AlertDialog.Builder alert=new AlertDialog.Builder(context);
			alert.setPositiveButton("OK", new SettingsIncompleteDataListener(this));
			alert.setTitle(res.getString(R.string.incomplete_data));
			alert.setMessage(res.getString(R.string.pls_complete_data));			
			alert.create().show();
	
		}else{	
			String pwHash =  hashCredentials(user, pw);
			
		    // For an id of length n, characters n-6 to n-1 are kept as the device id; onCreate
		    // shows them upper-cased.
		    String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID); 
			SharedPreferences pref = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			editor.putString("username", user);
			editor.putString("password", pw);
		    editor.putString("deviceId", android_id.substring(android_id.length()-6, android_id.length()));
		    
		    HttpFetcher fetcher;
			fetcher = new HttpFetcher();
			fetcher.setContext(context);
			fetcher.setActivity(activity);
			
			try {				
				String url = res.getString(R.string.base_url) + res.getString(R.string.camlist_url) +
							 "&login=" + Uri.encode(user) + "&pw=" + pwHash;
				
				// The cam list request doubles as the login check; a null reply skips the whole
				// success branch.
				String jsonData = fetcher.fetch(url);
				if (jsonData != null) {
					// a valid cam list confirms the login
					new JSONArray(jsonData);
					editor.putBoolean("login", true);
					
					Button loginButton = (Button) findViewById(R.id.login);
					loginButton.setText(getResources().getString(R.string.logout));
					loginButton.setOnClickListener(new SettingsLogoutButtonListener(this));
					
					Toast toast = Toast.makeText(getApplicationContext(), res.getString(R.string.login_succeed), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 100);
					toast.show();
					
					// The screen relaunches itself with the same intent so that it is rebuilt in
					// the logged-in state.
					finish();  
					startActivity(getIntent()); 
					
					// The fromArchiv extra marks a visit sent from the archive; after a successful
					// login the loading screen is opened as well.
					Bundle extras = getIntent().getExtras();
					if (extras != null) {
						boolean redirectArchiv = extras.getBoolean("fromArchiv");
						if(redirectArchiv){
							startActivity(new Intent(SettingsActivity.this,LoadingActivity.class));
					    	finish();
						}
					}
					
					// The editor is committed only on this success path, so a failed fetch or a
					// failed parse leaves the stored account as it was.
					editor.commit();
				}
			} catch (Resources.NotFoundException e1) {
				e1.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Only asks for confirmation; what happens on OK or CANCEL is left to the two button
	 * listeners.
	 */
	public void logout(View v){
		AlertDialog.Builder alert=new AlertDialog.Builder(this);
		alert.setPositiveButton("OK", new SettingsConfirmListener(this));
		alert.setNegativeButton("CANCEL", new SettingsLogoutCancelListener(this));
		alert.setTitle(getResources().getString(R.string.delete_data));
		alert.create().show();
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
                
        SharedPreferences pref;
		// A single catch covers the whole setup, including the package lookup for the version
		// name; any failure stops the rest of the setup and only prints the trace.
		try {
			pref = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
			String user = pref.getString("username", "");
	    	String pw = pref.getString("password", "");
	    	String deviceId = pref.getString("deviceId", "");
	    	
	    	TextView deviceIdView = (TextView) findViewById(R.id.deviceId);
	    	deviceIdView.setText(deviceId.toUpperCase());
	    	
	    	TextView appVersion = (TextView) findViewById(R.id.textViewAppVersion);
	    	appVersion.setText(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName);
	    	
	    	boolean loggedIn = pref.getBoolean("login", false);
	    	// A stored user name locks both fields and dims them to 0.3 opacity, so the account
	    	// can only be changed after logging out.
	    	if((!(user == null)) && !user.equalsIgnoreCase("")){
	    		
	    		// is a username appeared in the shared preferences show it
	    		EditText username = (EditText) findViewById(R.id.username);
	    		username.setText(user);
	    		username.setFocusable(false);
	    		username.setAlpha(0.3F);
	    		EditText password = (EditText) findViewById(R.id.password);
	    		password.setText(pw);
	    		password.setFocusable(false);
	    		password.setAlpha(0.3F);
	    		
	    		hashCredentials(user, pw);
	    				    		
	    		// The alarm checkbox is enabled and wired up only when a login succeeded before;
	    		// otherwise it stays as the layout defines it.
	    		if(loggedIn){
		    		Button loginButton = (Button) findViewById(R.id.login);
		    		loginButton.setText(getResources().getString(R.string.logout));
		    		loginButton.setOnClickListener(new SettingsLogoutListener(this));
		    		alarmCheckBox = (CheckBox)findViewById(R.id.alarm);
		    		alarmCheckBox.setAlpha(1.0F);
		    		alarmCheckBox.setClickable(true);
		    		
		    		alarmCheckBox.setOnClickListener(new SettingsToggleListener(this));
		    		
		    		if(isAlarmOn()){
		    			alarmCheckBox.setChecked(true);
		    		}else{
		    			alarmCheckBox.setChecked(false);
		    		}
		    		
		    		// Registration starts at most once per activity instance, and only when no
		    		// earlier task is still running.
		    		if((registerTask == null || registerTask.getStatus() == AsyncTask.Status.FINISHED) && !registrationStarted) {
		    			
		    			registrationStarted = true;
		    			
		    			GCMRegistrar.checkDevice(SettingsActivity.this);
						GCMRegistrar.checkManifest(SettingsActivity.this);
						final String regId = GCMRegistrar.getRegistrationId(getApplicationContext());
						// An empty registration id means the device is not registered yet, so a
						// registration is requested; otherwise the known id is handed to
						// GcmRegisterTask.
						if (regId.equals("")) {
							GCMRegistrar.register(getApplicationContext(), "YOUR_GCM_SENDER_ID");
						}else {					
							registerTask = new GcmRegisterTask(this, regId);
							registerTask.execute(null, null, null);
						}			
		    		}
	    		}
	    	}else{
	    		
	    		//redirected from archiv to insert username and password
	    		Bundle extras = getIntent().getExtras();
				// The extras may be absent, so a missing bundle counts as "not from the archive".
				boolean redirectArchiv = extras != null && extras.getBoolean("fromArchiv");
				if(redirectArchiv){
					// ask the user to enter the account data
		    		AlertDialog.Builder alert=new AlertDialog.Builder(context);
		    		alert.setPositiveButton("OK", new SettingsDismissListener(this));
		    		alert.setTitle(getResources().getString(R.string.no_user_data));
		    		alert.setMessage(getResources().getString(R.string.pls_insert_data));			
		    		alert.create().show();
				}
	    		
	    		Button loginButton = (Button) findViewById(R.id.login);
	    		loginButton.setText(getResources().getString(R.string.login));
	    	}
	    	
		} catch (Exception e) {
			e.printStackTrace();

		}
    }

    
    /**
     * The "pdf" mode tells WebviewActivity to show the document through an online viewer. finish
     * removes this screen, and WebviewActivity's back key opens a fresh one.
     */
    public void showAgb(View v){
    	Resources res = getResources();
    	Intent myIntent = new Intent(this,WebviewActivity.class);
        myIntent.putExtra("url", res.getString(R.string.base_url) + res.getString(R.string.agb_url));
        myIntent.putExtra("mode", "pdf");
        startActivity(myIntent);
        finish();
    }
    
    public void showDesktopVersion(View v){
    	Resources res = getResources();
    	Intent myIntent = new Intent(this,WebviewActivity.class);
        myIntent.putExtra("url", res.getString(R.string.desktop_url));
        startActivity(myIntent);
        finish();
    }
    
    public void showImprint(View v){
    	Resources res = getResources();
    	Intent myIntent = new Intent(this,WebviewActivity.class);
        myIntent.putExtra("url", res.getString(R.string.base_url) + res.getString(R.string.imprint_url));
        startActivity(myIntent);
        finish();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.settings, menu);	        
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {       
        // Handle item selection
        switch (item.getItemId()) {
        // Sets the archive flags in the store before opening the archive: all of them true except
        // timeset, which is false.
        case R.id.action_archiv:                	
        	SharedPreferences pref = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();                	
			editor.putBoolean("M0", true);
			editor.putBoolean("IO0", true);
			editor.putBoolean("IO1", true);
			editor.putBoolean("A0", true);
			editor.putBoolean("PIR", true);
			editor.putBoolean("perm", true);
			editor.putBoolean("timeset", false);
			editor.commit();
        	startActivity(new Intent(SettingsActivity.this,LoadingActivity.class));
        	return true;   
        case R.id.action_live:
            startActivity(new Intent(SettingsActivity.this,LiveActivity.class));
            return true;    
        default:
            return super.onOptionsItemSelected(item);
        }
    }
}
