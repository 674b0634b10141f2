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

    public final void onItemClick(AdapterView adapterview, View view, int i, long l) {
        String s = (String) adapterview.getItemAtPosition(i);
        activity.hideAllRelativeViews(null);
        try {
            Log.i("URL", (new StringBuilder("position: ")).append(i).append(" with Map: ").append(activity.filalsByIndex.toString()).toString());
            activity.filalName = s;
            // The all entry sits at row 0 and maps to id -1. Every other row i maps to
            // filalsByIndex at i - 1, so that list must match the row order without the all entry.
            if (s.equalsIgnoreCase(resources.getString(R.string.all))) {
                activity.filalId = "-1";
            } else {
                activity.filalId = ((JSONObject) activity.filalsByIndex.get(i - 1)).getString("id");
            }
            // Reloads the camera list for the chosen filter. On a JSON error filalName has already
            // changed but no reload happens.
            activity.loadCamList(activity.filalId);
        } catch (JSONException jsonexception) {
            jsonexception.printStackTrace();
        }
    }
}
