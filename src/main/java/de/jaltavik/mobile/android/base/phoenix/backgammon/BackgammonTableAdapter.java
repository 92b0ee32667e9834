/*
 * Renders each PhoenixTable in a list as a row showing either a tournament summary or a table with
 * up to four seats, and opens a detail screen when the row is tapped. getView inflates or reuses
 * the row view and stores the item as the view's tag. The click listener reads that tag back when
 * tapped, so the activity it picks matches whatever item the recycled view currently shows.
 * Optional children are reset to a hidden default before the tournament or table branch re-enables
 * them, because a recycled view keeps the state of its previous item. The ChatManager singleton
 * supplies the cell background drawable and the jackpot value shown for tournaments.
 */
package de.jaltavik.mobile.android.base.phoenix.backgammon;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.phoenix.PhoenixTable;

import java.util.List;

public class BackgammonTableAdapter extends ArrayAdapter<PhoenixTable> {

    private static final String CLASS_NAME = BackgammonTableAdapter.class.getName();

    /**
     * Layout resource passed to the constructor. getView inflates it itself, without attaching it
     * to the parent, so this layout must contain every backgammontable_ id that getView looks up.
     */
    private int layoutResId;

    public BackgammonTableAdapter(final Context context, final int textViewResourceId,
            final List<PhoenixTable> objects) {
        super(context, textViewResourceId, objects);
        // Kept here because getView builds the row from this resource directly rather than through
        // ArrayAdapter's default text-view binding.
        this.layoutResId = textViewResourceId;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Reports every row as enabled, so the list treats all rows as selectable and clickable.
        return true;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View v;
        // A position at or past the count gets a freshly inflated row with no tag, listener or
        // data. getItem is never called for an out-of-range index.
        if (position >= getCount()) {
            v = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
            return v;
        }

        final PhoenixTable info = getItem(position);
        // Reuses the recycled row when one is offered, so all later steps must overwrite every
        // value a previous item may have set.
        if (convertView == null) {
            v = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        } else {
            v = convertView;
        }
        // The tag is refreshed on each bind; the click handler depends on it to know which table
        // this row currently represents.
        v.setTag(info);
        v.setClickable(true);
        v.setFocusable(true);
        final Drawable selector = ChatManager.getInstance().getBackgammonCellDrawable();
        v.setBackgroundDrawable(selector);
        // A new listener replaces any earlier one on each bind. It reads the tag at click time,
        // not the captured info, so the choice follows the view's current item.
        v.setOnClickListener(new OnClickListener() {

            public final void onClick(final View view) {
                final PhoenixTable table = (PhoenixTable) view.getTag();
                // The tournament check comes first, so a table flagged both tournament and locked
                // opens the tournament detail screen. Only the plain-table case passes its id
                // under the "tableid" extra.
                if (table.isTournament) {
                    final Intent viewDetails = new Intent(getContext(),
                            BackgammonDetailTournamentActivity.class);
                    getContext().startActivity(viewDetails);
                } else if (table.locked) {
                    final Intent viewDetails = new Intent(getContext(),
                            BackgammonDetailAutomaticTableActivity.class);
                    getContext().startActivity(viewDetails);
                } else {
                    final Intent viewDetails = new Intent(getContext(),
                            BackgammonDetailTableActivity.class);
                    viewDetails.putExtra("tableid", table.tableId);
                    getContext().startActivity(viewDetails);
                }
            }

        });

        LinearLayout information0 = (LinearLayout) v.findViewById(R.id.backgammontable_kind);
        information0.setVisibility(View.VISIBLE);
        // The same limit > 0 test drives the prize texts below. A positive limit gives the red
        // kind icon and a visible prize; zero or negative gives the grey icon.
        if (info.limit > 0) {
            information0.setBackgroundResource(R.drawable.knobel_icon_tournamentred01);
        } else {
            information0.setBackgroundResource(R.drawable.knobel_icon_tournamentgrey01);
        }
        ImageView imageTournament = (ImageView) v
                .findViewById(R.id.backgammontable_tournament_symbol);
        ImageView imageAutomaticTable = (ImageView) v
                .findViewById(R.id.backgammontable_automatic_symbol);
        ImageView image1 = (ImageView) v.findViewById(R.id.backgammontable_player1_image);
        ImageView image2 = (ImageView) v.findViewById(R.id.backgammontable_player2_image);
        ImageView image3 = (ImageView) v.findViewById(R.id.backgammontable_player3_image);
        ImageView image4 = (ImageView) v.findViewById(R.id.backgammontable_player4_image);

        TextView name1 = (TextView) v.findViewById(R.id.backgammontable_name1);
        TextView name2 = (TextView) v.findViewById(R.id.backgammontable_name2);
        TextView name3 = (TextView) v.findViewById(R.id.backgammontable_name3);
        TextView name4 = (TextView) v.findViewById(R.id.backgammontable_name4);
        ImageView ranking1 = (ImageView) v.findViewById(R.id.backgammontable_ranking1);
        ImageView ranking2 = (ImageView) v.findViewById(R.id.backgammontable_ranking2);
        ImageView ranking3 = (ImageView) v.findViewById(R.id.backgammontable_ranking3);
        ImageView ranking4 = (ImageView) v.findViewById(R.id.backgammontable_ranking4);
        ImageView elo1 = (ImageView) v.findViewById(R.id.backgammontable_elo1);
        ImageView elo2 = (ImageView) v.findViewById(R.id.backgammontable_elo2);
        ImageView elo3 = (ImageView) v.findViewById(R.id.backgammontable_elo3);
        ImageView elo4 = (ImageView) v.findViewById(R.id.backgammontable_elo4);
        ImageView mobile1 = (ImageView) v.findViewById(R.id.backgammontable_mobile1);
        ImageView mobile2 = (ImageView) v.findViewById(R.id.backgammontable_mobile2);
        ImageView mobile3 = (ImageView) v.findViewById(R.id.backgammontable_mobile3);
        ImageView mobile4 = (ImageView) v.findViewById(R.id.backgammontable_mobile4);

        TextView prizeName = (TextView) v.findViewById(R.id.backgammontable_prize_header);
        TextView prizeValue = (TextView) v.findViewById(R.id.backgammontable_prize);

        TextView tournamentInfo1 = (TextView) v.findViewById(R.id.backgammontable_tournament_name1);
        TextView tournamentInfo2 = (TextView) v.findViewById(R.id.backgammontable_tournament_name2);
        TextView tournamentInfo3 = (TextView) v.findViewById(R.id.backgammontable_tournament_name3);

        LinearLayout tableLayout = (LinearLayout) v.findViewById(R.id.backgammontable_table_layout);
        LinearLayout tableRowOneLayout = (LinearLayout) v
                .findViewById(R.id.backgammontable_table_row1_layout);
        LinearLayout tablePlayerTwoLayout = (LinearLayout) v
                .findViewById(R.id.backgammontable_table_player2_layout);
        LinearLayout tablePlayerFourLayout = (LinearLayout) v
                .findViewById(R.id.backgammontable_table_player4_layout);

        LinearLayout tournamentLayout = (LinearLayout) v
                .findViewById(R.id.backgammontable_tournament_layout);

        LinearLayout kindRow0Layout = (LinearLayout) v
                .findViewById(R.id.backgammontable_table_kind_row0_layout);
        LinearLayout kindRow1Layout = (LinearLayout) v
                .findViewById(R.id.backgammontable_table_kind_row1_layout);

        if (info.limit > 0) {
            prizeValue.setText(ChatManager.formatMoneyCr(info.limit));
            prizeName.setText(info.getDescription(false));
            prizeName.setVisibility(View.VISIBLE);
            prizeValue.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the prize area's space, so rows without a limit
            // keep the same layout width.
            prizeName.setVisibility(View.INVISIBLE);
            prizeValue.setVisibility(View.INVISIBLE);
        }

        // Mobile and elo icons start hidden for every seat. Only the per-participant branches
        // below turn them back on, so a recycled row never shows a previous item's icons.
        mobile1.setVisibility(View.GONE);
        mobile2.setVisibility(View.GONE);
        mobile3.setVisibility(View.GONE);
        mobile4.setVisibility(View.GONE);

        elo1.setVisibility(View.GONE);
        elo2.setVisibility(View.GONE);
        elo3.setVisibility(View.GONE);
        elo4.setVisibility(View.GONE);

        imageAutomaticTable.setVisibility(View.GONE);

        // The tournament branch hides the seat table and player images and instead fills three
        // text lines from format strings with the item's title, bet and dice-sum labels.
        if (info.isTournament) {
            tableLayout.setVisibility(View.GONE);
            kindRow0Layout.setVisibility(View.GONE);
            kindRow1Layout.setVisibility(View.GONE);
            tournamentLayout.setVisibility(View.VISIBLE);
            imageTournament.setVisibility(View.VISIBLE);
            image1.setVisibility(View.GONE);
            image2.setVisibility(View.GONE);
            image3.setVisibility(View.GONE);
            image4.setVisibility(View.GONE);
            tournamentInfo1.setText(parent.getContext().getString(R.string.tournament_start,
                    info.getTitleLine()));
            tournamentInfo2.setText(parent.getContext().getString(R.string.tournament_users,
                    info.getBetLabel()));
            String chance = parent.getContext().getString(R.string.tournament_chance,
                    info.getDiceSumLabel());
            String jackpot = parent.getContext().getString(R.string.jackpot);
            // The jackpot shown is the first entry of the game's knobelJackpots array. The third
            // line ends up as the chance text, a comma, then the jackpot label, a colon and the
            // formatted amount.
            jackpot += ": " + ChatManager.formatMoneyCr(ChatManager
                    .getInstance().backgammonGame.knobelJackpots[0]);
            tournamentInfo3.setText(chance + ", " + jackpot);
        } else {
            // For a regular table, a locked table shows the automatic-table icon and hides the
            // first kind row; an unlocked one shows that row.
            tableLayout.setVisibility(View.VISIBLE);
            if (info.locked) {
                imageAutomaticTable.setVisibility(View.VISIBLE);
                kindRow0Layout.setVisibility(View.GONE);
            } else {
                kindRow0Layout.setVisibility(View.VISIBLE);
            }
            // Seats two to four and their row layouts are collapsed first; the nested checks below
            // reopen only as many as the table has seats.
            tableRowOneLayout.setVisibility(View.GONE);
            kindRow1Layout.setVisibility(View.GONE);
            tablePlayerTwoLayout.setVisibility(View.GONE);
            tablePlayerFourLayout.setVisibility(View.GONE);
            tournamentLayout.setVisibility(View.GONE);
            imageTournament.setVisibility(View.GONE);
            image1.setVisibility(View.VISIBLE);
            image2.setVisibility(View.GONE);
            image3.setVisibility(View.GONE);
            image4.setVisibility(View.GONE);
            name1.setVisibility(View.VISIBLE);
            name2.setVisibility(View.GONE);
            name3.setVisibility(View.GONE);
            name4.setVisibility(View.GONE);
            // spielstaerke is the number of seats to draw and player is the number of seats
            // actually taken. Seats beyond player but within spielstaerke are shown as free
            // places.
            int spielstaerke = info.getPlayerCount();
            int player = info.participants.size();
            // Seat one is always drawn from the first participant, so the participants list needs
            // at least one entry. elementAt on an empty list throws instead of showing a free
            // seat.
            PhoenixTable participant = info.participants.elementAt(0);
            name1.setText(participant.name);
            name1.setTextColor(participant.getTextColor());
            // A ranking of zero shows the generic backgammon icon; any other value shows the
            // participant's crown icon.
            if (participant.ranking != 0) {
                ranking1.setBackgroundResource(participant.getCrownIcon());
            } else {
                ranking1.setBackgroundResource(R.drawable.bg_icon_playbackgammon);
            }
            elo1.setBackgroundResource(participant.getEloBackground());
            // The elo badge appears only when the participant has a profile whose hasKind is true;
            // otherwise it stays hidden even though its background is set.
            elo1.setVisibility(participant.profile != null && participant.profile.hasKind()
                    ? View.VISIBLE : View.GONE);
            // Only switched on here, never off, relying on the reset above for participants
            // without an online profile.
            if (participant.profile != null && participant.profile.online) {
                mobile1.setVisibility(View.VISIBLE);
            }
            // Seats are nested, so seat three is considered only when seat two exists. For
            // example, with four seats and two participants, seats one and two show names, and
            // seats three and four show the yellow free-place text with the empty-seat icon.
            if (spielstaerke > 1) {
                tablePlayerTwoLayout.setVisibility(View.VISIBLE);
                image2.setVisibility(View.VISIBLE);
                name2.setVisibility(View.VISIBLE);
                if (player > 1) {
                    participant = info.participants.elementAt(1);
                    name2.setText(participant.name);
                    name2.setTextColor(participant.getTextColor());
                    image2.setBackgroundResource(R.drawable.knobel_icon_tournamentplayer01);
                    if (participant.ranking != 0) {
                        ranking2.setBackgroundResource(participant.getCrownIcon());
                    } else {
                        ranking2.setBackgroundResource(R.drawable.bg_icon_playbackgammon);
                    }
                    elo2.setBackgroundResource(participant.getEloBackground());
                    elo2.setVisibility(participant.profile != null
                            && participant.profile.hasKind() ? View.VISIBLE : View.GONE);
                    if (participant.profile != null && participant.profile.online) {
                        mobile2.setVisibility(View.VISIBLE);
                    }
                } else {
                    // An empty seat shows the free-place string in yellow with the empty-seat
                    // player icon, and its elo badge is hidden.
                    name2.setText(R.string.free_place);
                    name2.setTextColor(Color.YELLOW);
                    image2.setBackgroundResource(R.drawable.knobel_icon_tournamentplayer02);
                    // Clearing the ranking background removes any crown left from a previous item
                    // on a recycled row; an empty seat shows no ranking icon.
                    ranking2.setBackgroundDrawable(null);
                    elo2.setVisibility(View.GONE);
                }

                // The third seat sits in a second row, so that row layout and the second kind row
                // are made visible along with it.
                if (spielstaerke > 2) {
                    tableRowOneLayout.setVisibility(View.VISIBLE);
                    kindRow1Layout.setVisibility(View.VISIBLE);
                    image3.setVisibility(View.VISIBLE);
                    name3.setVisibility(View.VISIBLE);
                    if (player > 2) {
                        participant = info.participants.elementAt(2);
                        name3.setText(participant.name);
                        name3.setTextColor(participant.getTextColor());
                        image3.setBackgroundResource(R.drawable.knobel_icon_tournamentplayer01);
                        if (participant.ranking != 0) {
                            ranking3.setBackgroundResource(participant.getCrownIcon());
                        } else {
                            ranking3.setBackgroundResource(R.drawable.bg_icon_playbackgammon);
                        }
                        elo3.setBackgroundResource(participant.getEloBackground());
                        elo3.setVisibility(participant.profile != null
                                && participant.profile.hasKind() ? View.VISIBLE : View.GONE);
                        if (participant.profile != null && participant.profile.online) {
                            mobile3.setVisibility(View.VISIBLE);
                        }
                    } else {
                        name3.setText(R.string.free_place);
                        name3.setTextColor(Color.YELLOW);
                        image3.setBackgroundResource(R.drawable.knobel_icon_tournamentplayer02);
                        ranking3.setBackgroundDrawable(null);
                        elo3.setVisibility(View.GONE);
                    }

                    // The fourth seat shares the second row with the third and only needs its own
                    // player layout re-enabled.
                    if (spielstaerke > 3) {
                        tablePlayerFourLayout.setVisibility(View.VISIBLE);
                        image4.setVisibility(View.VISIBLE);
                        name4.setVisibility(View.VISIBLE);
                        if (player > 3) {
                            participant = info.participants.elementAt(3);
                            name4.setText(participant.name);
                            name4.setTextColor(participant.getTextColor());
                            image4.setBackgroundResource(R.drawable.knobel_icon_tournamentplayer01);
                            if (participant.ranking != 0) {
                                ranking4.setBackgroundResource(participant.getCrownIcon());
                            } else {
                                ranking4.setBackgroundResource(R.drawable.bg_icon_playbackgammon);
                            }
                            elo4.setBackgroundResource(participant.getEloBackground());
                            elo4.setVisibility(participant.profile != null
                                    && participant.profile.hasKind() ? View.VISIBLE : View.GONE);
                            if (participant.profile != null && participant.profile.online) {
                                mobile4.setVisibility(View.VISIBLE);
                            }
                        } else {
                            name4.setText(R.string.free_place);
                            name4.setTextColor(Color.YELLOW);
                            image4.setBackgroundResource(R.drawable.knobel_icon_tournamentplayer02);
                            ranking4.setBackgroundDrawable(null);
                            elo4.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
        // Asks for a new layout pass because many children changed between VISIBLE and GONE during
        // this bind.
        v.requestLayout();
        return v;
    }

}
