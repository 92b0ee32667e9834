/*
 * Lists statistic records, one row per game, with a header, a ranking image shown by a flag, and
 * four name and score slots.
 */
package de.jaltavik.mobile.android.base.phoenix.maumau;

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

public class StatisticAdapter extends ArrayAdapter<DateFormatter>
{
  private static final String logTag = StatisticAdapter.class.getName();
  private int layoutId;

  public StatisticAdapter(Context context, int layoutId, List<DateFormatter> entries)
  {
    super(context, layoutId, entries);
    this.layoutId = layoutId;
  }

  @Override
  public boolean areAllItemsEnabled()
  {
    return false;
  }

  @Override
  public View getView(int position, View view, ViewGroup parent)
  {
    // Positions past the data get an empty inflated row. Otherwise convertView is reused when
    // present, and every field is set again, so nothing from the earlier row remains.
    if (position >= getCount())
    {
      view = LayoutInflater.from(parent.getContext()).inflate(this.layoutId, parent, false);
    }
    else
    {
      DateFormatter entry = getItem(position);
      if (view == null) {
        view = LayoutInflater.from(parent.getContext()).inflate(this.layoutId, parent, false);
      }
      view.setBackgroundDrawable(ChatManager.getInstance().getMaumauCellDrawable());

      TextView headerView = (TextView)view.findViewById(R.id.maumau_statisticentry_header);
      headerView.setText(entry.host);
      ImageView item = (ImageView)view.findViewById(R.id.maumau_statisticentry_rankingImage);
      // 0 is View.VISIBLE and 4 is View.INVISIBLE, which keeps the image's space in the row.
      item.setVisibility(entry.open ? 0 : 4);
      TextView name0View = (TextView)view.findViewById(R.id.maumau_statisticentry0_name);
      // Reads positions 0 to 3 of both lists, so each entry needs four names and four scores.
      name0View.setText("" + (String)entry.playerNames.elementAt(0));
      TextView points0View = (TextView)view.findViewById(R.id.maumau_statisticentry0_points);
      // The first score is always shown.
      points0View.setText("" + String.valueOf(entry.playerScores.elementAt(0)));
      TextView name1View = (TextView)view.findViewById(R.id.maumau_statisticentry1_name);
      name1View.setText("" + (String)entry.playerNames.elementAt(1));
      TextView points1View = (TextView)view.findViewById(R.id.maumau_statisticentry1_points);
      // Scores 1 to 3 stay blank when their name is empty; names a, b, empty, empty show scores
      // only in the first two slots.
      points1View.setText("" + (entry.playerNames.elementAt(1).length() > 0 ? entry.playerScores.elementAt(1) : ""));
      TextView name2View = (TextView)view.findViewById(R.id.maumau_statisticentry2_name);
      name2View.setText((String)entry.playerNames.elementAt(2));
      TextView points2View = (TextView)view.findViewById(R.id.maumau_statisticentry2_points);
      points2View.setText("" + (entry.playerNames.elementAt(2).length() > 0 ? entry.playerScores.elementAt(2) : ""));
      TextView name3View = (TextView)view.findViewById(R.id.maumau_statisticentry3_name);
      name3View.setText((String)entry.playerNames.elementAt(3));
      TextView points3View = (TextView)view.findViewById(R.id.maumau_statisticentry3_points);
      points3View.setText("" + (entry.playerNames.elementAt(3).length() > 0 ? entry.playerScores.elementAt(3) : ""));
    }
    return view;
  }
}
