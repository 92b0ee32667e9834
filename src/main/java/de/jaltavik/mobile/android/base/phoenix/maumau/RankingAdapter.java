/*
 * Lists ranking records. Each row shows the position, name, rating and the player's first image,
 * and a tap opens that player's card screen.
 */
package de.jaltavik.mobile.android.base.phoenix.maumau;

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

public class RankingAdapter extends ArrayAdapter<DateFormatter>
{
  private static final String logTag = RankingAdapter.class.getName();
  /**
   * Row layout, inflated for every row.
   */
  private int layoutId;

  public RankingAdapter(Context context, int layoutId, List<DateFormatter> entries)
  {
    super(context, layoutId, entries);
    this.layoutId = layoutId;
  }

  /**
   * Returning false makes the list ask isEnabled for each row.
   */
  @Override
  public boolean areAllItemsEnabled()
  {
    return false;
  }

  @Override
  public View getView(int position, View ConvertView, final ViewGroup parent)
  {
    View rowView = ConvertView;
    // Positions past the data get an empty inflated row; a new row is inflated on every call, so
    // convertView is never reused.
    if (position >= getCount())
    {
      rowView = LayoutInflater.from(parent.getContext()).inflate(this.layoutId, parent, false);
    }
    else
    {
      final DateFormatter item = getItem(position);
      rowView = LayoutInflater.from(parent.getContext()).inflate(this.layoutId, parent, false);
      rowView.setBackgroundDrawable(ChatManager.getInstance().getMaumauCellDrawable());
      rowView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public final void onClick(View view)
        {
            // Before ReadCardActivity opens, the tapped name's profile becomes myUser; an unknown
            // name gets a new Profile with state 0.
            Intent intent = new Intent(parent.getContext(), ReadCardActivity.class);
            intent.putExtra("username", item.name);
            Profile profile = ChatManager.getInstance().findUserByName(item.name);
            if (profile == null)
            {
              profile = new Profile(item.name);
              profile.setState(0);
            }
            ChatManager.getInstance().myUser = profile;
            // The extra that disables the write button is added only when the chat is not hidden.
            if (!ChatManager.getInstance().isHidden())
              intent.putExtra("disable_write_button", "disable_write_button");
            parent.getContext().startActivity(intent);
        }
      });
      TextView nameView = (TextView)rowView.findViewById(R.id.maumau_rankingentry_name);
      // Position 0 shows as 1.
      nameView.setText(position + 1 + ". " + item.name);
      TextView pointsView = (TextView)rowView.findViewById(R.id.maumau_rankingentry_points);
      pointsView.setText("\u00f8 " + item.rating);
      Profile profile = ChatManager.getInstance().findUserByName(item.name);
      // createUser supplies a profile for unknown names, so the image always has a profile to load
      // from.
      if (profile == null)
        profile = ChatManager.getInstance().createUser(item.name);

      profile.showFirstImage((BorderedImageView)rowView.findViewById(R.id.maumau_rankingentry_image), this);
    }
    return rowView;
  }
}
