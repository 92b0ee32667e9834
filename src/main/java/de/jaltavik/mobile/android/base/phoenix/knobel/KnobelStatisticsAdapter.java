/*
 * Builds one row per statistics entry and reuses convertView when the list offers one. A row shows
 * a header made from the start and end times, a marker image when the entry is full, and four name
 * and point pairs taken from players and seats. A position at or past getCount gets an empty
 * inflated row.
 */
package de.jaltavik.mobile.android.base.phoenix.knobel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.ChatManager;

import java.util.List;

public class KnobelStatisticsAdapter extends ArrayAdapter<KnobelTable> {
	private static final String TAG = KnobelStatisticsAdapter.class
			.getName();

	private int layoutResource;
	public KnobelStatisticsAdapter(Context context_p, int layoutResource_p, List<KnobelTable> feedMessages_p) {
		super(context_p, layoutResource_p, feedMessages_p);
		this.layoutResource = layoutResource_p;
	}

	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public View getView(int position_p, View convertView_p, ViewGroup parent_p) {
		View row_l;
		
		if (position_p >= getCount()) {
			row_l = LayoutInflater.from(parent_p.getContext()).inflate(layoutResource, parent_p, false);
		}
		else {
			// players and seats must each hold at least four elements, because indices 0 to 3 are
			// read. Slot 0 always shows its points, while slots 1 to 3 show them only when that
			// name is non-empty.
			KnobelTable statisticEntry_l = getItem(position_p);
	
			// A recycled row is safe to reuse because every view in it is set below, so no value
			// from a previous entry stays.
			row_l = convertView_p;
			if (row_l == null) {
				row_l = LayoutInflater.from(parent_p.getContext()).inflate(layoutResource, parent_p, false);
			}
			// The header keeps startTime up to its first space and appends " - " and endTime, so a
			// startTime of "A B" gives "A - " plus endTime. startTime must contain a space, or
			// substring(0, -1) throws. The marker uses INVISIBLE, so it keeps its space in the row
			// when hidden.
			row_l.setBackgroundDrawable(ChatManager.getInstance().getKnobelCellDrawable());
			((TextView)row_l.findViewById(R.id.knobel_statisticentry_header)).setText( 
					statisticEntry_l.startTime.substring(0, statisticEntry_l.startTime.indexOf(" ")) + " - " + statisticEntry_l.endTime
							);
			//full ranking
			((ImageView)row_l.findViewById(R.id.knobel_statisticentry_rankingImage)).setVisibility(
					statisticEntry_l.full ? View.VISIBLE : View.INVISIBLE);
					
			((TextView)row_l.findViewById(R.id.knobel_statisticentry0_name)).setText( 
					""+ (String)statisticEntry_l.players.elementAt(0)  );
			((TextView)row_l.findViewById(R.id.knobel_statisticentry0_points)).setText( 
					""+ (Integer)statisticEntry_l.seats.elementAt(0));
			((TextView)row_l.findViewById(R.id.knobel_statisticentry1_name)).setText( 
					""+ (String)statisticEntry_l.players.elementAt(1) );
			((TextView)row_l.findViewById(R.id.knobel_statisticentry1_points)).setText( 
					""+  (((String)statisticEntry_l.players.elementAt(1)).length() > 0? (Integer)statisticEntry_l.seats.elementAt(1) : "") );
			((TextView)row_l.findViewById(R.id.knobel_statisticentry2_name)).setText( 
					(String)statisticEntry_l.players.elementAt(2)  );
			((TextView)row_l.findViewById(R.id.knobel_statisticentry2_points)).setText( 
					""+  (((String)statisticEntry_l.players.elementAt(2)).length() > 0? (Integer)statisticEntry_l.seats.elementAt(2) : "") );
			((TextView)row_l.findViewById(R.id.knobel_statisticentry3_name)).setText( 
					(String)statisticEntry_l.players.elementAt(3)  );
			((TextView)row_l.findViewById(R.id.knobel_statisticentry3_points)).setText( 
					""+  (((String)statisticEntry_l.players.elementAt(3)).length() > 0? (Integer)statisticEntry_l.seats.elementAt(3) : "") );			
		}
		
		return (row_l);
	}

}
