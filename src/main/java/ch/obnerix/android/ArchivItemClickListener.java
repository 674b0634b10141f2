package ch.obnerix.android;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

final class ArchivItemClickListener implements AdapterView.OnItemClickListener {
	final ArchivActivity archiv;

	ArchivItemClickListener(ArchivActivity archiv) {
		this.archiv = archiv;
	}
	
	@Override
	public final void onItemClick(AdapterView parent, View view, int position, long id) {
		String itemValue = (String) parent.getItemAtPosition(position);
		
		
		//hide all lists
		archiv.hideAllRelativeViews(null);
		// and then show the name of the selected cam
		TextView myText = (TextView) archiv.findViewById(R.id.textViewCam);
		myText.setText(itemValue);

		try {
			
			archiv.camName = itemValue;
			archiv.camMac = ((JSONObject) archiv.camObjects.get(itemValue)).getString("mac");
			archiv.camUuid = ((JSONObject) archiv.camObjects.get(itemValue)).getString("uuid");
			
			// all variable needed are now set, so show the archiv data for this cam
			archiv.performChanges(null, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
