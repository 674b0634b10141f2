package ch.obnerix.android;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

final class CameraSelectListener implements AdapterView.OnItemClickListener {
    final LiveActivity activity;

    CameraSelectListener(LiveActivity liveactivity) {
        super();
        activity = liveactivity;
    }

    /**
     * Switches the live view to the tapped camera. camName is set before the lookups, so if mac or
     * uuid is missing, the new name is kept, camMac or camUuid may keep the old camera's value,
     * and performChanges is skipped.
     */
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        String name = (String) adapterView.getItemAtPosition(position);
        activity.hideAllRelativeViews(null);
        ((TextView) activity.findViewById(R.id.textViewCam)).setText(name);
        try {
            activity.camName = name;
            activity.camMac = ((JSONObject) activity.camsByName.get(name)).getString("mac");
            activity.camUuid = ((JSONObject) activity.camsByName.get(name)).getString("uuid");
            activity.performChanges(null, true);
        } catch (JSONException jsonexception) {
            jsonexception.printStackTrace();
        }
    }
}
