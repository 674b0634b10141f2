package ch.obnerix.android;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Camera name list. Each item id is the name's index in the constructor list, so duplicate names
 * share the id of their last occurrence.
 */
final class ArchiveCameraAdapter extends ArrayAdapter {

    final HashMap positions;

    final ArrayList cameraNames;

    boolean filterMode;

    final ArchivActivity activity;

    public ArchiveCameraAdapter(ArchivActivity archivactivity, Context context, List list) {
        super(context, android.R.layout.simple_list_item_1, list);
        activity = archivactivity;
        positions = new HashMap();
        cameraNames = new ArrayList();
        filterMode = false;
        cameraNames.addAll(list);
        for (int i = 0; i < list.size(); i++) {
            String name = (String) list.get(i);
            positions.put(name, Integer.valueOf(i));
        }

    }

    public final void enableFilterMode() {
        filterMode = true;
    }

    public final boolean hasStableIds() {
        return true;
    }

    /**
     * A name that is not in positions makes the unboxing throw NullPointerException.
     */
    public final long getItemId(int i) {
        String s = (String) getItem(i);
        return ((Integer) positions.get(s)).intValue();
    }

    /**
     * Inflates a new row on every call; the recycled view is not reused.
     */
    public final View getView(int i, View view, ViewGroup viewgroup) {
        LayoutInflater layoutinflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView textview = (TextView) layoutinflater.inflate(android.R.layout.simple_list_item_1, null);
        try {
            // In normal mode the current camera is shown bold. Cameras whose canArchive is false
            // are dimmed, and tapping one shows the no-permission dialog.
            if (!filterMode) {
                if (((String) cameraNames.get(i)).equalsIgnoreCase(activity.camName)) {
                    textview.setTypeface(null, Typeface.BOLD);
                } else {
                    textview.setTypeface(null, Typeface.NORMAL);
                }
                if (!((JSONObject) activity.camObjects.get(cameraNames.get(i))).getBoolean("canArchive")) {
                    textview.setAlpha(0.3F);
                    textview.setOnClickListener(new NoPermissionClickListener(this));
                }
            } else {
                // Row 0 is the all entry and is bold when filalName is empty or equals that
                // string. Row i > 0 is bold when its name matches and filalObjects at i - 1 has
                // the current filalId, so filalObjects sits one behind the rows.
                if ((activity.filalName.equalsIgnoreCase("") || activity.filalName.equalsIgnoreCase(activity.getResources().getString(R.string.all))) && i == 0 || i > 0 && ((String) cameraNames.get(i)).equalsIgnoreCase(activity.filalName) && ((JSONObject) activity.filalObjects.get(i - 1)).getString("id").equalsIgnoreCase(activity.filalId)) {
                    textview.setTypeface(null, Typeface.BOLD);
                } else {
                    textview.setTypeface(null, Typeface.NORMAL);
                }
            }
            textview.setText((CharSequence) cameraNames.get(i));
        } catch (JSONException jsonexception) {
            jsonexception.printStackTrace();
        }
        return textview;
    }


}
