/*
 * Fills a list with statistics rows built from TableSchedule items: the first player name, a date
 * text, and four figures taken from prize and from the second slot of three per-player arrays,
 * each after a localized label. Tapping a row makes that player ChatManager's current user and
 * opens ReadCardActivity for the name.
 */
package de.jaltavik.mobile.android.base.phoenix.backgammon;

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

import java.util.List;

public class StatisticEntryAdapter extends ArrayAdapter<TableSchedule> {

    private final static String TAG = StatisticEntryAdapter.class.getName();

    private int layoutResource;

    public StatisticEntryAdapter(Context context, int layoutResource, List<TableSchedule> list) {
        super(context, layoutResource, list);
        this.layoutResource = layoutResource;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {

        View row;

        // row past the last item...
        if (position >= getCount()) {

            // Positions at or past getCount get a bare inflated row with no data, background or
            // click handler.
            row = LayoutInflater.from(parent.getContext()).inflate(layoutResource, parent, false);

        } else {
            final TableSchedule schedule = getItem(position);
            // A recycled convertView is reused; the background, click handler and every text are
            // set again below, so no data from the row's earlier item remains.
            row = convertView;
            if (row == null) {
                row = LayoutInflater.from(parent.getContext()).inflate(this.layoutResource, parent, false);
            }
            row.setBackgroundDrawable(ChatManager.getInstance().getBackgammonCellDrawable());
            row.setOnClickListener(new View.OnClickListener() {

                // The write button is disabled only for names not found in ChatManager and only
                // while isHidden is false; a found profile opens with it enabled.
                public final void onClick(View view) {
                    String username = schedule.playerNames[0];
                    Intent intent = new Intent(parent.getContext(), ReadCardActivity.class);
                    intent.putExtra("username", username);
                    Profile profile = ChatManager.getInstance().findUserByName(username);
                    if (profile == null) {
                        if (!ChatManager.getInstance().isHidden()) {
                            intent.putExtra("disable_write_button", "disable_write_button");
                        }
                        profile = new Profile(username);
                        profile.setState(0);
                        ChatManager.getInstance().myUser = profile;
                    } else {
                        ChatManager.getInstance().myUser = profile;
                    }
                    parent.getContext().startActivity(intent);
                }

            });

            TextView name = (TextView) row.findViewById(R.id.backgammon_statisticentry_name);
            // playerNames needs at least one entry and playerElos, playerMobile and playerRankings
            // at least two, or the reads below throw ArrayIndexOutOfBoundsException.
            name.setText(schedule.playerNames[0]);

            TextView date = (TextView) row.findViewById(R.id.backgammon_statisticentry_date);
            date.setText(schedule.dateTimeText);

            TextView games = (TextView) row.findViewById(R.id.backgammon_statisticentry_games);
            games.setText(getContext().getString(R.string.games) + " " + schedule.prize);

            TextView won = (TextView) row.findViewById(R.id.backgammon_statisticentry_wins);
            won.setText(getContext().getString(R.string.won) + " " + schedule.playerElos[1]);

            TextView loose = (TextView) row.findViewById(R.id.backgammon_statisticentry_loose);
            loose.setText(getContext().getString(R.string.loose) + " " + schedule.playerMobile[1]);

            TextView draw = (TextView) row.findViewById(R.id.backgammon_statisticentry_draw);
            draw.setText(getContext().getString(R.string.points) + " " + schedule.playerRankings[1]);
        }
        return row;
    }
}
