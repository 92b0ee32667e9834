/*
 * Fills a list with ranking rows built from TableSchedule items, showing the 1-based rank with the
 * player's name, an elo value with its background image, three counts and the player's picture.
 * Tapping a row makes that player's profile ChatManager's current user and opens ReadCardActivity
 * for the name.
 */
package de.jaltavik.mobile.android.base.phoenix.backgammon;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.ReadCardActivity;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.Profile;
import de.jaltavik.mobile.android.base.util.BorderedImageView;

import java.util.List;

public class RankingEntryAdapter extends ArrayAdapter<TableSchedule> {

    private final static String TAG = RankingEntryAdapter.class.getName();

    private int layoutResource;

    public RankingEntryAdapter(Context context, int layoutResource, List<TableSchedule> list) {
        super(context, layoutResource, list);
        this.layoutResource = layoutResource;
    }

    /**
     * Returning false tells the list not to assume that every row is enabled.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {

        View row = null;

        // row past the last item...
        if (position >= getCount()) {

            // Positions at or past getCount get a bare inflated row with no data, background or
            // click handler.
            row = LayoutInflater.from(parent.getContext()).inflate(layoutResource, parent, false);

        } else {
            final TableSchedule schedule = getItem(position);
            // A new row is inflated on every call; convertView is not reused.
            row = LayoutInflater.from(parent.getContext()).inflate(layoutResource, parent, false);
            row.setBackgroundDrawable(ChatManager.getInstance().getBackgammonCellDrawable());
            row.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View view) {
                    // A name not found in ChatManager gets a fresh Profile with state 0 that
                    // becomes the current user; the write button is disabled unless isHidden
                    // holds.
                    Intent intent = new Intent(parent.getContext(), ReadCardActivity.class);
                    String username = schedule.label;


                    intent.putExtra("username", username);
                    Profile profile = ChatManager.getInstance().findUserByName(username);
                    if (profile == null) {
                        profile = new Profile(username);
                        profile.setState(0);
                    }
                    ChatManager.getInstance().myUser = profile;

                    if (!ChatManager.getInstance().isHidden()) {
                        intent.putExtra("disable_write_button", "disable_write_button");
                    }

                    parent.getContext().startActivity(intent);
                }

            });

            TextView name = (TextView) row.findViewById(R.id.backgammon_rankingentry_name);
            // Rank is position plus one, so the first item reads "1. " followed by its label.
            name.setText((position+1) + ". " + schedule.label);

            ImageView eloImage = (ImageView) row.findViewById(R.id.backgammon_rankingentry_elo_image);
            eloImage.setBackgroundResource(schedule.getEloBackground());

            TextView elo = (TextView) row.findViewById(R.id.backgammon_rankingentry_elo);
            elo.setText(schedule.elo + "");

            TextView daysBefore = (TextView) row.findViewById(R.id.backgammon_rankingentry_wins);
            // The won, loose and drawn figures come from startMinute, startHour and startDay of
            // the schedule, each shown after its localized label.
            daysBefore.setText(getContext().getString(R.string.won) + " " + schedule.startMinute);

            TextView time = (TextView) row.findViewById(R.id.backgammon_rankingentry_loose);
            time.setText(getContext().getString(R.string.loose) + " " + schedule.startHour);

            TextView daysAfter = (TextView) row.findViewById(R.id.backgammon_rankingentry_points);
            daysAfter.setText(getContext().getString(R.string.drawn) + " " + schedule.startDay);

            // set user image
            Profile user = ChatManager.getInstance().findUserByName(schedule.label);
            // Unlike the click handler, a missing user here goes through createUser; the adapter
            // itself is passed to showFirstImage.
            if (user == null) {
                user = ChatManager.getInstance().createUser(schedule.label);
            }
            user.showFirstImage((BorderedImageView) row.findViewById(R.id.backgammon_rankingentry_image), this);
        }

        return row;
    }
}
