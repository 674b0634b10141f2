package ch.obnerix.android;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Plain name list. Ids are each name's index in the constructor list, and the later index wins for
 * duplicate names. A name missing from that list makes getItemId throw NullPointerException.
 */
final class ArchiveNameAdapter extends ArrayAdapter {

    final HashMap positions;

    final ArrayList names;

    final ArchivActivity activity;

    public ArchiveNameAdapter(ArchivActivity archivactivity, Context context, List list) {
        super(context, android.R.layout.simple_list_item_1, list);
        activity = archivactivity;
        positions = new HashMap();
        names = new ArrayList();
        names.addAll(list);
        for (int i = 0; i < list.size(); i++) {
            String name = (String) list.get(i);
            positions.put(name, Integer.valueOf(i));
        }

    }

    public final boolean hasStableIds() {
        return true;
    }

    public final long getItemId(int position) {
        String name = (String) getItem(position);
        return ((Integer) positions.get(name)).intValue();
    }

    /**
     * A new row is inflated on every call, and the recycled view is never reused.
     */
    public final View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        TextView textView = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, null);
        textView.setText((CharSequence) names.get(position));
        return textView;
    }


}
