/*
 * Reacts to a pick in ArchivActivity's filal list by hiding the activity's relative views, storing
 * the picked name and id on the activity, then reloading the camera list for that id.
 */
package ch.obnerix.android;

import android.view.View;
import android.widget.AdapterView;

import org.json.JSONException;
import org.json.JSONObject;

final class ArchivFilterItemClickListener implements AdapterView.OnItemClickListener {
   final ArchivActivity activity;

   ArchivFilterItemClickListener(ArchivActivity archivActivity) {
      this.activity = archivActivity;
   }

   @Override
   public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
      String filter = (String)adapterView.getItemAtPosition(position);
      this.activity.hideAllRelativeViews(null);
      try {
         this.activity.filalName = filter;

         // The all entry gets id "-1"; any other row reads filalObjects at position minus one, so
         // row 3 reads entry 2, which holds only while the list's first row has no filalObjects
         // entry.
         if(filter.equalsIgnoreCase(this.activity.getResources().getString(R.string.all))) {
            this.activity.filalId = "-1";
         } else {
            this.activity.filalId = ((JSONObject)this.activity.filalObjects.get(position - 1)).getString("id");
         }

         this.activity.loadCameraList(this.activity.filalId);
      } catch (JSONException e) {
        e.printStackTrace();
      }
   }
}
