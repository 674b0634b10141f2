/*
 * Opens a timelapse video for ArchivActivity's current camera. The clicked row picks the URL from
 * that camera's entry in camObjects, and a non-empty URL starts VideoActivity through the shared
 * static launchIntent.
 */
package ch.obnerix.android;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import org.json.JSONException;
import org.json.JSONObject;

final class ArchivTimelapseClickListener implements AdapterView.OnItemClickListener {
   final ArchivActivity activity;

   ArchivTimelapseClickListener(ArchivActivity archivActivity) {
      this.activity = archivActivity;
   }

   @Override
   public final void onItemClick(AdapterView adapterView, View view, int position, long key) {
      adapterView.getItemAtPosition(position);

      try {
         String url;
         // Row 0 selects constructionurlweek; every other row, say row 1 or 2, selects
         // constructionurloverall.
         if(position == 0) {
            url = ((JSONObject)this.activity.camObjects.get(this.activity.camName)).getString("constructionurlweek");
         } else {
            url = ((JSONObject)this.activity.camObjects.get(this.activity.camName)).getString("constructionurloverall");
         }

         // An empty URL starts nothing, but the views are still hidden below.
         if(!url.equalsIgnoreCase("")) {
            ArchivActivity.launchIntent = new Intent(this.activity, VideoActivity.class);
            ArchivActivity.launchIntent.putExtra("url", url);
            ArchivActivity.launchIntent.putExtra("timestamp", this.activity.timestamp);
            ArchivActivity.launchIntent.putExtra("mac", this.activity.camMac);
            ArchivActivity.launchIntent.putExtra("cam", this.activity.camName);
            ArchivActivity.launchIntent.putExtra("isVideo", true);
            this.activity.startActivity(ArchivActivity.launchIntent);
         }
      } catch (JSONException e) {
         e.printStackTrace();
      }

      // Runs after the try block, so the relative views are hidden even when a JSONException was
      // caught.
      this.activity.hideAllRelativeViews(null);
   }
}
