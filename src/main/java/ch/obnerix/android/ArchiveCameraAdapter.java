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
    public final long getItemId(int position) {
        String name = (String) getItem(position);
        return ((Integer) positions.get(name)).intValue();
    }

    /**
     * Inflates a new row on every call; the recycled view is not reused.
     */
    public final View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView textView = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, null);
        try {
            // In normal mode the current camera is shown bold. Cameras whose canArchive is false
            // are dimmed, and tapping one shows the no-permission dialog.
            if (!filterMode) {
                if (((String) cameraNames.get(position)).equalsIgnoreCase(activity.camName)) {
                    textView.setTypeface(null, Typeface.BOLD);
                } else {
                    textView.setTypeface(null, Typeface.NORMAL);
                }
                if (!((JSONObject) activity.camObjects.get(cameraNames.get(position))).getBoolean("canArchive")) {
                    textView.setAlpha(0.3F);
                    textView.setOnClickListener(new NoPermissionClickListener(this));
                }
            } else {
                // Row 0 is the all entry and is bold when filalName is empty or equals that
                // string. A later row is bold when its name matches and filalObjects at position - 1
                // has the current filalId, so filalObjects sits one behind the rows.
                if ((activity.filalName.equalsIgnoreCase("") || activity.filalName.equalsIgnoreCase(activity.getResources().getString(R.string.all))) && position == 0 || position > 0 && ((String) cameraNames.get(position)).equalsIgnoreCase(activity.filalName) && ((JSONObject) activity.filalObjects.get(position - 1)).getString("id").equalsIgnoreCase(activity.filalId)) {
                    textView.setTypeface(null, Typeface.BOLD);
                } else {
                    textView.setTypeface(null, Typeface.NORMAL);
                }
            }
            textView.setText((CharSequence) cameraNames.get(position));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return textView;
    }


}
