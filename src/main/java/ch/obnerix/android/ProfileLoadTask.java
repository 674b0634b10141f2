/*
 * Loads a signed-in user's camera, filal and archive data for LoadingActivity on a background
 * thread, then hands control to the next screen. After a two-second pause it reads the saved
 * username and password from MyPreferences, fetches the camera and filal lists, falls back to all
 * filals when the chosen one has no cameras, and fetches one camera's archive. Results are
 * committed to preferences before ArchivActivity starts with mac, cam, filalid and timestamp
 * extras. The activity's filalId, filalName, mac and camName fields are read and may be
 * overwritten along the way. Without a username it opens SettingsActivity instead.
 */
package ch.obnerix.android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;

import org.json.JSONArray;
import org.json.JSONException;

import ch.obnerix.net.HttpFetcher;

final class ProfileLoadTask extends AsyncTask {
   final LoadingActivity activity;

   ProfileLoadTask(LoadingActivity loadingActivity) {
      this.activity = loadingActivity;
   }

   /**
    * Always returns null; the outcome is the activity it starts and finishes, or nothing when the
    * camera fetch fails.
    */
   private String loadData() {
      try {
         // The pause comes first; an interrupt during it skips every fetch and goes straight to
         // the InterruptedException branch below.
         Thread.sleep(2000L);
         System.out.println("Going to Profile Data");
         HttpFetcher httpFetcher = new HttpFetcher();
         httpFetcher.setContext(this.activity.context);
         httpFetcher.setActivity(this.activity.activity);
         httpFetcher.setFromArchive();
         Resources resources = this.activity.getResources();
         SharedPreferences sharedPreferences = this.activity.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
         String user = sharedPreferences.getString("username", "");
         String pwHash = LoadingActivity.hashCredentials(user, sharedPreferences.getString("password", ""));
         // getString defaults to "" here, so an absent username lands in the else branch that
         // opens SettingsActivity.
         if(user != null && !user.equalsIgnoreCase("")) {
            String camListUrl = "";
            // An empty filalId means no filal is chosen and asks for branchID=-1; otherwise the id
            // is appended as is, so "7" gives "&branchID=7".
            if(this.activity.filalId.equalsIgnoreCase("")) {
               camListUrl = resources.getString(R.string.base_url) + resources.getString(R.string.camlist_url) + "&login=" + Uri.encode(user) + "&pw=" + pwHash + "&branchID=-1";
            } else {
               camListUrl = resources.getString(R.string.base_url) + resources.getString(R.string.camlist_url) + "&login=" + Uri.encode(user) + "&pw=" + pwHash + "&branchID=" + this.activity.filalId;
            }

            // The filal list takes no branch parameter, so it is the same whichever filal is
            // chosen.
            String filalListUrl = resources.getString(R.string.base_url) + resources.getString(R.string.filallist_url) + "&login=" + Uri.encode(user) + "&pw=" + pwHash;

            //
            // Load the camera list data
            //
            String camListData = httpFetcher.fetch(camListUrl);
            // A failed fetch has shown its error dialog; nothing else is loaded or started.
            if (camListData == null) return null;

            //
            // Load the filal list data
            //
            String filalListData = httpFetcher.fetch(filalListUrl);

            // The selected filal returned no cameras: fall back to all filals
            if (!camListData.contains("uuid") && !this.activity.filalId.equalsIgnoreCase("")) {
               // The retry may return null, which the check below catches; clearing filalId and
               // filalName makes the saved preferences and the intent carry no filal.
               String camListUrlOrig = resources.getString(R.string.base_url) + resources.getString(R.string.camlist_url) + "&login=" + Uri.encode(user) + "&pw=" + pwHash + "&branchID=-1";
               camListData = httpFetcher.fetch(camListUrlOrig);
               this.activity.filalId = "";
               this.activity.filalName = "";
               // Reload the filal list
               filalListData = httpFetcher.fetch(filalListUrl);
            }

            if(camListData != null) {
               SharedPreferences.Editor editor = sharedPreferences.edit();
               String archivUrl = "";
               // With a mac known, the archive URL asks for that mac and adds &day= only when a
               // timestamp was given.
               if(!this.activity.timestamp.equalsIgnoreCase("") && !this.activity.mac.equalsIgnoreCase("")) {
                  archivUrl = resources.getString(R.string.base_url) + resources.getString(R.string.camarchiv_url) + "&login=" + Uri.encode(user) + "&pw=" + pwHash + "&mac=" + this.activity.mac + "&day=" + this.activity.timestamp;
               } else if(this.activity.timestamp.equalsIgnoreCase("") && !this.activity.mac.equalsIgnoreCase("")) {
                  archivUrl = resources.getString(R.string.base_url) + resources.getString(R.string.camarchiv_url) + "&login=" + Uri.encode(user) + "&pw=" + pwHash + "&mac=" + this.activity.mac;
               } else if(!this.activity.mac.equalsIgnoreCase("") && !this.activity.camName.equalsIgnoreCase("")) {
                  String day = String.valueOf(System.currentTimeMillis());
                  archivUrl = resources.getString(R.string.base_url) + resources.getString(R.string.camarchiv_url) + "&login=" + Uri.encode(user) + "&pw=" + pwHash + "&mac=" + this.activity.mac + "&day=" + day;
               } else {
                  // With no mac, the first camera in the list supplies mac and name, and timeset
                  // is cleared; an empty list throws JSONException and takes the fallback below.
                  this.activity.mac = (new JSONArray(camListData)).getJSONObject(0).getString("mac");
                  this.activity.camName = (new JSONArray(camListData)).getJSONObject(0).getString("name");
                  archivUrl = resources.getString(R.string.base_url) + resources.getString(R.string.camarchiv_url) + "&login=" + Uri.encode(user) + "&pw=" + pwHash + "&mac=" + this.activity.mac;
                  editor.putBoolean("timeset", false);
               }

               // The archive response is stored as fetched; when no timestamp was given it is
               // parsed below, and a null or malformed body ends in one of the catch branches.
               String jsonArchiv = httpFetcher.fetch(archivUrl);
               // All five values go out in one synchronous commit before ArchivActivity starts.
               editor.putString("jsonCamList", camListData);
               editor.putString("jsonCamArchiv", jsonArchiv);
               editor.putString("jsonFilalList", filalListData);
               editor.putString("filal", this.activity.filalName);
               editor.putString("filalid", this.activity.filalId);
               editor.commit();
               JSONArray archivArray = null;
               Intent intent = new Intent(this.activity, ArchivActivity.class);
               intent.putExtra("mac", this.activity.mac);
               intent.putExtra("cam", this.activity.camName);
               intent.putExtra("filalid", this.activity.filalId);
               if(this.activity.timestamp.equalsIgnoreCase("")) {
                  archivArray = new JSONArray(jsonArchiv);
                  // The timestamp comes from the last archive entry's first archiveObjects item;
                  // with three entries that is index 2, object 0.
                  intent.putExtra("timestamp", String.valueOf(archivArray.getJSONObject(archivArray.length() - 1).getJSONArray("archiveObjects").getJSONObject(0).getLong("timestamp")));
               } else {
                  intent.putExtra("timestamp", this.activity.timestamp);
               }

               this.activity.startActivity(intent);
               this.activity.finish();
            }
         } else {
            Intent settingsIntent = new Intent(this.activity, SettingsActivity.class);
            settingsIntent.putExtra("fromArchiv", true);
            this.activity.startActivity(settingsIntent);
            this.activity.finish();
         }
      } catch (InterruptedException e) {
         Intent intent = new Intent(this.activity, ArchivActivity.class);
         intent.putExtra("mac", this.activity.mac);
         intent.putExtra("cam", this.activity.camName);
         intent.putExtra("filalid", this.activity.filalId);
         intent.putExtra("timestamp", String.valueOf(System.currentTimeMillis()));
         this.activity.startActivity(intent);
         this.activity.finish();
         e.printStackTrace();
      } catch (JSONException e) {
         Intent intent = new Intent(this.activity, ArchivActivity.class);
         intent.putExtra("mac", this.activity.mac);
         intent.putExtra("cam", this.activity.camName);
         intent.putExtra("filalid", this.activity.filalId);
         intent.putExtra("timestamp", String.valueOf(System.currentTimeMillis()));
         this.activity.startActivity(intent);
         this.activity.finish();
         e.printStackTrace();
      } catch (Exception e) {
         Intent intent = new Intent(this.activity, ArchivActivity.class);
         intent.putExtra("mac", this.activity.mac);
         intent.putExtra("cam", this.activity.camName);
         intent.putExtra("filalid", this.activity.filalId);
         intent.putExtra("timestamp", String.valueOf(System.currentTimeMillis()));
         this.activity.startActivity(intent);
         this.activity.finish();
         e.printStackTrace();
      }

      return null;
   }

   @Override
   protected final Object doInBackground(Object... params) {
      // All the work runs here; with no onPostExecute override, nothing follows on the main
      // thread.
      return this.loadData();
   }
}
