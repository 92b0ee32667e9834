/*
 * Binds each GameTable in the list to one row of the given layout and makes the row open a detail
 * screen when tapped. A table flagged isPaused gets the tournament block with three text lines.
 * Any other table gets the seat block with up to three players, each showing a name, a crown or
 * play icon, and at most one status icon. Rows may be recycled views, so every bind first resets
 * the visibility of each status icon and layout it may change, then turns on only what this table
 * needs. The bound table is kept as the view's tag, and the click handler reads it back from
 * there.
 */
package de.jaltavik.mobile.android.base.skat;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.skat.bidding.GameTable;
import de.jaltavik.mobile.android.base.skat.bidding.Player;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public class SkatTableAdapter extends ArrayAdapter<GameTable> {
    
    private static final String TAG = SkatTableAdapter.class.getName();
    
    /**
     * The same layout id given to the superclass, kept so getView can inflate it itself.
     */
    private int layoutResId;

    public SkatTableAdapter(Context context, int layoutResourceId, List<GameTable> objects) {
        super(context, layoutResourceId, objects);
        
        layoutResId = layoutResourceId;
    }
    
    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }
    
    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        View view = convertView;
        
        // A position past the end gets a fresh, unbound row and is returned at once, because
        // getItem would fail there. Such a row has no tag and no click handler.
        if (position >= getCount()) {
            view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
            
            return view;
        }

        final GameTable table = getItem(position);
        
        // A recycled convertView is reused as is; only a missing one is inflated.
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        }
        
        view.setBackgroundDrawable(ChatManager.getInstance().getSkatCellDrawable());
        // Read back in onClick, so the click opens whichever table was bound to this view last;
        // setOnClickListener replaces the handler from the earlier bind.
        view.setTag(table);
        view.setClickable(true);
        view.setFocusable(true);
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isPaused is checked before isAutomatic, so a paused automatic table still opens
                // the tournament screen. Only the tournament and normal-table screens get
                // roundType as an extra, under different keys; the automatic screen gets no extra.
                final GameTable table = (GameTable)v.getTag();
                Intent intent;
                if (table.isPaused)
                {
                    intent = new Intent(getContext(), SkatDetailTournamentActivity.class);
                    intent.putExtra("tournamentid", table.roundType);
                    getContext().startActivity(intent);
                }
                else
                {
                    if (table.isAutomatic) {
                        intent = new Intent(getContext(), SkatDetailAutomaticTableActivity.class);
                        getContext().startActivity(intent);
                    } else {
                        intent = new Intent(getContext(), SkatDetailTableActivity.class);
                        intent.putExtra("tableid", table.roundType);
                        getContext().startActivity(intent);
                    }
                }
            }});
        LinearLayout kindLayout = (LinearLayout)view.findViewById(R.id.skattable_kind);
        kindLayout.setVisibility(View.VISIBLE);
        // The red icon shows when there is a stake or kind is 2, and the grey icon shows
        // otherwise. For example, stake 0 with kind 1 gives grey.
        if (table.computeStake() > 0 || table.kind == 2)
            kindLayout.setBackgroundResource(R.drawable.knobel_icon_tournamentred01);
        else
            kindLayout.setBackgroundResource(R.drawable.knobel_icon_tournamentgrey01);
        ImageView tournamentSymbolImageView = (ImageView)view.findViewById(R.id.skattable_tournament_symbol);
        ImageView automaticSymbolImageView = (ImageView)view.findViewById(R.id.skattable_automatic_symbol);
        
        TextView kindTextView = (TextView)view.findViewById(R.id.skattable_kind_text);
        TextView name1TextView = (TextView)view.findViewById(R.id.skattable_name1);
        TextView name2TextView = (TextView)view.findViewById(R.id.skattable_name2);
        TextView name3TextView = (TextView)view.findViewById(R.id.skattable_name3);
        ImageView ranking1ImageView = (ImageView)view.findViewById(R.id.skattable_ranking1);
        ImageView ranking2ImageView = (ImageView)view.findViewById(R.id.skattable_ranking2);
        ImageView ranking3ImageView = (ImageView)view.findViewById(R.id.skattable_ranking3);
        ImageView mobileImage1ImageView = (ImageView)view.findViewById(R.id.skattable_mobile1);
        ImageView mobileImage2ImageView = (ImageView)view.findViewById(R.id.skattable_mobile2);
        ImageView mobileImage3ImageView = (ImageView)view.findViewById(R.id.skattable_mobile3);
        ImageView disconnectedImage1ImageView = (ImageView)view.findViewById(R.id.skattable_disconneted1);
        ImageView disconnectedImage2ImageView = (ImageView)view.findViewById(R.id.skattable_disconneted2);
        ImageView disconnectedImage3ImageView = (ImageView)view.findViewById(R.id.skattable_disconneted3);
        TextView prizeHeaderTextView = (TextView)view.findViewById(R.id.skattable_prize_header);
        TextView prizeTextView = (TextView)view.findViewById(R.id.skattable_prize);
        TextView tournamentName1TextView = (TextView)view.findViewById(R.id.skattable_tournament_name1);
        TextView tournamentName2TextView = (TextView)view.findViewById(R.id.skattable_tournament_name2);
        TextView tournamentName3TextView = (TextView)view.findViewById(R.id.skattable_tournament_name3);
        LinearLayout tableLayout = (LinearLayout)view.findViewById(R.id.skattable_table_layout);
        LinearLayout row1Layout = (LinearLayout)view.findViewById(R.id.skattable_table_row1_layout);
        LinearLayout player2Layout = (LinearLayout)view.findViewById(R.id.skattable_table_player2_layout);
        LinearLayout tournamentLayout = (LinearLayout)view.findViewById(R.id.skattable_tournament_layout);
        
        // prize is only shown when there is a stake
        if (table.computeStake() > 0) {
            prizeTextView.setText(table.formatValue());
            prizeHeaderTextView.setVisibility(View.VISIBLE);
            prizeTextView.setVisibility(View.VISIBLE);
        }
        else {
            prizeHeaderTextView.setVisibility(View.INVISIBLE);
            prizeTextView.setVisibility(View.INVISIBLE);
        }
        
        // table title
        kindTextView.setText(table.getTableTitle());
        
        // A recycled row may still show icons from another table, so all six seat icons and the
        // automatic symbol start hidden. Each seat below turns on at most one of its two icons.
        mobileImage1ImageView.setVisibility(View.GONE);
        mobileImage2ImageView.setVisibility(View.GONE);
        mobileImage3ImageView.setVisibility(View.GONE);
        disconnectedImage1ImageView.setVisibility(View.GONE);
        disconnectedImage2ImageView.setVisibility(View.GONE);
        disconnectedImage3ImageView.setVisibility(View.GONE);
        automaticSymbolImageView.setVisibility(View.GONE);
        if (table.isPaused)
        {
            // A paused table swaps the whole seat block for the tournament block and hides the
            // title text.
            tableLayout.setVisibility(View.GONE);
            tournamentLayout.setVisibility(View.VISIBLE);
            tournamentSymbolImageView.setVisibility(View.VISIBLE);
            kindTextView.setVisibility(View.GONE);
    
            // When maxPlayers is below 3, the first line shows the timestamp as a short local
            // time; otherwise it shows the running text. The other two lines use pointLimit and
            // title as format arguments.
            tournamentName1TextView.setText(parent.getContext().getString(R.string.tournament_start, 
                    table.maxPlayers < 3 ? DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(table.timestamp)) : ChatManager.getInstance().getContext().getString(R.string.running)));
            tournamentName2TextView.setText(parent.getContext().getString(R.string.tournament_users, table.pointLimit));
            tournamentName3TextView.setText(parent.getContext().getString(R.string.tournament_chance, table.title));
        }
        else
        {
            tableLayout.setVisibility(View.VISIBLE);
            // Both layouts are hidden here and shown again below, so a view last used for a
            // tournament row ends up in the seat layout.
            row1Layout.setVisibility(View.GONE);
            player2Layout.setVisibility(View.GONE);
            tournamentLayout.setVisibility(View.GONE);
            tournamentSymbolImageView.setVisibility(View.GONE);
            // An automatic table shows its symbol in place of the title text.
            if (table.isAutomatic)
            {
                automaticSymbolImageView.setVisibility(View.VISIBLE);
                kindTextView.setVisibility(View.GONE);
            }
            else
                kindTextView.setVisibility(View.VISIBLE);
            name1TextView.setVisibility(View.VISIBLE);
            name2TextView.setVisibility(View.GONE);
            name3TextView.setVisibility(View.GONE);
            
            // The count decides only whether seats 2 and 3 show a player or the free-place text.
            // Seat 1 is always read from players[0], so that entry must not be null.
            int playerCount = table.countPlayers();
            Player player;
            player = table.players[0];
            name1TextView.setText(player.name);
            name1TextView.setTextColor(player.getTextColor());
            
            // A player with 0 points gets the play icon instead of a crown. Other values pick a
            // crown by tier; for example 620 points picks the 500 crown.
            if (player.points != 0) {
                ranking1ImageView.setBackgroundResource(player.getCrownResource());
            }
            else {
                ranking1ImageView.setBackgroundResource(R.drawable.icon_playskat);
            }
            
            // hasNoBalance is tested first, so a player who is also online shows only the
            // disconnected icon.
            if (player.user != null) {
                if (player.user.hasNoBalance())
                    disconnectedImage1ImageView.setVisibility(View.VISIBLE);
                else if (player.user.online)
                    mobileImage1ImageView.setVisibility(View.VISIBLE);
            }

            player2Layout.setVisibility(View.VISIBLE);
            name2TextView.setVisibility(View.VISIBLE);
            // With playerCount 2, seat 2 is filled and seat 3 shows free place; with 1, both show
            // free place.
            if (playerCount > 1)
            {
                player = table.players[1];
                name2TextView.setText(player.name);
                name2TextView.setTextColor(player.getTextColor());
    
                if (player.points != 0) {
                    ranking2ImageView.setBackgroundResource(player.getCrownResource());
                }
                else {
                    ranking2ImageView.setBackgroundResource(R.drawable.icon_playskat);
                }
    
                if (player.user != null) {
                    if (player.user.hasNoBalance())
                        disconnectedImage2ImageView.setVisibility(View.VISIBLE);
                    else if (player.user.online)
                        mobileImage2ImageView.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                name2TextView.setText(R.string.free_place);
                // An opaque yellow given as ARGB, the same value used for seat 3.
                name2TextView.setTextColor(0xffffff00);
                // Clears any crown a recycled row still shows for this seat.
                ranking2ImageView.setBackgroundDrawable(null);
            }
            
            row1Layout.setVisibility(View.VISIBLE);
            name3TextView.setVisibility(View.VISIBLE);
            if (playerCount > 2)
            {
                player = table.players[2];
                name3TextView.setText(player.name);
                name3TextView.setTextColor(player.getTextColor());
        
                if (player.points != 0) {
                    ranking3ImageView.setBackgroundResource(player.getCrownResource());
                }
                else {
                    ranking3ImageView.setBackgroundResource(R.drawable.icon_playskat);
                }
    
                if (player.user != null) {
                    if (player.user.hasNoBalance())
                        disconnectedImage3ImageView.setVisibility(View.VISIBLE);
                    else if (player.user.online)
                        mobileImage3ImageView.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                name3TextView.setText(R.string.free_place);
                name3TextView.setTextColor(0xffffff00);
                ranking3ImageView.setBackgroundDrawable(null);
            }
        }
        
        // Visibility changes above can change the row's height, so a new layout pass is requested.
        view.requestLayout();
        
        return view;
    }
}
