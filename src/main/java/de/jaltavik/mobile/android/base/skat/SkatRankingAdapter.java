/*
 * Shows a ranking list of Average entries, one row per player with rank, average and profile
 * image, and opens the player's card when the row is tapped. getView always inflates a new row and
 * ignores any recycled one, so each row gets a click listener bound to its own entry. Both the
 * click handler and the binding look up the player by name in the shared ChatManager singleton.
 */
package de.jaltavik.mobile.android.base.skat;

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
import de.jaltavik.mobile.android.base.skat.bidding.Average;
import de.jaltavik.mobile.android.base.util.BorderedImageView;

import java.util.List;

public class SkatRankingAdapter
  extends ArrayAdapter<Average>
{
  private static final String logTag = SkatRankingAdapter.class.getName();
  private int rowLayoutRes;
  
  public SkatRankingAdapter(Context parent, int layout, List<Average> avg)
  {
    super(parent, layout, avg);
    this.rowLayoutRes = layout;
  }
  
  public boolean areAllItemsEnabled()
  {
    return false;
  }
  
  public View getView(int position, View convertView, final ViewGroup parent)
  {
    View view;
    // Past the end, an empty row is inflated and nothing is bound.
    if (position >= SkatRankingAdapter.this.getCount())
    {
      view = LayoutInflater.from(parent.getContext()).inflate(this.rowLayoutRes, parent, false);
    }
    else
    {
      final Average p = SkatRankingAdapter.this.getItem(position);
      view =
        LayoutInflater.from(parent.getContext()).inflate(this.rowLayoutRes, parent, false);
      
      view.setBackgroundDrawable(ChatManager.getInstance().getSkatCellDrawable());
      // On a tap, the player's profile becomes ChatManager.myUser; if ChatManager has none, a new
      // Profile with state 0 is used. ReadCardActivity then starts with the name as the username
      // extra. The write button flag is added unless ChatManager reports hidden.
      view.setOnClickListener(new View.OnClickListener()
      {
        public final void onClick(View view)
        {
          Intent localIntent = new Intent(parent.getContext(), ReadCardActivity.class);
          localIntent.putExtra("username", p.name);
          Profile localPrerson = ChatManager.getInstance().findUserByName(p.name);
          if (localPrerson == null)
          {
            localPrerson = new Profile(p.name);
            localPrerson.setState(0);
          }
          ChatManager.getInstance().myUser = localPrerson;
          if (!ChatManager.getInstance().isHidden()) {
            localIntent.putExtra("disable_write_button", "disable_write_button");
          }
          parent.getContext().startActivity(localIntent);
        }
      });
      ((TextView)view.findViewById(R.id.skat_rankingentry_name)).setText(position + 1 + ". " + p.name);
      ((TextView)view.findViewById(R.id.skat_rankingentry_points)).setText("\u00f8 " + p.average);
      
      // The rank is position + 1, so the first entry reads "1. name". Here a missing profile is
      // created through createUser, unlike in the click handler.
      Profile person = ChatManager.getInstance().findUserByName(p.name);
      if (person == null) {
        person = ChatManager.getInstance().createUser(p.name);
      }
      person.showFirstImage((BorderedImageView)view.findViewById(R.id.skat_rankingentry_image), this);
    }
    return view;
  }
}
