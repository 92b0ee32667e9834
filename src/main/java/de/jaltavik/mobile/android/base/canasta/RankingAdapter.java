/*
 * Builds the rows of a ranking list of Standing entries, each showing place, player name, average
 * and the player's first image. Tapping a row stores that player's Profile in ChatManager.myUser
 * and starts ReadCardActivity for the name. Each call inflates a new view; convertView is never
 * reused.
 */
package de.jaltavik.mobile.android.base.canasta;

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
import de.jaltavik.mobile.android.base.canasta.model.Standing;
import de.jaltavik.mobile.android.base.util.BorderedImageView;

import java.util.List;

public class RankingAdapter extends ArrayAdapter<Standing>
{
	private static final String	TAG		= RankingAdapter.class.getName();
	
	private int layoutId;

	public RankingAdapter(Context context, int layoutId, List<Standing> myList)
	{
		super(context, layoutId, myList);
		this.layoutId = layoutId;
	}
	
	@Override
	public boolean areAllItemsEnabled()
	{
		// false makes the ListView ask isEnabled for each row.
		return false;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view;
		// A position past the item count gets a bare inflated row with no data and no click
		// listener.
		if (position >= getCount())
		{
			view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
		}
		else
		{
			final Standing standing = getItem(position);
			view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
			view.setBackgroundDrawable(ChatManager.getInstance().getSkatCellDrawable());
			view.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					Intent i = new Intent(parent.getContext(), ReadCardActivity.class);
					i.putExtra("username", standing.playerName);
					// The lookup runs at tap time; an unknown name gets a new Profile with state 0
					// so ReadCardActivity still has a user to show.
					Profile user = ChatManager.getInstance().findUserByName(standing.playerName);
					if(user == null)
					{
						user = new Profile(standing.playerName);
						user.setState(0);
					}
					ChatManager.getInstance().myUser = user;
					if(!ChatManager.getInstance().isHidden())
					{
						// When isHidden is false this extra is added; ReadCardActivity reads it
						// under the key "disable_write_button".
						i.putExtra("disable_write_button", "disable_write_button");
					}
					parent.getContext().startActivity(i);
				}
			});

			TextView tvEntryName = (TextView) view.findViewById(R.id.canasta_rankingentry_name);
			// The place is the list position plus one, e.g. position 0 shows "1. " before the
			// name.
			tvEntryName.setText((position + 1) + ". " + standing.playerName);
			TextView tvEntryPoints = (TextView) view.findViewById(R.id.canasta_rankingentry_points);
			tvEntryPoints.setText("\u00f8 " + standing.average);
			Profile user = ChatManager.getInstance().findUserByName(standing.playerName);
			// Unlike the click handler, an unknown name here goes through createUser rather than a
			// plain Profile.
			if(user == null) user = ChatManager.getInstance().createUser(standing.playerName);
			user.showFirstImage((BorderedImageView) view.findViewById(R.id.canasta_rankingentry_image), this);
		}
		return view;
	}
}
