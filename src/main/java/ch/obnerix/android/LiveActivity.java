/*
 * Shows the live stream of one camera in a WebView and lets the user pick the camera and the
 * branch from two lists in a sliding panel. onCreate reads the saved credentials and selection
 * from "MyPreferences" and fetches the camera list, either for the saved branch or for all
 * branches (branchID=-1), falling back to all when the branch has no cameras. It fills camsByName
 * and the camera list, then fetches the branches into filalsByIndex. onResume streams the selected
 * camera through loadLiveView, which checks canLive, and onPause swaps the page out.
 * performChanges saves the selection, and registerGcm runs from both onCreate and onResume.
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
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.android.gcm.GCMRegistrar;

import ch.obnerix.net.HexCodec;
import ch.obnerix.net.HttpFetcher;

public class LiveActivity extends Activity {

	/**
	 * Maps each camera name to its JSON object from the list response, so a later duplicate name
	 * replaces an earlier one. Iteration follows HashMap order, not response order.
	 */
	public final HashMap camsByName = new HashMap();
	/**
	 * Maps a branch's position in the response (an Integer key) to its JSON object; the branch
	 * list view has an extra "all" row in front, so view row n is key n-1.
	 */
	public final HashMap filalsByIndex = new HashMap();
	/**
	 * camName, camMac, camUuid, filalName and filalId form the current selection, which
	 * performChanges stores under cam, mac, camid, filal and filalid; an empty filalId means all
	 * branches.
	 */
	public String camName = "";
	public String camMac = "";
	public String camUuid = "";
	public String filalName = "";
	public String filalId = "";
	public final Context context = this;
	/**
	 * Set by onCreate when the camera list is empty or cannot be parsed; while set, actionCam does
	 * nothing.
	 */
	public boolean camsUnavailable = false;
	private static AlertDialog.Builder dialogBuilder;
    /**
     * registering is set by registerGcm and not cleared in this class, so registration starts at
     * most once per instance.
     */
    boolean noPermShown = false, registering;
    private LiveCamAdapter camAdapter = null, filalAdapter = null;
    /**
     * Holds the last GcmRegistrationTask; registerGcm starts a new one only when none exists or
     * the last has finished.
     */
    AsyncTask registerTask;
    

	
	/**
	 * Reloads the camera list for branch filal (an id, or "-1" for all branches), picks a camera,
	 * shows it live and saves the selection.
	 */
	public final void loadCamList(String filal) {
		SharedPreferences settings = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
		String user = settings.getString("username", "");
		String passw = settings.getString("password", "");
		// The URL carries the encoded user name and this hash, not the password.
		String hash = hashCredentials(user, passw);
	
		Resources rs = getResources();
		HttpFetcher fetcher = new HttpFetcher();
		fetcher.setContext(this);
		fetcher.setActivity(this);
		
		try {
			// The fallback below tests the filalId field, not the filal argument, so callers set
			// filalId before calling.
			String myurlList = rs.getString(R.string.base_url)+ rs.getString(R.string.camlist_url)+"&login="+Uri.encode(user)+"&pw="+hash+"&branchID="+filal;


				String result = fetcher.fetch(myurlList);
				// A failed fetch has shown its error dialog; the list stays as it is.
				if (result == null) return;
				// No cameras in the selected branch: reset the branch and load all cameras
				if (!result.contains("uuid") && !filalId.equalsIgnoreCase("")) {
					String myurlList2 = rs.getString(R.string.base_url)+ rs.getString(R.string.camlist_url)+"&login="+Uri.encode(user)+"&pw="+hash+"&branchID=-1";
					
					filalId = "";
					filalName = "";
					
					AlertDialog.Builder b = new AlertDialog.Builder(context);
				    b.setPositiveButton("OK", new LivePickedBranchNoCamListener(this));
				    b.setTitle(rs.getString(R.string.no_cam_branch));
				    b.setMessage(rs.getString(R.string.no_cam_branch_hint));
				    // show() does not block, so the fallback fetch runs while the dialog is open.
				    b.create().show();
					
				    result = fetcher.fetch(myurlList2);
				}
				// A body that is not a JSON array throws here and is logged below, leaving the old
				// list in place.
				JSONArray jArray = new JSONArray(result);
				// No cameras at all: the list stays as it is.
				if (jArray.length() == 0) return;
				
				// Entries are cleared only after a non-empty array is confirmed, so a failed
				// reload keeps the old cameras.
				camsByName.clear();
				
				for (int i = 0; i < jArray.length(); i++) {
	            	
	            	camsByName.put(jArray.getJSONObject(i).getString("name"), jArray.getJSONObject(i));
					
	            }
				
				// List rows follow response order; camsByName does not.
				camAdapter = new LiveCamAdapter(this, this, buildList(jArray, false));    
				ListView lv2 = (ListView)findViewById(R.id.ListView);
				
				lv2.setAdapter(camAdapter);
				
		    	// Takes the entry whose key comes last in HashMap iteration, not the last camera
		    	// in the response; with cameras "A" and "B" either may be chosen.
		    	JSONObject json_data = (JSONObject) camsByName.get(camsByName.keySet().toArray()[camsByName.size()-1]);
	                    	
                camName = json_data.getString("name");
				camUuid = json_data.getString("uuid");
				camMac = json_data.getString("mac");
				TextView txtLog;
				txtLog = (TextView) findViewById(R.id.textViewCam);
				txtLog.setText(camName);
				
				// loadLiveView checks permission by camName, which was set just above from the
				// same entry as camUuid.
				loadLiveView(camUuid);
				// doFinish false only saves the new selection without restarting.
				this.performChanges(null, false);
				
		}catch(Resources.NotFoundException e1){
	    	Log.e("FIL", "NotFoundException | The List Error: " + e1, e1);
	    	e1.printStackTrace();
	    } catch (JSONException e2) {
	    	Log.e("FIL", "JSONException | The List Error: " +e2, e2);
	    	e2.printStackTrace();
        }
		
	}

	private void loadLiveView(String uuid) {

		
	    try {
			// A name missing from camsByName gives null, which is treated as no permission.
			JSONObject o = (JSONObject) camsByName.get(camName);

			// noPermShown makes the no-permission dialog appear at most once while it stays set.
			// The return skips loading the stream; a camera that is not listed has no permission.
			if(o == null || !o.getBoolean("canLive")) {
				if (!noPermShown) {
					noPermShown = true;
					dialogBuilder = new AlertDialog.Builder(context);
					dialogBuilder.setPositiveButton("OK", new ClearFlagClickListener(this));
					dialogBuilder.setTitle(getResources().getString(R.string.no_perm_title));
					dialogBuilder.setMessage(getResources().getString(R.string.no_perm_msg));
					dialogBuilder.create().show();
				}
				return;
			}
			
		} catch (Resources.NotFoundException e1) {
			e1.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    	
	    	  
		SharedPreferences settings = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
		String user = settings.getString("username", "");
		String passw = settings.getString("password", "");
		String hash = hashCredentials(user, passw);
		
		WebView webview = (WebView) findViewById(R.id.liveView);
		// The client is set before loadUrl so it sees the first page load.
		webview.setWebViewClient(new LiveWebViewClient(this));
		// The camera is chosen by uuid, but the permission check above looks up camName, so both
		// must name the same camera.
		webview.loadUrl(getResources().getString(R.string.base_url)+getResources().getString(R.string.live_url)+"&u="+Uri.encode(user)+"&h="+hash+ "&cam="+uuid);

		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setBuiltInZoomControls(true);
	}

	// SHA-256 hex of the lower-cased user name, ";" and the password
	private static String hashCredentials(String identity, String password) {
		// For example, user "Alice" with password "pw" hashes the text "alice;pw" and yields 64
		// lowercase hex characters.
		return hashUtf8(identity.toLowerCase() + ";" + password);
	}

	private static String hashUtf8(String s) {
		try {
			// getBytes with a charset name declares a checked exception; rethrowing it unchecked
			// spares callers a handler.
			return sha256Hex(s.getBytes("utf-8"));
		}
		catch (UnsupportedEncodingException e) { throw new IllegalStateException("encoding not supported", e); }
	}

	private static String sha256Hex(byte[] data) {
		try {
			final MessageDigest md = MessageDigest.getInstance("SHA-256");
			// SHA-256 gives 32 bytes, so 64 hex characters; lowercasing makes the result
			// independent of HexCodec's letter case.
			return HexCodec.toHex(md.digest(data)).toLowerCase();
		}
		catch (NoSuchAlgorithmException e) { throw new IllegalStateException("SHA-256 not supported", e); }
	}
	
	/**
	 * Opens the panel with the camera list when the panel is hidden or showing branches, otherwise
	 * closes it; the button image marks the open state.
	 */
	public void actionCam(View v) {
	    
	    RelativeLayout l2 = (RelativeLayout)findViewById(R.id.selectCam);
	    ListView lv = (ListView)findViewById(R.id.ListView);
	    ListView lv2 = (ListView)findViewById(R.id.ListViewFilal);
	    
	    if (!camsUnavailable) {
	    	ImageButton b = (ImageButton)findViewById(R.id.button_cam);
		    if ((l2.getVisibility() == View.GONE || lv2.getVisibility() == View.VISIBLE)) {
		    	b.setImageResource(R.drawable.cameraglysel);
		    	lv2.setVisibility(View.GONE);
		    	lv.setVisibility(View.VISIBLE);
		        l2.setVisibility(View.VISIBLE);
		    } else {
		    	b.setImageResource(R.drawable.cameragly);
		        l2.setVisibility(View.GONE);
		        lv.setVisibility(View.GONE);
		    }
	    }	    
	}
	
	/**
	 * Same toggle for the branch list, active only once branches have been loaded.
	 */
	public void actionFilal(View v) {
		
		RelativeLayout l2 = (RelativeLayout)findViewById(R.id.selectCam);
		ListView lv2 = (ListView)findViewById(R.id.ListViewFilal);
		ListView lv = (ListView)findViewById(R.id.ListView);		
		ImageButton b = (ImageButton)findViewById(R.id.button_filal);
		
		if (0 < filalsByIndex.size()) {
			if ((l2.getVisibility() == View.GONE || lv.getVisibility() == View.VISIBLE)) {
				b.setImageResource(R.drawable.filalglysel);
				lv.setVisibility(View.GONE);
				lv2.setVisibility(View.VISIBLE);
				l2.setVisibility(View.VISIBLE);
				// Redraws the branch rows so they reflect the adapter's current state.
				lv2.invalidateViews();			
			} else {
				b.setImageResource(R.drawable.filalgly);
				l2.setVisibility(View.GONE);
				lv2.setVisibility(View.GONE);
			}
	    }	   
	}
	
	/**
	 * Only the camera button image is reset here; the branch button keeps its image.
	 */
	public void hideAllRelativeViews(View v) {
		RelativeLayout l2 = (RelativeLayout)findViewById(R.id.selectCam);
		l2.setVisibility(View.GONE);
	    
		ImageButton b = (ImageButton)findViewById(R.id.button_cam);
		b.setImageResource(R.drawable.cameragly);
	}
	
	// Names of the entries; withAll puts the "all" entry first
	private ArrayList buildList(JSONArray ja, boolean withAll) {

	  ArrayList list = new ArrayList();
	  
	  int aOffset = 0;
	  
	  if (withAll) {
		  aOffset = 1;
	  }
	  
	  for (int i = 0; i < ja.length()+aOffset; i++) {
		  // The "all" label is added just before the first name, so every name shifts one row
		  // down.
		  if (withAll && i == 0) {
			  list.add(getResources().getString(R.string.all));
		  }
		  
		  try {
			  // An entry without a name throws, is logged and adds no row.
			  list.add(ja.getJSONObject(i).getString("name"));
		  } catch (JSONException e) {
				e.printStackTrace();
		  }
	  }
	  return list;
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_live);
			
		Resources rs = getResources();
		
		HttpFetcher fetcher = new HttpFetcher();
		fetcher.setContext(this);
		fetcher.setActivity(this);
		
	    SharedPreferences settings = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
	    String user = settings.getString("username", "");
	    String passw = settings.getString("password", "");
	    String hash = hashCredentials(user, passw);
	    
	    // Saved values are restored before the fetch; nothing saved gives empty strings.
	    camUuid = settings.getString("camid", "");
	    camName = settings.getString("cam", "");
	    filalId = settings.getString("filalid", "");
	    filalName = settings.getString("filal", "");
	
	    // Both user name and password must be set; otherwise a dialog leads to the settings
	    // screen.
	    if (!user.equalsIgnoreCase("") && !passw.equalsIgnoreCase("")) {
		    String myurlList = "";
			// An empty saved branch means all branches, sent as -1.
			if (filalId.equalsIgnoreCase("")) {
				myurlList = rs.getString(R.string.base_url)+ rs.getString(R.string.camlist_url)+"&login="+Uri.encode(user)+"&pw="+hash+"&branchID=-1";
			} else {
				myurlList = rs.getString(R.string.base_url)+ rs.getString(R.string.camlist_url)+"&login="+Uri.encode(user)+"&pw="+hash+"&branchID="+filalId;
			}
			
			String result = fetcher.fetch(myurlList);
			// No cameras in the saved branch: reset the branch and load all cameras. A failed
			// fetch (null) goes on to the no-camera dialog below.
			if (result != null && !result.contains("uuid") && !filalId.equalsIgnoreCase("")) {
				String myurlList2 = rs.getString(R.string.base_url)+ rs.getString(R.string.camlist_url)+"&login="+Uri.encode(user)+"&pw="+hash+"&branchID=-1";
				
				filalId = "";
				filalName = "";
				
				AlertDialog.Builder b = new AlertDialog.Builder(context);
			    b.setPositiveButton("OK", new LiveSavedBranchNoCamListener(this));
			    b.setTitle(rs.getString(R.string.no_cam_branch));
			    b.setMessage(rs.getString(R.string.no_cam_branch_hint));
			    b.create().show();
				
			    result = fetcher.fetch(myurlList2);
			}
	    
	        // Starts empty so the later steps have an array even if parsing throws.
	        JSONArray json = new JSONArray();
	        
	        try {
	
	            json = new JSONArray(result);
	            
	            // The first camera fills in a missing saved uuid, and its name is taken only if no
	            // name was saved either. An empty array means there are no cameras.
	            if (json.length() > 0) {
	            	JSONObject json_data = (JSONObject) json.get(0);
	            	
	            	if (camUuid.equalsIgnoreCase("")) {
	            		camUuid = json_data.getString("uuid");
	            		if (camName.equalsIgnoreCase("")) {
	            			camName = json_data.getString("name");
	            		}
	            	} else {
	            		String s = json_data.getString("uuid");
	            	}
	            	
	                
	            } else {
	            	camsUnavailable = true;
	            }
	        
	        } catch (Exception e) {
	           // Any exception while parsing, such as a body that is not JSON, marks the cameras
	           // unavailable.
	           camsUnavailable = true;
	           e.printStackTrace();
	        }
	        
	        if (!camsUnavailable) {
	            try {
		            for (int i = 0; i < json.length(); i++) {
		            	
		            	camsByName.put(json.getJSONObject(i).getString("name"), json.getJSONObject(i));
						
		            }
		            
		            ListView lv2 = (ListView)findViewById(R.id.ListView);
		            
		            camAdapter = new LiveCamAdapter(this, this, buildList(json, false));    
	        		lv2.setAdapter(camAdapter);
	        		// The click listener is set only here; loadCamList swaps the adapter, and the
	        		// ListView keeps this listener.
	        		lv2.setOnItemClickListener(new CameraSelectListener(this));
	            } catch (Exception e) {
	         	   
	               e.printStackTrace();
	            }
	            
	            try {
	            	// If the saved name is not in the list, the HashMap-last entry is taken, but
	            	// only when it allows live viewing; otherwise the saved values stay.
	            	if (!camsByName.containsKey(camName)) {
            			JSONObject json_data = (JSONObject) camsByName.get(camsByName.keySet().toArray()[camsByName.size()-1]);
            			if (json_data.getBoolean("canLive")) {
		                    camName = json_data.getString("name");
    						camUuid = json_data.getString("uuid");
    						camMac = json_data.getString("mac");
    					}
            		}
    				
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
	            
	            // The label is updated only once a uuid is known.
	            if (camName != null && (camUuid != null && !camUuid.equalsIgnoreCase(""))) {
	            	TextView txtLog;
	    			txtLog = (TextView) findViewById(R.id.textViewCam);
	    			
	            	txtLog.setText(camName);

	        	}

	        	try {
	            	// Branches are fetched only when cameras are available; a failure leaves
	            	// filalsByIndex empty, so actionFilal does nothing.
	            	String urlFilals = ""+rs.getString(R.string.base_url)+ rs.getString(R.string.filallist_url)+"&login="+Uri.encode(user)+"&pw="+hash;
	        		String result2;
	        		
	        		result2 = fetcher.fetch(urlFilals);
	        		
	                JSONArray jArray = new JSONArray(result2);
	                
	                for (int i = 0; i < jArray.length(); i++) {
	                	
	                	filalsByIndex.put(i, jArray.getJSONObject(i));
	                	
	                    
	                } 
	                
	                ListView lv2 = (ListView)findViewById(R.id.ListViewFilal);
	                
	                filalAdapter = new LiveCamAdapter(this, this, buildList(jArray, true));
	                filalAdapter.enableFilterMode();       
	        		lv2.setAdapter(filalAdapter);
	        		lv2.setOnItemClickListener(new FilterSelectListener(this, rs));
	                
	
	            } catch (Exception e) {
	                e.printStackTrace();
	            }		
	            
	        } else {
	        	
	        	
	    		AlertDialog.Builder b = new AlertDialog.Builder(context);
				b.setPositiveButton("OK", new LiveNoCamListener(this));
				b.setTitle(rs.getString(R.string.no_cam));
				b.setMessage(rs.getString(R.string.no_cam_hint));
				b.create().show();
	        }
	        
	        	        
	    } else {
	    	AlertDialog.Builder b = new AlertDialog.Builder(context);
			b.setPositiveButton("OK", new OpenSettingsListener(this));
			b.setTitle(rs.getString(R.string.no_user_data));
			b.setMessage(rs.getString(R.string.pls_insert_data));
			b.create().show();
	    }
	    
	    // Runs on every path, including missing credentials.
	    registerGcm();
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.live, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_settings:
				Intent nextScreen = new Intent(this, SettingsActivity.class);
				startActivity(nextScreen);
				return true;
			case R.id.action_archiv:
				// Before the archive opens, these flags are set to true and timeset to false, so
				// LoadingActivity ignores any timestamp extra.
				SharedPreferences settings = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("M0", true);
				editor.putBoolean("IO0", true);
				editor.putBoolean("IO1", true);
				editor.putBoolean("A0", true);
				editor.putBoolean("PIR", true);
				editor.putBoolean("perm", true);
				editor.putBoolean("timeset", false);
				editor.commit();
				
				Intent nextScreenArchive = new Intent(this, LoadingActivity.class);
			    startActivity(nextScreenArchive);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.i("LiveView", "LiveView - Paused");
		WebView wv = (WebView) findViewById(R.id.liveView);
		// Loading a local page replaces the live page, so the stream stops while paused; onResume
		// loads it again.
		wv.loadUrl("file:///android_asset/currentystopped.html");
		Log.i("LiveView", "webview:" + wv.getUrl());
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		registerGcm();
					
		// onResume also runs right after onCreate, so the first stream is loaded here rather than
		// in onCreate.
		if (camName != null && (camUuid != null && !camUuid.equalsIgnoreCase(""))) {
        	
			TextView txtLog;
			txtLog = (TextView) findViewById(R.id.textViewCam);
			
        	txtLog.setText(camName);
        	loadLiveView(camUuid);
    	}
		
		
	}
    
    // Registers with GCM once; an existing registration id is handed to GcmRegistrationTask
    private void registerGcm() {		
		
    	// Both the task state and the registering flag must allow it, so repeated onResume calls
    	// do not start more work.
    	if ((registerTask == null || registerTask.getStatus() == AsyncTask.Status.FINISHED) && !registering) {
	    	registering = true;
	        GCMRegistrar.checkDevice(this);
	        GCMRegistrar.checkManifest(this);
	    	String regId = GCMRegistrar.getRegistrationId(getApplicationContext());
	    	
	    	
	    	// An empty id means the device is not registered yet; in that case register() is
	    	// called and no task is started.
	    	if (regId.equals("")) {
	    		GCMRegistrar.register(getApplicationContext(), "YOUR_GCM_SENDER_ID");
	    	} else {
	    		registerTask = new GcmRegistrationTask(LiveActivity.this, regId);
	            registerTask.execute(new Void[]{null, null, null});
	    	}
	    }
    }
	
	 public void performChanges(View v, boolean doFinish) {
    	
	    SharedPreferences settings = getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    // commit() writes synchronously, so the restarted activity's onCreate reads the new
	    // values.
	    editor.putString("camid", camUuid);
	    editor.putString("cam", camName);
	    editor.putString("mac", camMac);
	    editor.putString("filalid", filalId);
	    editor.putString("filal", filalName);
	    editor.commit();
	    
	    if (doFinish) {
	    	// doFinish starts a fresh LiveActivity and closes this one, so the list and stream
	    	// reload for the saved selection.
	    	Intent nextScreen = new Intent(this, LiveActivity.class);
		    startActivity(nextScreen);
		    
		    finish();
	    }
	}

}
