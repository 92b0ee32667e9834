/*
 * Fills ranking list rows from Record entries: flags picks a game icon, text and tag fill the name
 * and comment fields, and sortOrder is shown as one of three words. getView inflates a row only
 * when none is recycled, then overwrites every field it uses.
 */
package de.jaltavik.mobile.android.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.application.Record;

import java.util.List;

public class RankingListAdapter extends ArrayAdapter<Record> {
	private int layoutResource;
	private static final String logTag = RankingListAdapter.class.getName();

	public RankingListAdapter(Context context, int layoutResource,
			List<Record> t1) {
		super(context, layoutResource, t1);
		this.layoutResource = layoutResource;

	}

	public View getView(int position, View rowView, ViewGroup parent) {
		// Default icon, kept for any flags value the switch does not list, such as 1 or 12.
		int icon = R.drawable.icon_playskat;

		if (rowView == null) {
			LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			rowView = inflater.inflate(layoutResource, parent, false);
		}
		Record r1 = getItem(position);
		// Each listed flags value maps to one drawable; for example, flags 9 selects maumauicon,
		// while an unlisted value keeps the default.
		switch (r1.flags) {
		case 2:
			icon = R.drawable.dokoicon;
			break;
		case 3:
			icon = R.drawable.bg_icon_playbackgammon;
			break;
		case 5:
			icon = R.drawable.billardicon;
			break;
		case 4:
			icon = R.drawable.icon_playcanasta;
			break;
		case 6:
			icon = R.drawable.viergewinnticon;
			break;
		case 7:
			icon = R.drawable.schachicon;
			break;
		case 9:
			icon = R.drawable.maumauicon;
			break;
		case 8:
			icon = R.drawable.icon_playknobel;
			break;
		case 10:
			icon = R.drawable.schwimmenicon;
			break;
		case 11:
			icon = R.drawable.holdemicon;
			break;
		}
		((ImageView) rowView.findViewById(R.id.rankinglist_entry_game))
				.setBackgroundResource(icon);
		((TextView) rowView.findViewById(R.id.rankinglist_entry_name))
				.setText(r1.text);
		((TextView) rowView.findViewById(R.id.rankinglist_entry_coment))
				.setText(r1.tag);

		String sortOrderString = new String();
		// -1 shows incorrect and 0 shows neutral; every other value, including other negatives
		// such as -2, shows correct.
		if (r1.sortOrder == -1)
			sortOrderString = parent.getContext().getString(R.string.incorrect);
		else if (r1.sortOrder == 0)
			sortOrderString = parent.getContext().getString(R.string.neutral);
		else
			sortOrderString = parent.getContext().getString(R.string.correct);
		((TextView) rowView.findViewById(R.id.rankinglist_entry_ranking))
				.setText(sortOrderString);

		return rowView;
	}

}
