/*
 * Renders each GameTable as one statistics row: its title, a ranking image shown only when the
 * table is finished, and up to four name and score pairs. A recycled convertView is reused when
 * given, and every field is rewritten so no values from an earlier row remain. Slots 0 and 1 are
 * read directly from playerNames, while slots 2 and 3 fall back to blanks when the list is
 * shorter.
 */
package de.jaltavik.mobile.android.base.canasta;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.canasta.model.GameTable;

import java.util.List;

public class StatisticAdapter extends ArrayAdapter<GameTable>
{
	private static final String	TAG		= StatisticAdapter.class.getName();
	
	private int layoutId;

	public StatisticAdapter(Context context, int layoutId, List<GameTable> myList)
	{
		super(context, layoutId, myList);
		this.layoutId = layoutId;
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		return false;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A position past the item count always gets a fresh, empty row, even if convertView was
		// passed in.
		if (position >= getCount())
		{
			convertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
		}
		else
		{
			GameTable gameTable = getItem(position);
			// Only a missing view is inflated; recycled views keep their layout and get new
			// content below.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
			}
			convertView.setBackgroundDrawable(ChatManager.getInstance().getSkatCellDrawable2());

			((TextView) convertView.findViewById(R.id.canasta_statisticentry_header)).setText(gameTable.title);
			
			((ImageView) convertView.findViewById(R.id.canasta_statisticentry_rankingImage)).setVisibility(gameTable.finished ? View.VISIBLE : View.INVISIBLE);

			((TextView) convertView.findViewById(R.id.canasta_statisticentry0_name)).setText(""+gameTable.playerNames.elementAt(0));
			((TextView) convertView.findViewById(R.id.canasta_statisticentry0_points)).setText("" + gameTable.scores.elementAt(0));
			((TextView) convertView.findViewById(R.id.canasta_statisticentry1_name)).setText(""+gameTable.playerNames.elementAt(1));
			((TextView) convertView.findViewById(R.id.canasta_statisticentry1_points)).setText(""+(gameTable.playerNames.elementAt(1).length()>0 ? gameTable.scores.elementAt(1) : ""));
			
			// Example: with three names, slot 2 is filled and slot 3 shows an empty name and
			// score; a score is read only when its name is not empty, so scores may be shorter
			// than playerNames for blank slots.
			String teamName2 = (gameTable.playerNames.size()>2 ? gameTable.playerNames.elementAt(2) : "");
			((TextView) convertView.findViewById(R.id.canasta_statisticentry2_name)).setText(teamName2);
			((TextView) convertView.findViewById(R.id.canasta_statisticentry2_points)).setText(""+(teamName2.length()>0 ? gameTable.scores.elementAt(2) : ""));
			
			String teamName3 = (gameTable.playerNames.size()>3 ? gameTable.playerNames.elementAt(3) : "");
			((TextView) convertView.findViewById(R.id.canasta_statisticentry3_name)).setText(teamName3);
			((TextView) convertView.findViewById(R.id.canasta_statisticentry3_points)).setText(""+(teamName3.length()>0 ? gameTable.scores.elementAt(3) : ""));
		}
		// Either the fresh empty row or the filled row is returned.
		return convertView;
	}
}
