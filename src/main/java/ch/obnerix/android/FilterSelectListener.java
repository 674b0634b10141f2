package ch.obnerix.android;

import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import org.json.JSONException;
import org.json.JSONObject;

final class FilterSelectListener implements AdapterView.OnItemClickListener {
    final LiveActivity activity;
    private final Resources resources;

    FilterSelectListener(LiveActivity liveactivity, Resources res) {
        super();
        activity = liveactivity;
        resources = res;
    }

    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        String filter = (String) adapterView.getItemAtPosition(position);
        activity.hideAllRelativeViews(null);
        try {
            Log.i("URL", (new StringBuilder("position: ")).append(position).append(" with Map: ").append(activity.filalsByIndex.toString()).toString());
            activity.filalName = filter;
            // The all entry sits at row 0 and maps to id -1. Every other row maps to filalsByIndex
            // at position - 1, so that list must match the row order without the all entry.
            if (filter.equalsIgnoreCase(resources.getString(R.string.all))) {
                activity.filalId = "-1";
            } else {
                activity.filalId = ((JSONObject) activity.filalsByIndex.get(position - 1)).getString("id");
            }
            // Reloads the camera list for the chosen filter. On a JSON error filalName has already
            // changed but no reload happens.
            activity.loadCamList(activity.filalId);
        } catch (JSONException jsonexception) {
            jsonexception.printStackTrace();
        }
    }
}
