/*
 * Shows each PhoenixTable as one list row, either as a tournament-round summary or as a regular
 * table with up to four seats, and opens a detail screen when a row is tapped. The constructor
 * keeps the row layout id, and getView inflates it only when no recycled view is passed in. Each
 * bound row is tagged with its table, and the click listener reads the table back from the tapped
 * view, so the tap always acts on whatever the recycled view last showed. Every optional view's
 * visibility is set again on each bind, because recycled rows still carry the state of the table
 * they showed before.
 */
package de.jaltavik.mobile.android.base.phoenix.maumau;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.phoenix.PhoenixTable;

import java.util.List;

public class MauMauTableAdapter extends ArrayAdapter<PhoenixTable> {
	
	@SuppressWarnings("unused")
	private static final String			TAG				= MauMauTableAdapter.class.getName();

    /**
     * Row layout resource handed to the ArrayAdapter constructor. Because getView is overridden
     * and never calls super, only this adapter's own binding fills the inflated layout.
     */
    private int layoutId;

    public MauMauTableAdapter(Context context, int textId, List<PhoenixTable> list) {
        super(context, textId, list);
        layoutId = textId;
    }
    
    
	/**
	 * Every row counts as enabled, which matches getView marking each bound row clickable and
	 * focusable.
	 */
	public boolean areAllItemsEnabled() 
	{ 
	    return true; 
	} 


    public View getView(int position, View convertView, ViewGroup parent) {
    	// Positions past the data get a freshly inflated, unbound layout, and any convertView is
    	// thrown away. For example, with 3 tables, position 3 returns a blank row.
    	if (position >= this.getCount()) {
    		convertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    	}
    	else {
	        PhoenixTable p = getItem(position);
	        if (convertView == null) {
	            convertView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
	        }
	        // The listener below reads the table from this tag rather than from the position, so
	        // it follows the row's current binding after recycling.
	        convertView.setTag(p);
	        convertView.setClickable(true);
	        convertView.setFocusable(true);
	        convertView.setBackgroundDrawable(ChatManager.getInstance().getMaumauCellDrawable());
	
	        // A new listener is built on every bind. Because it takes the table from the view at
	        // click time, a reused view never opens the table it showed earlier.
	        View.OnClickListener listener = new View.OnClickListener() {
	          @Override
	          public void onClick(final View v) {
	        	  final PhoenixTable table = (PhoenixTable) v.getTag();
	        	  
	        	  // Locked tables open the automatic-table screen with no table id. All other
	        	  // tables pass their tableId under the "tableid" extra.
	        	  if (table.locked) {
	        		  Intent intent = new Intent(getContext(), MauMauDetailAutomaticTableActivity.class);
	        		  getContext().startActivity(intent);
	        	  }
	        	  else {
		        	  Intent intent = new Intent(getContext(), MauMauDetailTableActivity.class);
		        	  intent.putExtra("tableid", table.tableId);
		        	  getContext().startActivity(intent);
	        	  }
	          }
	        };
	        convertView.setOnClickListener(listener);
	        
	        LinearLayout imageKindLayout = (LinearLayout) convertView.findViewById(R.id.maumautable_kind);
	        
	        imageKindLayout.setVisibility(View.VISIBLE);
        	// The kind icon shows red when the table has a positive limit and grey otherwise, the
        	// same test that decides whether the prize is shown.
        	if (p.limit > 0) {
        		imageKindLayout.setBackgroundResource(R.drawable.knobel_icon_tournamentred01);
        	}
        	else {
        		imageKindLayout.setBackgroundResource(R.drawable.knobel_icon_tournamentgrey01);
        	}
	        
	        
	        ImageView tournamentSymbol = (ImageView) convertView.findViewById(R.id.maumautable_tournament_symbol);
	        ImageView automaticSymbol = (ImageView) convertView.findViewById(R.id.maumautable_automatic_symbol);
	        ImageView player1Image = (ImageView) convertView.findViewById(R.id.maumautable_player1_image);
	        ImageView player2Image = (ImageView) convertView.findViewById(R.id.maumautable_player2_image);
	        ImageView player3Image = (ImageView) convertView.findViewById(R.id.maumautable_player3_image);
	        ImageView player4Image = (ImageView) convertView.findViewById(R.id.maumautable_player4_image);
	        TextView name1 = (TextView) convertView.findViewById(R.id.maumautable_name1);
	        TextView name2 = (TextView) convertView.findViewById(R.id.maumautable_name2);
	        TextView name3 = (TextView) convertView.findViewById(R.id.maumautable_name3);
	        TextView name4 = (TextView) convertView.findViewById(R.id.maumautable_name4);
	
	        ImageView ranking1 = (ImageView) convertView.findViewById(R.id.maumautable_ranking1);
	        ImageView ranking2 = (ImageView) convertView.findViewById(R.id.maumautable_ranking2);
	        ImageView ranking3 = (ImageView) convertView.findViewById(R.id.maumautable_ranking3);
	        ImageView ranking4 = (ImageView) convertView.findViewById(R.id.maumautable_ranking4);
	        
	        ImageView mobile1 = (ImageView) convertView.findViewById(R.id.maumautable_mobile1);
	        ImageView mobile2 = (ImageView) convertView.findViewById(R.id.maumautable_mobile2);
	        ImageView mobile3 = (ImageView) convertView.findViewById(R.id.maumautable_mobile3);
	        ImageView mobile4 = (ImageView) convertView.findViewById(R.id.maumautable_mobile4);
	        
	        TextView prizeHeader = (TextView) convertView.findViewById(R.id.maumautable_prize_header);
	        TextView prize = (TextView) convertView.findViewById(R.id.maumautable_prize);
	        
	        TextView tournamentName1 = (TextView) convertView.findViewById(R.id.maumautable_tournament_name1);
	        TextView tournamentName2 = (TextView) convertView.findViewById(R.id.maumautable_tournament_name2);
	        TextView tournamentName3 = (TextView) convertView.findViewById(R.id.maumautable_tournament_name3);
	        
	        LinearLayout tableLayout = (LinearLayout) convertView.findViewById(R.id.maumautable_table_layout);
	        LinearLayout tableLayoutRow1Layout = (LinearLayout) convertView.findViewById(R.id.maumautable_table_row1_layout);
	        LinearLayout tableLayoutPlayer2Layout = (LinearLayout) convertView.findViewById(R.id.maumautable_table_player2_layout);
	        LinearLayout tableLayoutPlayer4Layout = (LinearLayout) convertView.findViewById(R.id.maumautable_table_player4_layout);
	        LinearLayout tournamentLayout = (LinearLayout) convertView.findViewById(R.id.maumautable_tournament_layout);
	        LinearLayout tableLayoutKindRow0Layout = (LinearLayout) convertView.findViewById(R.id.maumautable_table_kind_row0_layout);
	        LinearLayout tableLayoutKindRow1Layout = (LinearLayout) convertView.findViewById(R.id.maumautable_table_kind_row1_layout);
	        
	        // prize
	        if (p.limit > 0) {
	        	prize.setText(ChatManager.getInstance().formatMoneyCr(p.limit));
	        	prizeHeader.setText(p.getDescription(false));
	        	
	        	prizeHeader.setVisibility(View.VISIBLE);
	        	prize.setVisibility(View.VISIBLE);
	        }
	        else {
	        	// INVISIBLE rather than GONE keeps the prize views' space, so rows with and
	        	// without a limit keep the same arrangement.
	        	prizeHeader.setVisibility(View.INVISIBLE);
	        	prize.setVisibility(View.INVISIBLE);
	        }
	        
	        // Online markers and the automatic symbol start hidden. They are shown again only for
	        // an occupied seat whose profile is online, or for a locked table.
	        mobile1.setVisibility(View.GONE);
	        mobile2.setVisibility(View.GONE);
	        mobile3.setVisibility(View.GONE);
	        mobile4.setVisibility(View.GONE);
	        
	        automaticSymbol.setVisibility(View.GONE);
	        
	        // Tournament rounds hide the whole seat grid and both kind rows and show three text
	        // lines instead. Those lines are built from the table's title, bet and dice-sum
	        // labels.
	        if (p.isTournamentRound) {
	        	tableLayout.setVisibility(View.GONE);
	        	tableLayoutKindRow0Layout.setVisibility(View.GONE);
	        	tableLayoutKindRow1Layout.setVisibility(View.GONE);
	        	tournamentLayout.setVisibility(View.VISIBLE);
	        	tournamentSymbol.setVisibility(View.VISIBLE);
	        	player1Image.setVisibility(View.GONE);
	        	player2Image.setVisibility(View.GONE);
	        	player3Image.setVisibility(View.GONE);
	        	player4Image.setVisibility(View.GONE);
	        	tournamentName1.setText(parent.getContext().getString(R.string.tournament_start, p.getTitleLine()));
	        	tournamentName2.setText(parent.getContext().getString(R.string.tournament_users, p.getBetLabel()));
	        	// The jackpot shown is always entry 0 of the shared knobelJackpots array,
	        	// whichever table this row shows.
	        	tournamentName3.setText(parent.getContext().getString(R.string.tournament_chance, p.getDiceSumLabel())+", "+ 
	        			parent.getContext().getString(R.string.jackpot)+": "+ChatManager.getInstance().formatMoneyCr(ChatManager.getInstance().knobelGame.knobelJackpots[0]));
	        }
	        
        	else {
        		tableLayout.setVisibility(View.VISIBLE);
        		// Locked tables show the automatic symbol in place of the first kind row.
        		if (p.locked) {
        			automaticSymbol.setVisibility(View.VISIBLE);
        			tableLayoutKindRow0Layout.setVisibility(View.GONE);
        		}
        		else {
        			tableLayoutKindRow0Layout.setVisibility(View.VISIBLE);
        		}
        		
        		// Every seat-related view after seat 1 is hidden first and then shown in turn by
        		// the nested checks below. This keeps a recycled row from keeping seats left over
        		// from a bigger table.
        		tableLayoutRow1Layout.setVisibility(View.GONE);
        		tableLayoutKindRow1Layout.setVisibility(View.GONE);
        		tableLayoutPlayer2Layout.setVisibility(View.GONE);
        		tableLayoutPlayer4Layout.setVisibility(View.GONE);
        		tournamentLayout.setVisibility(View.GONE);
        		tournamentSymbol.setVisibility(View.GONE);
        		player1Image.setVisibility(View.VISIBLE);
	        	player2Image.setVisibility(View.GONE);
	        	player3Image.setVisibility(View.GONE);
	        	player4Image.setVisibility(View.GONE);
	        	
	        	name1.setVisibility(View.VISIBLE);
	        	name2.setVisibility(View.GONE);
	        	name3.setVisibility(View.GONE);
	        	name4.setVisibility(View.GONE);
	        	
	        	// players is the number of occupied seats and playerSquare is the seat count. Seat
	        	// n appears when playerSquare > n-1 and is filled when players > n-1; otherwise it
	        	// shows a yellow "free place". For example, playerSquare 3 with players 2 gives
	        	// two filled seats, one free seat and a hidden fourth seat.
	        	int players = p.participants.size();
	        	int playerSquare = p.getPlayerCount();
	        	
	        	// Seat 1 is always filled from the first participant. An empty participants Vector
	        	// makes elementAt(0) throw ArrayIndexOutOfBoundsException.
	        	PhoenixTable player = p.participants.elementAt(0);
	        	
	        	name1.setText(player.name);
				name1.setTextColor(player.getBackgroundColor());
				// A ranking of 0 shows the default play icon; any other ranking shows the crown
				// icon chosen by the participant.
				if (player.ranking != 0) {
					ranking1.setBackgroundResource(player.getCrownIcon());
				}
				else {
					ranking1.setBackgroundResource(R.drawable.icon_playknobel);
				}

				if (player.profile != null && player.profile.online) {
					mobile1.setVisibility(View.VISIBLE);	        		
				}
	        	// The checks are nested, so seat 3 is only looked at when seat 2 exists, and seat
	        	// 4 only when seat 3 exists.
	        	if (playerSquare > 1) {
	        		tableLayoutPlayer2Layout.setVisibility(View.VISIBLE);
		        	player2Image.setVisibility(View.VISIBLE);

		        	name2.setVisibility(View.VISIBLE);
		        	if (players > 1) {
		        		player = p.participants.elementAt(1);
		        		name2.setText(player.name);
		        		
		        		name2.setTextColor(player.getBackgroundColor());
		        		player2Image.setBackgroundResource(R.drawable.knobel_icon_tournamentplayer01);
						if (player.ranking != 0) {
		        			ranking2.setBackgroundResource(player.getCrownIcon());
		        		}
		        		else {
		        			ranking2.setBackgroundResource(R.drawable.icon_playknobel);
		        		}

						if (player.profile != null && player.profile.online) {
							mobile2.setVisibility(View.VISIBLE);	        		
		        		}
		        	}
		        	else {
		        		name2.setText(R.string.free_place);
				        name2.setTextColor(Color.YELLOW);
				        
				        player2Image.setBackgroundResource(R.drawable.knobel_icon_tournamentplayer02);
				        // The ranking background is cleared so a free seat does not keep the crown
				        // of a player a recycled row showed before.
				        ranking2.setBackgroundDrawable(null);
		        	}
		        	
		        	if (playerSquare > 2) {
		        		// A third seat needs the second row of the grid and its kind row, which
		        		// start hidden above.
		        		tableLayoutRow1Layout.setVisibility(View.VISIBLE);
		        		tableLayoutKindRow1Layout.setVisibility(View.VISIBLE);
			        	player3Image.setVisibility(View.VISIBLE);
			        	
			        	name3.setVisibility(View.VISIBLE);
			        	if (players > 2) {
			        		player = p.participants.elementAt(2);
			        		name3.setText(player.name);

			        		name3.setTextColor(player.getBackgroundColor());
			        		player3Image.setBackgroundResource(R.drawable.knobel_icon_tournamentplayer01);
							if (player.ranking != 0) {
			        			ranking3.setBackgroundResource(player.getCrownIcon());
			        		}
			        		else {
			        			ranking3.setBackgroundResource(R.drawable.icon_playknobel);
			        		}
							if (player.profile != null && player.profile.online) {
								mobile3.setVisibility(View.VISIBLE);	        		
			        		}
			        	}
			        	else {
			        		name3.setText(R.string.free_place);
					        name3.setTextColor(Color.YELLOW);
					        
					        player3Image.setBackgroundResource(R.drawable.knobel_icon_tournamentplayer02);
					        ranking3.setBackgroundDrawable(null);
			        	}
				        	
			        	if (playerSquare > 3) {
		        		    tableLayoutPlayer4Layout.setVisibility(View.VISIBLE);
				        	player4Image.setVisibility(View.VISIBLE);
			
				        	name4.setVisibility(View.VISIBLE);
				        	if (players > 3) {
				        		player = p.participants.elementAt(3);
				        		name4.setText(player.name);
				        		
				        		name4.setTextColor(player.getBackgroundColor());
				        		player4Image.setBackgroundResource(R.drawable.knobel_icon_tournamentplayer01);
								if (player.ranking != 0) {
				        			ranking4.setBackgroundResource(player.getCrownIcon());
				        		}
				        		else {
				        			ranking4.setBackgroundResource(R.drawable.icon_playknobel);
				        		}
								if (player.profile != null && player.profile.online) {
									mobile4.setVisibility(View.VISIBLE);	        		
				        		}
				        	}
				        	else {
				        		name4.setText(R.string.free_place);
						        name4.setTextColor(Color.YELLOW);
						        
						        player4Image.setBackgroundResource(R.drawable.knobel_icon_tournamentplayer02);
						        ranking4.setBackgroundDrawable(null);
				        	}
			    		}
		        	}
	        	}
        	}
	        
	        // Asks for a new layout pass, since many child views changed between VISIBLE and GONE
	        // during this bind.
	        convertView.requestLayout();
    	}
 
        // Returns either the bound row or the blank row built for an out-of-range position.
        return convertView;
    }
    
}
