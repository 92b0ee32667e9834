/*
 * Builds the rows of a ranking list, each showing the 1-based place and name, the entry's factor
 * and the user's first profile image. Tapping a row opens ReadCardActivity for that name. A fresh
 * row is inflated on every call, and a position at or past getCount yields an empty inflated row.
 */
package de.jaltavik.mobile.android.base.phoenix.knobel;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.ReadCardActivity;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.Profile;
import de.jaltavik.mobile.android.base.util.BorderedImageView;

import java.util.List;

public class KnobelRankingAdapter extends ArrayAdapter<KnobelTable> {
	private static final String TAG = KnobelRankingAdapter.class
			.getName();

	private int layoutResource;
	public KnobelRankingAdapter(Context context_p, int layoutResource_p, List<KnobelTable> feedMessages_p) {
		super(context_p, layoutResource_p, feedMessages_p);
		this.layoutResource = layoutResource_p;
	}

	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}


	@Override
	public View getView(final int position_p, View convertView_p, ViewGroup parent_p) {
		View row_l;
		
		if (position_p >= getCount()) {
			row_l = LayoutInflater.from(parent_p.getContext()).inflate(layoutResource, parent_p, false);		
		}
		else {
			final KnobelTable rankingEntry_l = getItem(position_p);
	
			row_l = LayoutInflater.from(parent_p.getContext()).inflate(layoutResource, parent_p, false);
			
			row_l.setBackgroundDrawable(ChatManager.getInstance().getKnobelCellDrawable());
			
			row_l.setOnClickListener(new View.OnClickListener() {
				
				
				@Override
				public void onClick(View v_p) {
					Intent intent = new Intent(parent_p.getContext(),
							ReadCardActivity.class);
					
					intent.putExtra("username", rankingEntry_l.name);
					
					
					
					// Before the card opens, myUser is set to the known profile, or, for a name
					// that is not found, to a new Profile with state 0.
					Profile user_l = ChatManager.getInstance().findUserByName(rankingEntry_l.name);
					if (user_l == null) {
						user_l = new Profile(rankingEntry_l.name);
						user_l.setState(0);
					}
					ChatManager.getInstance().myUser = user_l;
					
					// The disable_write_button extra is added only when the local user is not
					// hidden.
					if (!ChatManager.getInstance().isHidden()) {
						intent.putExtra("disable_write_button", "disable_write_button");
					}

					parent_p.getContext().startActivity(intent);
				}
			});
			
			((TextView)row_l.findViewById(R.id.knobel_rankingentry_name)).setText( 
					(position_p+1) + ". " + rankingEntry_l.name);
			((TextView)row_l.findViewById(R.id.knobel_rankingentry_points)).setText( 
					"\u00f8 " + rankingEntry_l.factor);
			
			// The image also needs a profile, but here an unknown name goes through createUser
			// instead of a bare Profile, and this adapter is handed to showFirstImage.
			Profile user_l = ChatManager.getInstance().findUserByName(rankingEntry_l.name);
			if (user_l == null) {
				user_l = ChatManager.getInstance().createUser(rankingEntry_l.name);
			}
			user_l.showFirstImage((BorderedImageView)row_l.findViewById(R.id.knobel_rankingentry_image),this);
		}
		
		return (row_l);
	}

}
