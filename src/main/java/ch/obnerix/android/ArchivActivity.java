/*
 * Shows one day of a camera's image archive in a grid and lets the user change camera, branch,
 * date and time, event filters and timelapse mode. onCreate reads the intent extras and the JSON
 * lists cached in the "MyPreferences" shared preferences, then fills the list adapters, pickers,
 * filter checkboxes and the ArchiveAdapter grid. The action handlers each open one selector panel,
 * close the others and reset the toolbar icons from the shared timestamp and filterNames state. A
 * new selection takes effect only through performChanges, which stores it in preferences, starts
 * LoadingActivity and finishes this activity; swipes and the prev/next buttons flip the
 * ViewFlipper and hand over to day listeners.
 */
package ch.obnerix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ViewFlipper;

import ch.obnerix.net.HexCodec;
import ch.obnerix.net.HttpFetcher;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The gridView field set in onCreate is not declared here, so it comes from
 * AbsListViewBaseActivity; most fields are public so that the listener and adapter classes, which
 * are built with this activity, can read and change the selection.
 */
public class ArchivActivity extends AbsListViewBaseActivity {
	/**
	 * Set to this activity in onCreate and used as the context for every alert dialog and for the
	 * image downloader, so it must be set before any of them is built.
	 */
	public Context dialogContext;
	public ProgressDialog progressDialog;
	/**
	 * Filled from the "cam" and "mac" extras in onCreate, or from the chosen entry of camObjects
	 * in loadCameraList; performChanges stores both in preferences and passes both to
	 * LoadingActivity.
	 */
	public String camName = "", camMac = "";
	/**
	 * Epoch milliseconds as a decimal string, taken from the "timestamp" extra. Many handlers call
	 * Long.parseLong on it, so it must hold a number before any of them runs; an empty or
	 * non-numeric value throws NumberFormatException there.
	 */
	public String timestamp = "";
	/**
	 * Set to true only when the cached archive JSON cannot be parsed. While true, the camera,
	 * date, filter, timelapse and picker handlers only hide or show their fixed buttons and leave
	 * the panels alone.
	 */
	public boolean noCams = false;
	/**
	 * Set only by loadCameraList and stored under "camid" by performChanges; it is not passed as
	 * an intent extra.
	 */
	public String camUuid = "";
	
	/**
	 * Decides whether the timelapse button stays visible after onCreate; it is set only when the
	 * current camera has a non-empty "constructionurlweek".
	 */
	public boolean hasConstructionWeek = false;
	
	/**
	 * Branch selection: filalName comes from the "filal" preference and filalId from the "filalid"
	 * extra. An empty filalId means no branch, and loadCameraList then asks for branchID -1.
	 */
	public String filalName = "";
	public String filalId = "";
	
	/**
	 * Keys are Integer indexes into the cached branch array, built in onCreate. A size above zero
	 * is the only condition that lets actionFilal open the branch list.
	 */
	public final HashMap filalObjects = new HashMap();
	/**
	 * Maps camera name to its JSON object. Duplicate names keep only the later entry, because put
	 * replaces the value.
	 */
	public final HashMap camObjects = new HashMap();

	/**
	 * Image options built in onCreate: the view is cleared before loading, images are scaled
	 * exactly, cached in memory and on disk, and decoded as RGB_565.
	 */
	public DisplayImageOptions displayOptions;
	public final Activity activity = this;

	/**
	 * Both hold 23:59:59.999 of the day before and the day after the timestamp's day, in the
	 * default time zone. nextDayEnd also decides whether a right-to-left swipe may move forward.
	 */
	public long previousDayEnd;
	public long nextDayEnd;

	public int itemWidth = 45;
	public int itemHeight = 45;

	/**
	 * Stays null when the archive is empty or unreadable, which is why every handler checks it
	 * before calling cancel_calendar on it.
	 */
	private ArchiveAdapter adapter = null;
	private ViewFlipper viewFlipper;
	/**
	 * X position recorded on ACTION_DOWN and compared with the position on ACTION_UP to tell the
	 * swipe direction.
	 */
	private float touchStartX;
	 static Intent launchIntent =null;

	 /**
	  * Static, so one single-thread executor is created when the class loads and is shared by
	  * every instance of this activity.
	  */
	 private static final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
	 /**
	  * Static flag shared by all instances: the static cancel_calendar sets it and onResume clears
	  * it.
	  */
	 static boolean paused = false;

	private ArchiveCameraAdapter cameraAdapter = null;
	private ArchiveCameraAdapter filalAdapter = null;

	/**
	 * A new SimpleDateFormat is built on each call in the default locale and time zone. The long
	 * form gives the full weekday name followed by a day.month.four-digit-year date; the short
	 * form gives two digits each for day, month and year, separated by dots. Any exception during
	 * formatting returns "xx" instead.
	 */
	private static String formatDate(long timestamp, boolean longForm) {
		try {
			SimpleDateFormat sdf = (longForm) ? new SimpleDateFormat(
					"EEEEEEE, dd.MM.yyyy") : new SimpleDateFormat("dd.MM.yy");
			return sdf.format(new Date(timestamp));
		} catch (Exception pe) {
			// fall back to the placeholder below
		}
		return "xx";
	}

	/**
	 * Digests the bytes with SHA-256, turns the digest into hex with HexCodec and lowercases it,
	 * so the result does not depend on the case HexCodec uses. A missing algorithm becomes an
	 * unchecked IllegalStateException rather than a checked one.
	 */
	private static String hashBytes(byte[] bytes) {
		try {
			MessageDigest digester = MessageDigest.getInstance("SHA-256");
			byte[] hashBytes = digester.digest(bytes);
			return HexCodec.toHex(hashBytes).toLowerCase();

		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException("SHA-256 not supported", e);
		}
	}

	/**
	 * Hashes the UTF-8 bytes of the input, so the same text always gives the same hash whatever
	 * the platform's default charset.
	 */
	private static String hashString(String input) {
		try {
			return hashBytes(input.getBytes("utf-8"));

		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException("encoding not supported", e);
		}
	}

	/**
	 * Holds the keys of the enabled event filters, and only onCreate fills it. A size below 6
	 * means at least one of the six filters is off, and every icon refresh then shows the red
	 * magnifier.
	 */
	public ArrayList filterNames = new ArrayList();
	
	/**
	 * With filterMode, "all" is added first and the loop runs one index past the end. For two
	 * branches, i=0 adds "all" and the first name, i=1 adds the second, and i=2 throws a
	 * JSONException that is caught, giving three entries. An entry without "name" is skipped the
	 * same way, so the list can be shorter than the array and later positions shift.
	 */
	private ArrayList buildNameList(JSONArray jsonArray, boolean filterMode) {
		ArrayList names = new ArrayList();
		int offset = (filterMode) ? 1 : 0;
		for (int i = 0; i < jsonArray.length() + offset; i++) {
			if (filterMode && i == 0) names.add(this.getResources().getString(R.string.all));
			JSONObject jsonCam;
			try {
				jsonCam = jsonArray.getJSONObject(i);
				names.add(jsonCam.getString("name"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return names;
	}

	/**
	 * Fetches the camera list for a branch, or for all branches when filal is empty, then rebuilds
	 * camObjects and the camera list. It makes the chosen camera current and commits the choice
	 * through performChanges, which restarts the screen. The fetch result is used as soon as fetch
	 * returns.
	 */
	public void loadCameraList(String filal) {
		SharedPreferences camListPrefs = getSharedPreferences("MyPreferences",
				Context.MODE_PRIVATE);
		String user = camListPrefs.getString("username", "");
		String pass = camListPrefs.getString("password", "");

		// The hashed value is the lowercased user name, a semicolon and the password as stored;
		// for example, user "ABC" with password "pw" hashes the text "abc;pw".
		String hashBox = user.toLowerCase() + ";" + pass;
		String hash = hashString(hashBox);

		Resources res = getResources();

		HttpFetcher fetcher = new HttpFetcher();

		// supply a context and an activity to the HttpFetcher object
		fetcher.setContext(this);
		fetcher.setActivity(this);

		try {

			String camList_url ="";
			
			// An empty branch id means every branch, which is sent as branchID -1.
			if(filal.equalsIgnoreCase("")){
				camList_url = res.getString(R.string.base_url)
						+ res.getString(R.string.camlist_url) + "&login=" + Uri.encode(user)
						+ "&pw=" + hash + "&branchID=-1";
			}else{
				camList_url = res.getString(R.string.base_url)
						+ res.getString(R.string.camlist_url) + "&login=" + Uri.encode(user)
						+ "&pw=" + hash + "&branchID=" + filal;
			}

			String fetchedCamJson = fetcher.fetch(camList_url);
			// A failed fetch has shown its error dialog; the lists stay as they are.
			if (fetchedCamJson == null) return;
			// The response is used if it contains "uuid" anywhere, or if no branch is selected and
			// it lists a camera. Otherwise the branch selection is cleared and the
			// no-camera-for-branch dialog is shown, and the lists are left untouched.
			if(fetchedCamJson.contains("uuid")|| (this.filalId.equalsIgnoreCase("") && new JSONArray(fetchedCamJson).length() > 0) ){
		
			// Parsed a second time here, because the test above only keeps the length of its own
			// parse.
			JSONArray jsonArray = new JSONArray(fetchedCamJson);

			// Cleared first so cameras from a previously loaded branch do not remain in the map.
			camObjects.clear();
			// fill in the map made of camera objects, name as key
			for (int i = 0; i < jsonArray.length(); i++) {
				camObjects.put(jsonArray.getJSONObject(i).getString("name"),	
						jsonArray.getJSONObject(i));

			}

			ListView listView = (ListView) findViewById(R.id.ListView);
			// A new adapter replaces the old one; the item click listener set in onCreate stays on
			// the ListView, because setAdapter does not remove it.
			cameraAdapter = new ArchiveCameraAdapter(this, this,
					buildNameList(jsonArray, false));
			listView.setAdapter(cameraAdapter);

			// Takes the last key of the HashMap's key set. HashMap order is not insertion order,
			// so this is the name the map happens to iterate last, not always the last camera in
			// the response.
			JSONObject jsonCam = ((JSONObject) camObjects.get(camObjects
					.keySet().toArray()[camObjects.size() - 1]));
			
			// getString throws a JSONException if a key is missing. The catch below then logs it,
			// and any fields already assigned keep their new values.
			camName = jsonCam.getString("name");
			camUuid = jsonCam.getString("uuid");
			camMac = jsonCam.getString("mac");

			TextView textViewCam = (TextView) findViewById(R.id.textViewCam);
			textViewCam.setText(camName);
			// Stores the new camera and the picker date and time, then restarts through
			// LoadingActivity, which finishes this activity.
			performChanges(null, true);
			}else{
				// The branch selection is cleared before the dialog opens, so a later
				// performChanges stores no branch.
				filalId = "";
				filalName = "";
				
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(dialogContext);
				alertDialog.setPositiveButton("OK", new ArchivBranchNoCamListener(this));
				alertDialog.setTitle(res.getString(R.string.no_cam_branch));
				alertDialog.setMessage(res.getString(R.string.no_cam_branch_hint));
				AlertDialog dialog = alertDialog.create();
				dialog.show();
			}

		} catch (Resources.NotFoundException nfe) {
			// Both failure kinds are only logged, and the screen keeps its previous camera list.
			Log.e("FIL", "NotFoundException | The List Error: " + nfe, nfe);
			nfe.printStackTrace();
		} catch (JSONException je) {
			Log.e("FIL", "JSONException | The List Error: " + je, je);
			je.printStackTrace();
		}
	}
	
	/**
	 * Opens or closes the camera panel. The close, time and date buttons belong to the date panel
	 * and are hidden here on every call. Opening shows the camera list rather than the branch
	 * list, closes the date, filter and timelapse panels and refreshes their icons. Closing hides
	 * the camera panel, the selector container and the camera list.
	 */
	public void actionCam(View v) {

		if (this.adapter != null) {
			this.adapter.cancel_calendar();
		}

		RelativeLayout selectCam = (RelativeLayout) findViewById(R.id.selectCam);
		RelativeLayout selectDate = (RelativeLayout) findViewById(R.id.selectorView);

		ImageButton button_cam = (ImageButton) findViewById(R.id.button_cam);
		ImageButton button_cal = (ImageButton) findViewById(R.id.button_cal);
		ImageButton button_filter = (ImageButton) findViewById(R.id.button_filter);
		ImageButton button_lapse = (ImageButton) findViewById(R.id.button_timelapse);
		ListView listView = (ListView) findViewById(R.id.ListView);

		ListView listViewFilal = (ListView) findViewById(R.id.ListViewFilal);
		ImageButton button_filal = (ImageButton) findViewById(R.id.button_filal);

		ImageButton button_close = (ImageButton) findViewById(R.id.button_close);
		button_close.setVisibility(View.GONE);
		ImageButton button_time = (ImageButton) findViewById(R.id.button_time);
		// findViewById returns null when the current layout has no such view, so these two buttons
		// are checked before use.
		if (button_time != null) {
			button_time.setVisibility(View.GONE);
		}
		ImageButton button_date = (ImageButton) findViewById(R.id.button_date);
		if (button_date != null) {
			button_date.setVisibility(View.GONE);
		}

		if (!noCams) {
			if (selectCam.getVisibility() == View.GONE) {
				// selected
				button_cam.setImageResource(R.drawable.cameraglysel);
				selectCam.setVisibility(View.VISIBLE);

				selectDate.setVisibility(View.GONE);
				RelativeLayout datePicker = (RelativeLayout) findViewById(R.id.selectDate);
				datePicker.setVisibility(View.GONE);

				// cal
				Calendar calToday = Calendar.getInstance();

				// Builds today's midnight in the default time zone. If the timestamp is exactly
				// that value the plain calendar icon is shown, and any other value gives the red
				// one. For example, today at 08:15 differs by 29,700,000 ms and turns it red.
				GregorianCalendar gregCal = new GregorianCalendar(
						calToday.get(Calendar.YEAR),
						calToday.get(Calendar.MONTH),
						calToday.get(Calendar.DATE));

				long miliTimestamp = gregCal.getTimeInMillis();
				if (Long.parseLong(timestamp) != miliTimestamp) {
					button_cal.setImageResource(R.drawable.calendarred);
				} else {

					button_cal.setImageResource(R.drawable.calendargly);
				}

				// filter
				RelativeLayout selectFilter = (RelativeLayout) findViewById(R.id.selectFilter);
				selectFilter.setVisibility(View.GONE);
				if (filterNames.size() < 6)
					button_filter.setImageResource(R.drawable.lupered);
				else
					button_filter.setImageResource(R.drawable.lupe);

				// timelapse
				RelativeLayout selectLapse = (RelativeLayout) findViewById(R.id.selectLapse);
				selectLapse.setVisibility(View.GONE);
				button_lapse.setImageResource(R.drawable.timelapse);
				
				// The camera list is shown and the branch list hidden inside the same selectCam
				// panel, which is the state actionFilal checks to decide whether to switch lists.
				listView.setVisibility(View.VISIBLE);
				listViewFilal.setVisibility(View.GONE);	
				button_filal.setImageResource(R.drawable.filalgly);
			} else {
				// not selected
				button_cam.setImageResource(R.drawable.cameragly);
				RelativeLayout selectCam2 = (RelativeLayout) findViewById(R.id.selectCam);
				selectCam2.setVisibility(View.GONE);

				RelativeLayout selectDate2 = (RelativeLayout) findViewById(R.id.selectorView);
				selectDate2.setVisibility(View.GONE);

				RelativeLayout selectCam3 = (RelativeLayout) findViewById(R.id.selectCam);
				selectCam3.setVisibility(View.GONE);

				// Hiding the camera list matters to actionFilal, which opens the branch list when
				// this list is gone.
				listView.setVisibility(View.GONE);

			}
		}

	}

	@SuppressWarnings("deprecation")
	public void actionDate(View v) {

		if (this.adapter != null) {
			this.adapter.cancel_calendar();
		}

		RelativeLayout selectCal = (RelativeLayout) findViewById(R.id.selectDate);
		RelativeLayout selectDate = (RelativeLayout) findViewById(R.id.selectorView);
		ImageButton button_cal = (ImageButton) findViewById(R.id.button_cal);
		ImageButton button_cam = (ImageButton) findViewById(R.id.button_cam);
		ImageButton button_filter = (ImageButton) findViewById(R.id.button_filter);
		ImageButton button_lapse = (ImageButton) findViewById(R.id.button_timelapse);
		ImageButton button_filal = (ImageButton) findViewById(R.id.button_filal);
		
		ImageButton button_close = (ImageButton) findViewById(R.id.button_close);
		button_close.setVisibility(View.VISIBLE);
		ImageButton button_time = (ImageButton) findViewById(R.id.button_time);
		if (button_time != null) {
			button_time.setVisibility(View.VISIBLE);
		}
		ImageButton button_date = (ImageButton) findViewById(R.id.button_date);
		if (button_date != null) {
			button_date.setVisibility(View.VISIBLE);
		}

		if (!noCams) {
			if ((selectCal.getVisibility() == View.GONE)) {
				// selected
				button_cal.setImageResource(R.drawable.calendarglysel);
				selectCal.setVisibility(View.VISIBLE);
				// The date panel needs its outer selectorView container visible as well; the
				// filter panel shares the same container.
				selectDate.setVisibility(View.VISIBLE);
				RelativeLayout selectFilter2 = (RelativeLayout) findViewById(R.id.selectFilter);
				selectFilter2.setVisibility(View.GONE);

				if (filterNames.size() < 6)
					button_filter.setImageResource(R.drawable.lupered);
				else
					button_filter.setImageResource(R.drawable.lupe);

				RelativeLayout selectCam = (RelativeLayout) findViewById(R.id.selectCam);
				selectCam.setVisibility(View.GONE);
				button_cam.setImageResource(R.drawable.cameragly);

				// timelapse
				RelativeLayout selectLapse = (RelativeLayout) findViewById(R.id.selectLapse);
				selectLapse.setVisibility(View.GONE);
				button_lapse.setImageResource(R.drawable.timelapse);

				button_filal.setImageResource(R.drawable.filalgly);
			} else {
				// not selected
				selectDate.setVisibility(View.GONE);

				// datum
				Calendar calToday = Calendar.getInstance();

				GregorianCalendar gregCal = new GregorianCalendar(
						calToday.get(Calendar.YEAR),
						calToday.get(Calendar.MONTH),
						calToday.get(Calendar.DATE));

				long miliTimestamp = gregCal.getTimeInMillis();
				if (Long.parseLong(timestamp) != miliTimestamp) {
					button_cal.setImageResource(R.drawable.calendarred);
				} else {

					button_cal.setImageResource(R.drawable.calendargly);
				}
				selectCal.setVisibility(View.GONE);

			}
		}
	}

	/**
	 * Opens or closes the filter panel, which also needs selectorView visible. Opening hides the
	 * date picker panel and the camera and timelapse panels. Closing recomputes the magnifier icon
	 * from filterNames, which onCreate filled, so unchecking a box changes the icon only after a
	 * reload.
	 */
	public void actionFilter(View v) {

		if (this.adapter != null) {
			this.adapter.cancel_calendar();
		}

		RelativeLayout selectFilter = (RelativeLayout) findViewById(R.id.selectFilter);
		RelativeLayout selectDate = (RelativeLayout) findViewById(R.id.selectorView);
		ImageButton button_filter = (ImageButton) findViewById(R.id.button_filter);
		ImageButton button_cal = (ImageButton) findViewById(R.id.button_cal);
		ImageButton button_cam = (ImageButton) findViewById(R.id.button_cam);
		ImageButton button_lapse = (ImageButton) findViewById(R.id.button_timelapse);
		ImageButton button_filal = (ImageButton) findViewById(R.id.button_filal);
		
		ImageButton button_close = (ImageButton) findViewById(R.id.button_close);
		button_close.setVisibility(View.GONE);
		ImageButton button_time = (ImageButton) findViewById(R.id.button_time);
		if (button_time != null) {
			button_time.setVisibility(View.GONE);
		}
		ImageButton button_date = (ImageButton) findViewById(R.id.button_date);
		if (button_date != null) {
			button_date.setVisibility(View.GONE);
		}

		if (!noCams) {
			if ((selectFilter.getVisibility() == View.GONE)) {
				// selected
				button_filter.setImageResource(R.drawable.lupesel);
				selectFilter.setVisibility(View.VISIBLE);
				selectDate.setVisibility(View.VISIBLE);
				RelativeLayout selectDate2 = (RelativeLayout) findViewById(R.id.selectDate);
				selectDate2.setVisibility(View.GONE);

				// red calendar unless today's midnight is selected
				Calendar calToday = Calendar.getInstance();

				GregorianCalendar gregCal = new GregorianCalendar(
						calToday.get(Calendar.YEAR),
						calToday.get(Calendar.MONTH),
						calToday.get(Calendar.DATE));

				long miliTimestamp = gregCal.getTimeInMillis();
				if (Long.parseLong(timestamp) != miliTimestamp) {
					button_cal.setImageResource(R.drawable.calendarred);
				} else {

					button_cal.setImageResource(R.drawable.calendargly);
				}

				RelativeLayout selectCam = (RelativeLayout) findViewById(R.id.selectCam);
				selectCam.setVisibility(View.GONE);
				button_cam.setImageResource(R.drawable.cameragly);

				// timelapse
				RelativeLayout selectLapse = (RelativeLayout) findViewById(R.id.selectLapse);
				selectLapse.setVisibility(View.GONE);
				button_lapse.setImageResource(R.drawable.timelapse);

				button_filal.setImageResource(R.drawable.filalgly);
				
			} else {
				// not selected
				if (filterNames.size() < 6)
					button_filter.setImageResource(R.drawable.lupered);
				else
					button_filter.setImageResource(R.drawable.lupe);

				selectFilter.setVisibility(View.GONE);
				selectDate.setVisibility(View.GONE);

			}
		}
	}

	@SuppressWarnings("deprecation")
	public void actionTimelapse(View v) {

		if (this.adapter != null) {
			this.adapter.cancel_calendar();
		}

		RelativeLayout selectLapse = (RelativeLayout) findViewById(R.id.selectLapse);
		RelativeLayout selectLapse2 = (RelativeLayout) findViewById(R.id.selectorView);
		ImageButton button_filter = (ImageButton) findViewById(R.id.button_filter);
		ImageButton button_cal = (ImageButton) findViewById(R.id.button_cal);
		ImageButton button_cam = (ImageButton) findViewById(R.id.button_cam);
		
		ImageButton button_lapse = (ImageButton) findViewById(R.id.button_timelapse);
		ImageButton button_close = (ImageButton) findViewById(R.id.button_close);
		button_close.setVisibility(View.GONE);
		ImageButton button_time = (ImageButton) findViewById(R.id.button_time);
		if (button_time != null) {
			button_time.setVisibility(View.GONE);
		}
		ImageButton button_date = (ImageButton) findViewById(R.id.button_date);
		if (button_date != null) {
			button_date.setVisibility(View.GONE);
		}

		if (!noCams) {
			if (selectLapse.getVisibility() == View.GONE) {
				// selected
				selectLapse2.setVisibility(View.GONE);
				button_lapse.setImageResource(R.drawable.timelapsesel);
				selectLapse.setVisibility(View.VISIBLE);
				RelativeLayout selectDate2 = (RelativeLayout) findViewById(R.id.selectDate);
				selectDate2.setVisibility(View.GONE);

				// red calendar unless today's midnight is selected
				Calendar calToday = Calendar.getInstance();

				GregorianCalendar gregCal = new GregorianCalendar(
						calToday.get(Calendar.YEAR),
						calToday.get(Calendar.MONTH),
						calToday.get(Calendar.DATE));

				long miliTimestamp = gregCal.getTimeInMillis();
				if (Long.parseLong(timestamp) != miliTimestamp) {
					button_cal.setImageResource(R.drawable.calendarred);
				} else {

					button_cal.setImageResource(R.drawable.calendargly);
				}

				RelativeLayout selectCam = (RelativeLayout) findViewById(R.id.selectCam);
				selectCam.setVisibility(View.GONE);
				button_cam.setImageResource(R.drawable.cameragly);
				
				// Filter
				if (filterNames.size() < 6)
					button_filter.setImageResource(R.drawable.lupered);
				else
					button_filter.setImageResource(R.drawable.lupe);

				RelativeLayout selectFilter = (RelativeLayout) findViewById(R.id.selectFilter);
				selectFilter.setVisibility(View.GONE);
			} else {
				// not selected
				button_lapse.setImageResource(R.drawable.timelapse);
				selectLapse.setVisibility(View.GONE);
				selectLapse2.setVisibility(View.GONE);

			}
		}
	}

	/**
	 * Switches the camera panel between the camera list and the branch list, and only when a
	 * branch list was loaded in onCreate. It opens the branch list when the panel is closed or
	 * shows the camera list. It closes the panel only when the branch list is already showing. It
	 * does not call cancel_calendar and leaves the timelapse panel as it is.
	 */
	public void actionFilal(View v) {

		RelativeLayout selectCam = (RelativeLayout) findViewById(R.id.selectCam);
		ListView selectFilal = (ListView) findViewById(R.id.ListViewFilal);
		ListView listView = (ListView) findViewById(R.id.ListView);
		ImageButton button_filal = (ImageButton) findViewById(R.id.button_filal);
		ImageButton button_filter = (ImageButton) findViewById(R.id.button_filter);
		ImageButton button_cal = (ImageButton) findViewById(R.id.button_cal);
		ImageButton button_cam = (ImageButton) findViewById(R.id.button_cam);
		
		ImageButton button_close = (ImageButton) findViewById(R.id.button_close);
		button_close.setVisibility(View.GONE);
		ImageButton button_time = (ImageButton) findViewById(R.id.button_time);
		if (button_time != null) {
			button_time.setVisibility(View.GONE);
		}
		ImageButton button_date = (ImageButton) findViewById(R.id.button_date);
		if (button_date != null) {
			button_date.setVisibility(View.GONE);
		}

		if (this.filalObjects.size() > 0) {
			if (selectCam.getVisibility() == View.GONE || listView.getVisibility() == View.VISIBLE ) {
				// selected
				
				button_filal.setImageResource(R.drawable.filalglysel);
				selectFilal.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				
				selectCam.setVisibility(View.VISIBLE);
				RelativeLayout selectDate2 = (RelativeLayout) findViewById(R.id.selectDate);
				selectDate2.setVisibility(View.GONE);
				RelativeLayout selectFilter2 = (RelativeLayout) findViewById(R.id.selectFilter);
				selectFilter2.setVisibility(View.GONE);

				button_cam.setImageResource(R.drawable.cameragly);
				
				// red calendar unless today's midnight is selected
				Calendar calToday = Calendar.getInstance();

				GregorianCalendar gregCal = new GregorianCalendar(
						calToday.get(Calendar.YEAR),
						calToday.get(Calendar.MONTH),
						calToday.get(Calendar.DATE));

				long miliTimestamp = gregCal.getTimeInMillis();
				if (Long.parseLong(timestamp) != miliTimestamp) {
					button_cal.setImageResource(R.drawable.calendarred);
				} else {

					button_cal.setImageResource(R.drawable.calendargly);
				}

				// Filter
				if (filterNames.size() < 6)
					button_filter.setImageResource(R.drawable.lupered);
				else
					button_filter.setImageResource(R.drawable.lupe);
				
			} else {
				// not selected
				button_filal.setImageResource(R.drawable.filalgly);
				
				selectCam.setVisibility(View.GONE);
				selectFilal.setVisibility(View.GONE);

			}
		}
	}

	
	@SuppressWarnings("deprecation")
	public void actionTimePicker(View v) {
		
		if (this.adapter != null) {
			this.adapter.cancel_calendar();
		}
		
		TimePicker timePicker = (TimePicker) findViewById(R.id.timePicker);
		final float scale = this.getBaseContext().getResources().getDisplayMetrics().density;
		
		ImageButton button_time = (ImageButton) findViewById(R.id.button_time);
		ImageButton button_date = (ImageButton) findViewById(R.id.button_date);
		
		// show the time picker and hide the date picker
		if (!noCams) {
			if (timePicker.getVisibility() == View.GONE) {
	
				ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) timePicker
						.getLayoutParams();
				
				// Converts dp to pixels with rounding: at density 2.0 the left margin is 35*2+0.5
				// = 70.5, cast to 70 px, and each zero margin gives 0.5, cast to 0.
				marginParams.setMargins((int) (35*scale+0.5f), (int) (0*scale+0.5f), (int) (0*scale+0.5f), (int) (0*scale+0.5f));
				
				timePicker.setLayoutParams(marginParams);
				timePicker.setVisibility(View.VISIBLE);
				button_time.setImageResource(R.drawable.timeswitchsel);
	
				DatePicker dPicker = (DatePicker) findViewById(R.id.datePicker);
				dPicker.setVisibility(View.GONE);
				button_date.setImageResource(R.drawable.dateswitch);
			}
		}
	}
	
	@SuppressWarnings("deprecation")
	public void actionDatePicker(View v) {
		
		if (this.adapter != null) {
			this.adapter.cancel_calendar();
		}
		
		DatePicker datePicker = (DatePicker) findViewById(R.id.datePicker);
		ImageButton button_time = (ImageButton) findViewById(R.id.button_time);
		ImageButton button_date = (ImageButton) findViewById(R.id.button_date);
		
		if (!noCams)
		if (datePicker.getVisibility() == View.GONE) {
			datePicker.setVisibility(View.VISIBLE);
			button_date.setImageResource(R.drawable.dateswitchsel);
			
			// hide the time picker
			TimePicker tPicker = (TimePicker) findViewById(R.id.timePicker);
			tPicker.setVisibility(View.GONE);
			button_time.setImageResource(R.drawable.timeswitch);
		}
	}

	@SuppressWarnings("deprecation")
	public void hideAllRelativeViews(View v) {

		if (this.adapter != null) {
			this.adapter.cancel_calendar();
		}

		RelativeLayout selectCal = (RelativeLayout) findViewById(R.id.selectDate);
		RelativeLayout selectFilter = (RelativeLayout) findViewById(R.id.selectFilter);
		RelativeLayout selectCam = (RelativeLayout) findViewById(R.id.selectCam);
		RelativeLayout selectDate = (RelativeLayout) findViewById(R.id.selectorView);

		selectCal.setVisibility(View.GONE);
		selectFilter.setVisibility(View.GONE);
		selectCam.setVisibility(View.GONE);
		selectDate.setVisibility(View.GONE);

		ImageButton button_filter = (ImageButton) findViewById(R.id.button_filter);
		ImageButton button_cal = (ImageButton) findViewById(R.id.button_cal);
		ImageButton button_cam = (ImageButton) findViewById(R.id.button_cam);

		button_cam.setImageResource(R.drawable.cameragly);

		// datum
		Calendar calToday = Calendar.getInstance();

		GregorianCalendar gregCal = new GregorianCalendar(
				calToday.get(Calendar.YEAR), calToday.get(Calendar.MONTH),
				calToday.get(Calendar.DATE));

		long miliTimestamp = gregCal.getTimeInMillis();
		if (Long.parseLong(timestamp) != miliTimestamp) {
			button_cal.setImageResource(R.drawable.calendarred);
		} else {

			button_cal.setImageResource(R.drawable.calendargly);
		}
		
		
		if (filterNames.size() < 6)
			button_filter.setImageResource(R.drawable.lupered);
		else
			button_filter.setImageResource(R.drawable.lupe);

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Checks the orientation of the screen
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Toast.makeText(this, "portrait", Toast.LENGTH_SHORT).show();
			RelativeLayout selectDateRelativeLayout = (RelativeLayout) findViewById(R.id.selectDate);
			ViewGroup.LayoutParams containerparams = selectDateRelativeLayout
					.getLayoutParams();

			RelativeLayout selectDateInnerRelativeLayout = (RelativeLayout) findViewById(R.id.selectDateInner);
			ViewGroup.LayoutParams datepickerparams = selectDateInnerRelativeLayout
					.getLayoutParams();

			Display display = getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);

			// size.x is already in pixels
			int width = size.x;

			// The date panel and its inner layout both get the full screen width in pixels.
			containerparams.width = width;
			datepickerparams.width = width;

			selectDateRelativeLayout.setLayoutParams(containerparams);
			selectDateInnerRelativeLayout.setLayoutParams(datepickerparams);

			// timepicker
			TimePicker timePicker = (TimePicker) findViewById(R.id.timePicker);

			ViewGroup.MarginLayoutParams tPLParams = (ViewGroup.MarginLayoutParams) timePicker
					.getLayoutParams();

			// Worked example: with size.x 720, width is 720 and the subtracted term 311, so the
			// left margin is 409.
			int leftMg = width - (int) (size.x * 0.432 + 0.5);
			// Only the left margin depends on the screen; the top, right and bottom margins are
			// fixed pixel values, not dp.
			tPLParams.setMargins(leftMg, 3, 1, 1);

			timePicker.setLayoutParams(tPLParams);
			timePicker.setIs24HourView(true);

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_archiv);
		viewFlipper = (ViewFlipper) findViewById(R.id.view_flipper);
		// Starts on child 1, so showPrev, which refuses to go below child 0, can flip back at
		// least once.
		viewFlipper.setDisplayedChild(1);

		Typeface roboto = Typeface.createFromAsset(getAssets(),
				"fonts/Roboto-Light.ttf");

		dialogContext = this;

		progressDialog = new ProgressDialog(this);

		SharedPreferences prefs = getSharedPreferences("MyPreferences",
				Context.MODE_PRIVATE);

		// All three lists come from preferences as JSON text; a missing key gives an empty string.
		String camStringi = prefs.getString("jsonCamList", "");
		String archivStringi = prefs.getString("jsonCamArchiv", "");
		String filalStringi = prefs.getString("jsonFilalList", "");
		
		this.filalName = prefs.getString("filal", "");
		
		// getExtras and the "mac", "cam", "filalid" and "timestamp" values must all be present,
		// since each is used without a null check; an empty string leaves the field's default.
		Bundle extras = getIntent().getExtras();

		if (!extras.getString("mac").equalsIgnoreCase("")) {
			camMac = extras.getString("mac");
		}

		if (!extras.getString("cam").equalsIgnoreCase("")) {
			camName = extras.getString("cam");
		}
		
		if (!extras.getString("filalid").equalsIgnoreCase("")) {
			this.filalId = extras.getString("filalid");
		}
		

		timestamp = extras.getString("timestamp");

		Calendar calToday = Calendar.getInstance();
	

		Button prevButton = (Button) findViewById(R.id.prevButton);
		// The day before the timestamp's day is taken and set to its last millisecond.
		// Calendar.add rolls across month and year ends, so the first of a month gives the last
		// day of the previous month.
		calToday.setTimeInMillis(Long.parseLong(timestamp));

		calToday.add(Calendar.DATE, -1);
		calToday.set(Calendar.HOUR_OF_DAY, 23);
		calToday.set(Calendar.MINUTE, 59);
		calToday.set(Calendar.SECOND, 59);
		calToday.set(Calendar.MILLISECOND, 999);

		previousDayEnd = calToday.getTimeInMillis();

		// The short date is prefixed with a double less-than sign so the button reads as a step
		// back.
		prevButton.setText("\u226A" + formatDate(previousDayEnd, false));

		// The check is false only for times at or before the epoch, where the long label is left
		// unset.
		if (previousDayEnd > 0) {
			TextView timeText = (TextView) findViewById(R.id.timeText);
			timeText.setText(formatDate(previousDayEnd, true));
		}

		// next (if we can do it)

		Button nextButton = (Button) findViewById(R.id.nextButton);

		// calToday is reset from the timestamp, because it still holds the previous day.
		calToday.setTimeInMillis(Long.parseLong(timestamp));

		calToday.add(Calendar.DATE, 1);
		calToday.set(Calendar.HOUR_OF_DAY, 23);
		calToday.set(Calendar.MINUTE, 59);
		calToday.set(Calendar.SECOND, 59);
		calToday.set(Calendar.MILLISECOND, 999);

		nextDayEnd = calToday.getTimeInMillis();

		nextButton.setText(formatDate(nextDayEnd, false) + "\u226B");

		if (nextDayEnd > 0) {

			TextView timeText2 = (TextView) findViewById(R.id.timeText2);

			timeText2.setText(formatDate(nextDayEnd, true));
		}

		Calendar todayCal = Calendar.getInstance();

		todayCal.set(Calendar.HOUR_OF_DAY, 23);
		todayCal.set(Calendar.MINUTE, 59);
		todayCal.set(Calendar.SECOND, 59);
		todayCal.set(Calendar.MILLISECOND, 999);

		// calToday now holds nextDayEnd. If the timestamp is today, the next day's end is after
		// today's end, so the button is made invisible and unclickable. If the timestamp is
		// yesterday, the two ends are equal, after() is false and the button stays.
		if (calToday.after(todayCal)) {

			nextButton.setAlpha(0);
			nextButton.setClickable(false);
		}

		// When no camera list is cached this block is skipped entirely, including hiding the
		// timelapse button and the ListView2 adapter, so the button keeps its layout visibility.
		if (!camStringi.equalsIgnoreCase(""))
			try {
				JSONArray jsonArray = new JSONArray(camStringi);

				if (jsonArray.length() > 0) {

					for (int i = 0; i < jsonArray.length(); i++) {
						camObjects.put(jsonArray.getJSONObject(i).getString(
								"name"), jsonArray.getJSONObject(i));
					}

					// The timelapse button stays visible only when the current camera has a
					// non-empty "constructionurlweek". If camName is not in camObjects, or the key
					// is missing, it is hidden.
					if (camObjects.get(camName) != null && !(((JSONObject) camObjects.get(camName))
							.optString("constructionurlweek")
							.equalsIgnoreCase("")))
							hasConstructionWeek = true;

					ListView listView = (ListView) findViewById(R.id.ListView);

					cameraAdapter = new ArchiveCameraAdapter(this, this,
							buildNameList(jsonArray, false));

					listView.setAdapter(cameraAdapter);

					// This listener is attached only here; loadCameraList later swaps the adapter
					// but keeps it.
					listView.setOnItemClickListener(new ArchivItemClickListener(
							this));

				}
				if (!hasConstructionWeek) {
					ImageButton imB = (ImageButton) findViewById(R.id.button_timelapse);
					imB.setVisibility(View.GONE);
				}

				TextView textViewCam = (TextView) findViewById(R.id.textViewCam);
				textViewCam.setText(camName);

				// The timelapse list offers exactly two choices, weekly then overall, in that
				// order.
				ArrayList stringList = new ArrayList();
				stringList.add(this.getResources().getString(R.string.weekly));
				stringList.add(this.getResources().getString(R.string.overall));

				ListView listView2 = (ListView) findViewById(R.id.ListView2);
				ArchiveNameAdapter listAdapter = new ArchiveNameAdapter(this,
						this, stringList);

				listView2.setAdapter(listAdapter);

				listView2.setOnItemClickListener(new ArchivTimelapseClickListener(
						this));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		if (!filalStringi.equalsIgnoreCase(""))
			try {
				JSONArray jsonArray = new JSONArray(filalStringi);

				// map the branch objects by their index
				for (int i = 0; i < jsonArray.length(); i++) {
					// The branch list shows "all" at position 0, so a list position sits one above
					// its key here, as long as every branch has a name.
					this.filalObjects.put(i,
							jsonArray.getJSONObject(i));
				}

				ListView listView = (ListView) findViewById(R.id.ListViewFilal);
				filalAdapter = new ArchiveCameraAdapter(this, this,
						buildNameList(jsonArray, true));
				filalAdapter.enableFilterMode(); 
				listView.setAdapter(filalAdapter);
				
				listView.setOnItemClickListener(new ArchivFilterItemClickListener(this));
				
				ImageButton imB = (ImageButton) findViewById(R.id.button_filal);
				// The branch button is shown only after the branch list has parsed.
				imB.setVisibility(View.VISIBLE);
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		
		DatePicker datePicker = (DatePicker) findViewById(R.id.datePicker);
		// Limits the date picker to now, so no future day can be chosen.
		datePicker.setMaxDate(new Date().getTime());
		TimePicker timePicker = (TimePicker) findViewById(R.id.timePicker);
		timePicker.setIs24HourView(true);

		// calToday still holds the next day, so it is reset before the pickers are filled from the
		// timestamp.
		calToday.setTimeInMillis(Long.parseLong(timestamp));

		datePicker.updateDate(calToday.get(Calendar.YEAR),
				calToday.get(Calendar.MONTH), calToday.get(Calendar.DATE));
		timePicker.setCurrentHour(calToday.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calToday.get(Calendar.MINUTE));

		// Each of the six filter keys defaults to enabled when unset. With only "PIR" disabled,
		// filterNames has five entries, so the magnifier turns red.
		if (prefs.getBoolean("M0", true))
			filterNames.add("M0");

		if (prefs.getBoolean("IO0", true))
			filterNames.add("IO0");

		if (prefs.getBoolean("IO1", true))
			filterNames.add("IO1");

		if (prefs.getBoolean("A0", true))
			filterNames.add("A0");

		if (prefs.getBoolean("PIR", true))
			filterNames.add("PIR");

		if (prefs.getBoolean("perm", true))
			filterNames.add("perm");

		CheckBox chkMove = (CheckBox) findViewById(R.id.chkmove);
		CheckBox chkIO0 = (CheckBox) findViewById(R.id.chkalarm1);
		CheckBox chkIO1 = (CheckBox) findViewById(R.id.chkalarm2);
		CheckBox chkAudio = (CheckBox) findViewById(R.id.chkaudio);
		CheckBox chkPir = (CheckBox) findViewById(R.id.chksensor);
		CheckBox chkPerm = (CheckBox) findViewById(R.id.chkperm);

		// The checkboxes mirror the same six preferences; performChanges writes their states back.
		chkMove.setChecked(prefs.getBoolean("M0", true));
		chkIO0.setChecked(prefs.getBoolean("IO0", true));
		chkIO1.setChecked(prefs.getBoolean("IO1", true));
		chkAudio.setChecked(prefs.getBoolean("A0", true));
		chkPir.setChecked(prefs.getBoolean("PIR", true));
		chkPerm.setChecked(prefs.getBoolean("perm", true));

		if (filterNames.size() < 6) {
			ImageButton button_filter = (ImageButton) findViewById(R.id.button_filter);
			button_filter.setImageResource(R.drawable.lupered);

		}

		// red calendar unless today's midnight is selected
		Calendar now = Calendar.getInstance();
		// Same midnight test as the handlers use, but it only switches the icon to red and
		// otherwise keeps the layout's icon.
		long miliTimestamp = new GregorianCalendar(now.get(Calendar.YEAR),
				now.get(Calendar.MONTH), now.get(Calendar.DATE)).getTimeInMillis();
		if (Long.parseLong(timestamp) != miliTimestamp) {
			ImageButton button_cal = (ImageButton) findViewById(R.id.button_cal);
			button_cal.setImageResource(R.drawable.calendarred);
		}

		try {

			StorageUtils.getCacheDirectory(dialogContext);

			// The image loader uses 16 download threads, first-in-first-out tasks, debug logs and
			// at most one cached size per image in memory.
			ImageLoaderConfiguration config2 = new ImageLoaderConfiguration.Builder(this).denyCacheImageMultipleSizesInMemory().writeDebugLogs().threadPoolSize(16)
					.imageDownloader(new BaseImageDownloader(dialogContext))
					.tasksProcessingOrder(QueueProcessingType.FIFO).build();

			ImageLoader.getInstance().init(config2);

			File testImageOnSdCard = new File("/mnt/sdcard",
					"Universal Image Loader @#&=+-_.,!()~'%20.png");
			// The test image is copied on a separate thread only when the file does not exist yet.
			if (!testImageOnSdCard.exists()) {
				new Thread(new CopyTestImageRunnable(this,
						testImageOnSdCard)).start();
			}
			displayOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(true)
					.imageScaleType(ImageScaleType.EXACTLY).cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();

			gridView = (GridView) findViewById(R.id.gridviewconti);

			// An empty cached string is not valid JSON, so new JSONArray throws here. A missing
			// archive therefore leads to the unreadable-archive dialog, not the empty-archive one.
			JSONArray jarray = new JSONArray(archivStringi);

			if (jarray.length() > 0) {
				// Parsed again, so the adapter gets its own JSONArray instance.
				adapter = new ArchiveAdapter(this, new JSONArray(archivStringi));
			
				gridView.setAdapter(adapter);
			} else {

				// An empty archive shows the no-camera dialog, but noCams stays false and adapter
				// stays null.
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(
						dialogContext);
				alertDialog.setPositiveButton("OK",
						new ArchivEmptyArchiveListener(this));
				alertDialog.setTitle(this.getResources().getString(
						R.string.no_cam));
				alertDialog.setMessage(this.getResources().getString(
						R.string.no_cam_hint));
				AlertDialog dialog = alertDialog.create();
				dialog.show();
			}

		} catch (JSONException e) {

			// From here on, the panel handlers stop switching panels for this instance.
			noCams = true;

			AlertDialog.Builder alertDialog = new AlertDialog.Builder(
					dialogContext);
			alertDialog.setPositiveButton("OK",
					new ArchivUnreadableArchiveListener(this));
			alertDialog.setTitle(this.getResources().getString(R.string.no_cam));
			alertDialog.setMessage(this.getResources().getString(
					R.string.no_cam_hint));
			AlertDialog dialog = alertDialog.create();
			dialog.show();

			e.printStackTrace();
		} catch (Exception e) {

			// Other exceptions are only printed; setup steps after the failing one are skipped.
			e.printStackTrace();
		}

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.archiv, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.action_settings:

			Intent intent = new Intent(this, SettingsActivity.class);
			startActivity(intent);

			break;

		case R.id.action_live:

			intent = new Intent(this, LiveActivity.class);
			startActivity(intent);

			break;

		default:

			SharedPreferences prefs = getSharedPreferences("MyPreferences",
					Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = prefs.edit();

			editor.putBoolean("M0", true);
			editor.putBoolean("IO0", true);
			editor.putBoolean("IO1", true);
			editor.putBoolean("A0", true);
			editor.putBoolean("PIR", true);
			editor.putBoolean("perm", true);
			editor.commit();
			return super.onOptionsItemSelected(item);

		}

		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears the static flag set by cancel_calendar each time the activity comes back to the
		// foreground.
		paused = false;
		
	}
	
	/**
	 * Static, so it affects the flag shared by every instance; it is separate from the
	 * ArchiveAdapter instance method of the same name that the handlers call.
	 */
	public static void cancel_calendar(){
		paused = true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent touchevent) {
		switch (touchevent.getAction()) {
		// when user first touches the screen we get the x coordinate
		case MotionEvent.ACTION_DOWN: {
			touchStartX = touchevent.getX();

			break;
		}
		case MotionEvent.ACTION_UP: {
			float currentX = touchevent.getX();

			// if left to right sweep event on screen
			if (touchStartX < currentX) {
				if (viewFlipper.getDisplayedChild() == 0)
					break;

				// the previous screen comes in from the left,
				// the current screen goes out to the right
				viewFlipper.setInAnimation(this, R.anim.in_from_left);
				viewFlipper.setOutAnimation(this, R.anim.out_to_right);		
				
				// Each swipe loads a fresh in-animation, so a new listener is attached to it; the
				// listener gets that animation's callbacks.
				ArchivPrevDayListener listener = new ArchivPrevDayListener(this);
				viewFlipper.getInAnimation().setAnimationListener(listener);
				viewFlipper.showPrevious();
				
				
			}

			Calendar todayCal = Calendar.getInstance();

			todayCal.set(Calendar.HOUR_OF_DAY, 23);
			todayCal.set(Calendar.MINUTE, 59);
			todayCal.set(Calendar.SECOND, 59);
			todayCal.set(Calendar.MILLISECOND, 999);
		
			// if right to left sweep event on screen
			if (touchStartX > currentX && nextDayEnd <= todayCal.getTimeInMillis() ) {

				if (viewFlipper.getDisplayedChild() == viewFlipper
						.getDisplayedChild() - 1)
					break;

				// the next screen comes in from the right,
				// the current screen goes out to the left
				viewFlipper.setInAnimation(this, R.anim.in_from_right);
				viewFlipper.setOutAnimation(this, R.anim.out_to_left);

				ArchivNextDayListener listener = new ArchivNextDayListener(this);
				viewFlipper.getInAnimation().setAnimationListener(listener);
				viewFlipper.showNext();
				
				
			}
			break;
		}
		}
		return false;
	}

	@SuppressWarnings("deprecation")
	public void performChanges(View v) {
		performChanges(v, true);
	}
	
	@SuppressWarnings("deprecation")
	public void performChanges(View v, boolean withReload) {

		if (this.adapter != null) {
			this.adapter.cancel_calendar();
		}

		DatePicker datePicker = (DatePicker) findViewById(R.id.datePicker);

		TimePicker timePicker = (TimePicker) findViewById(R.id.timePicker);

		GregorianCalendar gregCal = new GregorianCalendar(
				datePicker.getYear(), datePicker.getMonth(),
				datePicker.getDayOfMonth(), timePicker.getCurrentHour(),
				timePicker.getCurrentMinute());

		timestamp = String.valueOf(gregCal.getTimeInMillis());

		SharedPreferences prefs = getSharedPreferences("MyPreferences",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		CheckBox chkMove = (CheckBox) findViewById(R.id.chkmove);
		CheckBox chkIO0 = (CheckBox) findViewById(R.id.chkalarm1);
		CheckBox chkIO1 = (CheckBox) findViewById(R.id.chkalarm2);
		CheckBox chkAudio = (CheckBox) findViewById(R.id.chkaudio);
		CheckBox chkPir = (CheckBox) findViewById(R.id.chksensor);
		CheckBox chkPerm = (CheckBox) findViewById(R.id.chkperm);

		editor.putBoolean("M0", chkMove.isChecked());
		editor.putBoolean("IO0", chkIO0.isChecked());
		editor.putBoolean("IO1", chkIO1.isChecked());
		editor.putBoolean("A0", chkAudio.isChecked());
		editor.putBoolean("PIR", chkPir.isChecked());
		editor.putBoolean("perm", chkPerm.isChecked());

		editor.putString("camid", camUuid);
		editor.putString("cam", camName);
		editor.putString("mac", camMac);
		
		editor.putString("filalid", this.filalId);
		editor.putString("filal", this.filalName);		

		Bundle extras = getIntent().getExtras();

		String ts = extras.getString("timestamp");

		// Compares the first seven digits of the new and original 13-digit strings, which match
		// only within the same block of 1,000,000 ms. 1700000000000 and 1700000900000 share
		// "1700000", so timeset is false; 1700001000000 gives "1700001", so it is true. Strings
		// shorter than seven characters throw.
		if (!timestamp.substring(0, 7).equalsIgnoreCase(ts.substring(0, 7))) {
			editor.putBoolean("timeset", true);
		} else {
			editor.putBoolean("timeset", false);

		}

		// commit writes synchronously, so the values are stored before LoadingActivity is started.
		editor.commit();
		 if(withReload){
		Intent load = new Intent(this, LoadingActivity.class);
		load.putExtra("timestamp", timestamp);
		load.putExtra("mac", camMac);
		load.putExtra("cam", camName);
		// The branch id travels as an extra, while the branch name and camera uuid reach the next
		// screen only through preferences.
		load.putExtra("filalid", this.filalId);
		

		startActivity(load);
		// Finishing keeps this archive screen from staying beneath the loading screen.
		finish();
		 }
	}

	public void resetDate(View v) {
	
		Calendar calN = Calendar.getInstance();
		
		calN.setTimeInMillis(System.currentTimeMillis());
		DatePicker datePicker = (DatePicker) findViewById(R.id.datePicker);

		TimePicker timePicker = (TimePicker) findViewById(R.id.timePicker);

		datePicker.updateDate(calN.get(Calendar.YEAR),
				calN.get(Calendar.MONTH), calN.get(Calendar.DATE));
		timePicker.setCurrentHour(calN.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calN.get(Calendar.MINUTE));

		performChanges(v);
	}

	public void showNext(View v) {

		if (viewFlipper.getDisplayedChild() == viewFlipper
				.getDisplayedChild() - 1)
			return;

		// the next screen comes in from the right,
		// the current screen goes out to the left
		viewFlipper.setInAnimation(this, R.anim.in_from_right);
		viewFlipper.setOutAnimation(this, R.anim.out_to_left);

		ArchivNextDayListener listener = new ArchivNextDayListener(this);
		viewFlipper.getInAnimation().setAnimationListener(listener);
		viewFlipper.showNext();
		
	}

	public void showPrev(View v) {
		
		if (viewFlipper.getDisplayedChild() == 0)
			return;
		
		viewFlipper.setInAnimation(this, R.anim.in_from_left);
		viewFlipper.setOutAnimation(this, R.anim.out_to_right);
		
		ArchivPrevDayListener listener = new ArchivPrevDayListener(this);
		viewFlipper.getInAnimation().setAnimationListener(listener);
		viewFlipper.showPrevious();
		
	}
}
