/*
 * Shows past games as list rows. Each row holds the game's date, a marker showing whether the game
 * was won, and the three players' names and points from a SkatStatisticEntry. A view passed in by
 * the list is reused, so every field is set again on each call.
 */
package de.jaltavik.mobile.android.base.skat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.skat.bidding.SkatStatisticEntry;

import java.util.List;

public class SkatStatisticAdapter
  extends ArrayAdapter<SkatStatisticEntry>
{
  private static final String logTag = SkatStatisticAdapter.class.getName();
  private int rowLayoutRes;
  
  public SkatStatisticAdapter(Context paramContext, int paramInt, List<SkatStatisticEntry> paramList)
  {
    super(paramContext, paramInt, paramList);
    this.rowLayoutRes = paramInt;
    
  }
  
  /**
   * Returns false, so the list asks isEnabled for each position instead of treating every row as
   * enabled.
   */
  public boolean areAllItemsEnabled()
  {
    return false;
  }
  
  public View getView(int position, View view, ViewGroup parent)
  {
    SkatStatisticEntry e;
    // Past the end, a fresh row is inflated with nothing bound.
    if (position >= SkatStatisticAdapter.this.getCount())
    {
      view = LayoutInflater.from(parent.getContext()).inflate(this.rowLayoutRes, parent, false);
    }
    else
    {
      e = SkatStatisticAdapter.this.getItem(position);
      
      if (view == null) {
        view =
          LayoutInflater.from(parent.getContext()).inflate(this.rowLayoutRes, parent, false);
      }
      
      // The ranking image is INVISIBLE (4) for a lost game and VISIBLE (0) for a won one, so it
      // keeps its space either way. Points are appended to an empty string because setText with an
      // int would be read as a resource id.
      view.setBackgroundDrawable(ChatManager.getInstance().getSkatCellDrawable());
      
      ((TextView)view.findViewById(R.id.skat_statisticentry_header)).setText(e.date.toLocaleString());
      
      ((ImageView)view.findViewById(R.id.skat_statisticentry_rankingImage)).setVisibility(!e.won ? 4 : 0);
      ((TextView)view.findViewById(R.id.skat_statisticentry0_name)).setText("" + e.firstPlayer);
      ((TextView)view.findViewById(R.id.skat_statisticentry0_points)).setText("" + e.firstPoints);
      ((TextView)view.findViewById(R.id.skat_statisticentry1_name)).setText("" + e.secondPlayer);
      ((TextView)view.findViewById(R.id.skat_statisticentry1_points)).setText("" + e.secondPoints);
      ((TextView)view.findViewById(R.id.skat_statisticentry2_name)).setText(e.thirdPlayer);
      ((TextView)view.findViewById(R.id.skat_statisticentry2_points)).setText("" + e.thirdPoints);
    }
    return view;
  }
}
