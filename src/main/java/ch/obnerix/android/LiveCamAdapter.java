/*
 * Supplies the rows of the live camera list, and later of a filter list, as plain text rows whose
 * title is drawn from a copy of the titles passed in. The constructor records each title's
 * starting index, so that index serves as the row id and the ids are declared stable. In normal
 * mode a row is bold when it names the activity's current camera, and it is dimmed when that
 * camera is offline. A dimmed row gets its own click listener that shows the offline notice. After
 * enableFilterMode, the bold row is instead chosen from the activity's filter name and filter id.
 */
package ch.obnerix.android;

import android.content.Context;
import android.content.res.Resources;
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

final class LiveCamAdapter extends ArrayAdapter{

    final LiveActivity liveActivity;
	/**
	 * Maps each title to its index in the constructor list; with duplicate titles the later index
	 * overwrites the earlier one, e.g. ["A","B","A"] gives A→2 and B→1.
	 */
	final HashMap positions = new HashMap();
	/**
	 * Rows are read from this copy by position rather than through getItem, so it must keep the
	 * same order as the adapter's items.
	 */
	final ArrayList names = new ArrayList();

	/**
	 * No method here turns this off again; once set, every later getView uses the filter branch.
	 */
	boolean filterActive = false;
	
	public LiveCamAdapter(LiveActivity liveActivity,Context context, List camTitles) {
		super(context, android.R.layout.simple_list_item_1, camTitles);
		this.liveActivity = liveActivity;
		
		names.addAll(camTitles);
		   
		for (int i = 0; i < camTitles.size(); i++) {
			positions.put(camTitles.get(i), i);
		}					
	}
	
	public final void enableFilterMode(){
		this.filterActive = true;
	}
	
	@Override
	public final long getItemId(int position) {
		// The item must be one of the constructor titles, otherwise the map lookup yields null and
		// unboxing it throws.
		String item = (String) getItem(position);
		return (Integer) positions.get(item);
	}

	@Override
	public final boolean hasStableIds() {
		return true;
	}
	
	@Override
	public final View getView(int position, View convertView, ViewGroup parent){
		Resources res = liveActivity.context.getResources();

		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    TextView titleView =  (TextView) inflater.inflate(android.R.layout.simple_list_item_1, null);

	    try {
		    if(!filterActive){
			    if(((String) names.get(position)).equalsIgnoreCase(liveActivity.camName))
				   titleView.setTypeface(null, Typeface.BOLD);
			   else
				   titleView.setTypeface(null, Typeface.NORMAL);
			    
			    // The camera record is looked up by title; a row whose title has no record would
			    // fail on the getBoolean call.
			    JSONObject currCam = (JSONObject) liveActivity.camsByName.get(names.get(position));
			   
			    if(!currCam.getBoolean("isOnline")){		
				    titleView.setAlpha(0.3f);
				    // The row's own listener shows the offline notice when the row is tapped.
				    titleView.setOnClickListener(new OfflineCamClickListener(this,res));
			    }

		    }else{	
			    // Row 0 is bold when no filter name is set or the name equals the localized "all"
			    // string.
			    if(((liveActivity.filalName.equalsIgnoreCase("") || liveActivity.filalName.equalsIgnoreCase(liveActivity.getResources().getString(R.string.all)))) && position == 0){
		    		titleView.setTypeface(null, Typeface.BOLD);
			    }else if(
			    		(position > 0) &&
			    		(((String) names.get(position)).equalsIgnoreCase(liveActivity.filalName)) && 
			    		(((JSONObject) liveActivity.filalsByIndex.get(position-1)).getString("id").equalsIgnoreCase(liveActivity.filalId))
			    		){		    	
				   // Row p is matched against filalsByIndex entry p-1 because row 0 has no entry
				   // there; both the name and the id must match.
				   titleView.setTypeface(null, Typeface.BOLD);
			    }else{
				   titleView.setTypeface(null, Typeface.NORMAL);
			    }	
		    }
	    
		    // A JSONException thrown above skips this line, so such a row is returned without its
		    // title.
		    titleView.setText((CharSequence) names.get(position));		    
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
	    return titleView;
	}
}
