/*
 * Binds each tournament from an ArrayAdapter's list to one reused row layout, filling a header, a
 * prize table, a list of pairings and a list of participant rows. The layout holds fixed pools of
 * rows: 10 prize rows, 32 pairing rows and 70 team rows. The parallel ID arrays at the end of the
 * class address those pools by index, and getView shows the rows it fills and hides the rest.
 * Clicks start the tournament detail activity or the card activity, or report a knock through the
 * optional KnockListener. Before starting the card activity, a click writes the chosen profile
 * into ChatManager's shared myUser.
 */
package de.jaltavik.mobile.android.base.canasta;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.ReadCardActivity;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.Profile;
import de.jaltavik.mobile.android.base.canasta.model.GameValues;
import de.jaltavik.mobile.android.base.canasta.model.Pairing;
import de.jaltavik.mobile.android.base.canasta.model.Participant;
import de.jaltavik.mobile.android.base.canasta.model.Tournament;

import java.util.List;

/**
 * Adapter whose rows are built from one layout resource; most per-row behaviour depends on the
 * tournament's capacity and kind fields and on how many items the adapter holds.
 */
public class CanastaTournamentAdapter extends ArrayAdapter<Tournament> {
   private final static String TAG = CanastaTournamentAdapter.class.getName();

   /**
    * Kept for the localized place label used in the prize rows.
    */
   private Context context;
   /**
    * Layout resource inflated for every row, including the blank row returned for out-of-range
    * positions.
    */
   private int itemLayoutId;
   /**
    * Chooses the header's time format: formatDateTime when true, formatTime when false.
    */
   private boolean useAltScores;

   /**
    * Stores the layout id, the context and the header-format flag; the list itself is handed to
    * ArrayAdapter, which owns it and answers getCount and getItem.
    */
   public CanastaTournamentAdapter(Context context, int res, boolean altScores, List<Tournament> objects) {
      super(context, res, objects);
      itemLayoutId = res;
      this.context = context;
      useAltScores = altScores;
   }

   /**
    * Reports every row as enabled even though getView makes each row non-clickable; clicks reach
    * only the child views that get listeners below.
    */
   @Override
   public boolean areAllItemsEnabled() {
      return true;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      // A position at or past getCount() gets a freshly inflated, unbound layout rather than a
      // failed getItem lookup.
      if (position >= getCount()) {
         convertView = LayoutInflater.from(parent.getContext()).inflate(itemLayoutId, parent, false);
      } else {
         Tournament item = getItem(position);

         View tournamentEntry = null;

         // Reuses the recycled row when one is given, so every section below must reset what an
         // earlier tournament may have set: visibility, text, tags and listeners.
         if (convertView == null) {
            tournamentEntry = LayoutInflater.from(parent.getContext()).inflate( itemLayoutId, parent, false);
         } else {
            tournamentEntry = convertView;
         }
         
         // The row carries its tournament as its tag, the same object the join button carries.
         tournamentEntry.setTag(item);

         // The cell background is applied only when the list holds more than one tournament; with
         // a single item the row keeps whatever background it already has.
         if (getCount() >  1) {
        	 tournamentEntry.setBackgroundResource(R.drawable.skat_cell);
         }
         // The row itself takes no clicks or focus, and any old listener is dropped, so touches
         // are handled only by the join button, the team names and the team rows.
         tournamentEntry.setClickable(false);
         tournamentEntry.setFocusable(false);
         tournamentEntry.setOnClickListener(null);

         // header
         TextView tournamentHeader = (TextView)tournamentEntry.findViewById(R.id.canasta_tournamententry_header);
         String headerText;
         // Both formatters receive the same five start fields; the header then becomes the
         // formatted time, four spaces and the title.
         if (useAltScores) {
        	 headerText = ChatManager.formatDateTime(item.startMinute, item.startHour, item.startDay, item.startMonth, item.startYear);
         } else {
        	 headerText = ChatManager.formatTime(item.startMinute, item.startHour, item.startDay, item.startMonth, item.startYear);        	 
         }
         headerText += "    " + item.title;


         tournamentHeader.setText(headerText);

         ImageView headerStatus = (ImageView)tournamentEntry.findViewById(R.id.canasta_tournamententry_header_status);
         // capacity indexes the four-entry statusIcons array, so it must lie in 0 to 3 or this
         // line throws.
         headerStatus.setImageResource(statusIcons[item.capacity]);


         Button joinButton = (Button)tournamentEntry.findViewById(R.id.canasta_tournamententry_button_join);
         // The label follows the open flag: registered when true, participate when false.
         joinButton.setText(item.open ? R.string.registered : R.string.participate);
         // The button shows only when capacity is at most 2 and the list holds more than one
         // tournament; otherwise it is GONE and takes no space.
         joinButton.setVisibility(item.capacity <= 2 && getCount() > 1 ? Button.VISIBLE : Button.GONE);
         // The tournament travels in the button's tag, and the listener reads it back at click
         // time.
         joinButton.setTag(item);
         joinButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tournament tournament = (Tournament)v.getTag();
				// Capacity is checked again at click time, and only then is the detail activity
				// started with the tournament id under the extra key tournamentid.
				if (tournament.capacity <= 2) {
					final Intent detailIntent = new Intent(getContext(), de.jaltavik.mobile.android.base.canasta.CanastaDetailTournamentActivity.class);
					detailIntent.putExtra("tournamentid", tournament.id);
					getContext().startActivity(detailIntent);
				}
			}
		});
         
         
         /////////// places
         RelativeLayout placeLayout;
         TextView placeName, placeAmount;
         // Fills up to 10 prize rows; row i shows only when prizes has more than i entries, so a
         // tournament with 3 prizes shows rows 0 to 2 and hides 3 to 9.
         for (int i = 0; i < placeLayoutIds.length; ++i) {
        	 placeLayout = (RelativeLayout)tournamentEntry.findViewById(placeLayoutIds[i]);
         	if (item.prizes.size() > i) {
         		GameValues division;
         		String text = null;
         		// divisions may be shorter than prizes; a missing entry leaves division null and
         		// the row falls back to the place string.
         		if (item.divisions.size() > i) {
         			division = item.divisions.elementAt(i);
         		} else {
         			division = null;
         		}
         		// Java evaluates i+1 first and then appends, so i = 0 gives "1. " followed by the
         		// division label when capacity is 3 and a division exists, otherwise by the
         		// localized place string.
         		text = i+1 + ". " + ((division != null & item.capacity == 3) ? division.label : context.getString(R.string.place));
         		placeName = (TextView)tournamentEntry.findViewById(placeNameIds[i]);
         		placeName.setText(text);
         		// The prize is passed as an int to ChatManager's money formatter, and the result
         		// fills the amount cell of the same row index.
         		text = ChatManager.getInstance().formatMoneyCr(item.prizes.elementAt(i).intValue());
         		placeAmount = (TextView)tournamentEntry.findViewById(placeAmountIds[i]);
         		placeAmount.setText(text);
         		placeLayout.setVisibility(RelativeLayout.VISIBLE);
         	} else {
         		placeLayout.setVisibility(RelativeLayout.GONE);         		
         	}
         }

         ////////// pairings
         LinearLayout matchLayout;
         ImageView matchIcon;
         ImageView matchIcon2;
         String text1, text2, text3, text4, text5;
         int n1, n2;
         
         // Fills up to 32 pairing rows in order; pairings past the 32nd are not shown, and unused
         // rows are hidden so recycled rows don't keep old matches.
         for (int i = 0; i < matchLayoutIds.length; ++i) {
        	 matchLayout = (LinearLayout)tournamentEntry.findViewById(matchLayoutIds[i]);
         	if (item.pairings.size() > i) {
         		Pairing pairing = item.pairings.elementAt(i);
         		((TextView)tournamentEntry.findViewById(matchDescriptionIds[i])).setText(pairing.label);

         		
         		// Orientation rule: when the home participant's index equals the pairing's round,
         		// home is listed first; otherwise away goes first, or an empty name when away is
         		// null. With home.index 2 and round 2 the order is home then away; with home.index
         		// 1 and round 2 it is away then home.
         		text1 = pairing.home.index == pairing.round ? pairing.home.label : (pairing.away != null ? pairing.away.label : "");
         		text2 = pairing.home.index == pairing.round ? (pairing.away != null ? pairing.away.label : "") :  pairing.home.label;
         		// Scores follow the same swap as the names, so each score stays next to its own
         		// participant's name.
         		n1 = pairing.home.index == pairing.round ? pairing.homeScore : pairing.awayScore;
         		n2 = pairing.home.index == pairing.round ? pairing.awayScore : pairing.homeScore;
         		
         		text3 = String.valueOf(n1);
         		// text4 is just the second name; both scores are turned into strings before they
         		// are set.
         		text4 = text2;
         		text5 = String.valueOf(n2);
         		
         		((TextView)tournamentEntry.findViewById(matchFirstTeamNameIds[i])).setText(text1);
         		((TextView)tournamentEntry.findViewById(matchFirstTeamPointIds[i])).setText(text3);
         		((TextView)tournamentEntry.findViewById(matchSecondTeamNameIds[i])).setText(text4);
         		((TextView)tournamentEntry.findViewById(matchSecondTeamPointIds[i])).setText(text5);

         		matchIcon = (ImageView)tournamentEntry.findViewById(matchIconIds[i]);
         		// First icon: ic3 when played, otherwise ic8 when table is 3, otherwise ic7.
         		matchIcon.setImageResource(pairing.played ? R.drawable.ic3 : pairing.table == 3 ? R.drawable.ic8 :  R.drawable.ic7);

         		matchIcon2 = (ImageView)tournamentEntry.findViewById(matchIcon2Ids[i]);
         		// Second icon: ic3 and visible when played; ic4 and visible when unplayed with a
         		// table above 0 other than 3; otherwise ic4 but INVISIBLE, so the icon keeps its
         		// space in the row.
         		if (pairing.played) {
         			matchIcon2.setImageResource(R.drawable.ic3);
         			matchIcon2.setVisibility(ImageView.VISIBLE);
         		} else {
         			if (pairing.table > 0 && pairing.table != 3) {
         				matchIcon2.setImageResource(R.drawable.ic4);
         				matchIcon2.setVisibility(ImageView.VISIBLE);
         			} else {
             			matchIcon2.setImageResource(R.drawable.ic4);
             			matchIcon2.setVisibility(ImageView.INVISIBLE);         		
         			}
         		}

         		matchLayout.setVisibility(LinearLayout.VISIBLE);
         	} else {
         		matchLayout.setVisibility(LinearLayout.GONE);         		
         	}
         }

         ////////// teams
         RelativeLayout teamLayout;
         ImageView teamIcon;
         TextView teamName;
         // Counts the team rows used so far; it advances only for rows that are shown, so shown
         // entries pack into the top rows with no gaps.
         int teamIndex = 0;

         // The bound is the smaller of the participant count and the 70 team rows. Skipped
         // participants still use up loop steps, so with 75 participants of whom 5 are skipped in
         // the first 70, only 65 rows are filled.
         for (int i = 0; i < Math.min(item.participants.size(), teamLayoutIds.length); ++i) {
            final Participant participant = item.participants.elementAt(i);
            // Eliminated participants are left out only when capacity is below 2; at higher
            // capacities they are listed like the others.
            if (participant.eliminated && item.capacity < 2) {
            	/* silently ignore */ 
            } else {
            	teamLayout = (RelativeLayout)tournamentEntry.findViewById(teamLayoutIds[teamIndex]);
        		teamLayout.setVisibility(RelativeLayout.VISIBLE);
        		teamName = (TextView)tournamentEntry.findViewById(teamNameIds[teamIndex]);
        		teamName.setText(participant.name);

        		teamIcon = (ImageView)tournamentEntry.findViewById(teamIconIds[teamIndex]);
        		// The icon is looked up by name from the seed, so seed 5 loads the drawable named
        		// ic5 from this app's package.
        		teamIcon.setImageResource(parent.getResources()
        				.getIdentifier("ic"+participant.seed, "drawable", parent.getContext().getPackageName()));
        		teamIcon.setVisibility(ImageView.VISIBLE);
        		// Knocking is offered only when kind is 2, capacity is below 2, a listener is
        		// set, and the name differs, ignoring case, from the user's own nickname.
        		if (item.kind == 2 && item.capacity < 2 && knockListener != null && ! participant.name.equalsIgnoreCase(ChatManager.getInstance().myNickname)) {
        			// The participant travels in the name's tag, and the click handler reads it
        			// back and skips the knock when the tag is null.
        			teamName.setTag(participant);
        			teamName.setOnClickListener(new View.OnClickListener() { // knock 
        				@Override
        				public void onClick(View arg0) {
        					final Participant participant = (Participant)arg0.getTag();
        					if (participant != null) {
        						knockListener.knock(participant.name);
        					}
        				}
        			});
        		} else { // go to card
        			// Clears the knock tag and listener a recycled name view may still hold, so
        			// the name can no longer trigger a knock.
        			teamName.setTag(null);
        			teamName.setOnClickListener(null);
        			// The name is copied into a final local so the listener keeps the name from
        			// this binding.
        			final String teamNameString = participant.name;
        			teamLayout.setOnClickListener(new View.OnClickListener() {
        				@Override
        				public void onClick(View v) {
        					final Intent intent = new Intent(getContext(), ReadCardActivity.class);
        					intent.putExtra("username", teamNameString);
        					// Uses the known profile when ChatManager has one for this name;
        					// otherwise it builds a bare Profile from the name with state 0.
        					Profile visitor = ChatManager.getInstance().findUserByName(teamNameString);
        					if (visitor == null) {
        						visitor = new Profile(teamNameString);
        						visitor.setState(0);
        					}
        					// ChatManager's shared myUser is set before the activity starts, so it
        					// already points at this profile when the card activity opens.
        					ChatManager.getInstance().myUser = visitor;
        					// The disable_write_button extra is added only when ChatManager
        					// reports not hidden.
        					if (! ChatManager.getInstance().isHidden()) {
        						intent.putExtra("disable_write_button", "disable_write_button");
        					}
        					getContext().startActivity(intent);
         				}
        			});        			
        		}
        		++teamIndex;
            }
         }
         // When capacity is below 2, division labels fill the team rows left after the
         // participants, in division order.
         if (item.capacity < 2) {
        	 // the number of free slots is fixed before the divisions are added
        	 int freeTeamSlots = teamLayoutIds.length - teamIndex;
        	 // With 70 rows, 65 used by participants and 8 divisions, freeTeamSlots is 5, so only
        	 // the first 5 division labels are shown and teamIndex ends at 70.
        	 for (int i = 0; i < Math.min(item.divisions.size(), freeTeamSlots); ++i) {
        		 final GameValues division = item.divisions.elementAt(i);
        		 teamLayout = (RelativeLayout)tournamentEntry.findViewById(teamLayoutIds[teamIndex]);
        		 teamLayout.setVisibility(RelativeLayout.VISIBLE);
        		 teamName = (TextView)tournamentEntry.findViewById(teamNameIds[teamIndex]);
        		 teamName.setText(division.label);
					
        		 teamIcon = (ImageView)tournamentEntry.findViewById(teamIconIds[teamIndex]);
        		 // No image is set here, so the icon shows whatever image the view already holds.
        		 teamIcon.setVisibility(ImageView.VISIBLE);
        		 ++teamIndex;
        	 }
         }
         // Hides every team row from teamIndex to the end, clearing rows a recycled view showed
         // for a larger tournament.
         for (int i = teamIndex; i < teamLayoutIds.length; ++i) {
        	 teamLayout = (RelativeLayout)tournamentEntry.findViewById(teamLayoutIds[i]);
        	 teamLayout.setVisibility(RelativeLayout.GONE);
         }

         // The bound row becomes the return value; the out-of-range branch returns its blank
         // inflated layout instead.
         convertView = tournamentEntry;
      }
      return convertView;
   }


   /**
    * Prize row IDs; the three prize arrays are parallel, so index i in each must name the same
    * row, and all hold 10 entries.
    */
   int[]  placeLayoutIds = {R.id.canasta_place0_layout, R.id.canasta_place1_layout, R.id.canasta_place2_layout, R.id.canasta_place3_layout, R.id.canasta_place4_layout, R.id.canasta_place5_layout, R.id.canasta_place6_layout, R.id.canasta_place7_layout, R.id.canasta_place8_layout, R.id.canasta_place9_layout, };
   int[] placeNameIds = {R.id.canasta_place0_name, R.id.canasta_place1_name, R.id.canasta_place2_name, R.id.canasta_place3_name, R.id.canasta_place4_name, R.id.canasta_place5_name, R.id.canasta_place6_name, R.id.canasta_place7_name, R.id.canasta_place8_name, R.id.canasta_place9_name  };
   int[] placeAmountIds = {R.id.canasta_place0_amount, R.id.canasta_place1_amount, R.id.canasta_place2_amount, R.id.canasta_place3_amount, R.id.canasta_place4_amount, R.id.canasta_place5_amount, R.id.canasta_place6_amount, R.id.canasta_place7_amount, R.id.canasta_place8_amount, R.id.canasta_place9_amount  };

   /**
    * Pairing row IDs; the seven match arrays are parallel with 32 entries each, and the loop bound
    * comes from matchLayoutIds alone, so the others must be at least as long.
    */
   int[] matchLayoutIds = {R.id.canasta_match0_layout, R.id.canasta_match1_layout, R.id.canasta_match2_layout, R.id.canasta_match3_layout, R.id.canasta_match4_layout, R.id.canasta_match5_layout, R.id.canasta_match6_layout, R.id.canasta_match7_layout, R.id.canasta_match8_layout, R.id.canasta_match9_layout, R.id.canasta_match10_layout, R.id.canasta_match11_layout, R.id.canasta_match12_layout, R.id.canasta_match13_layout, R.id.canasta_match14_layout, R.id.canasta_match15_layout, R.id.canasta_match16_layout, R.id.canasta_match17_layout, R.id.canasta_match18_layout, R.id.canasta_match19_layout, R.id.canasta_match20_layout, R.id.canasta_match21_layout, R.id.canasta_match22_layout, R.id.canasta_match23_layout, R.id.canasta_match24_layout, R.id.canasta_match25_layout, R.id.canasta_match26_layout, R.id.canasta_match27_layout, R.id.canasta_match28_layout, R.id.canasta_match29_layout, R.id.canasta_match30_layout, R.id.canasta_match31_layout   };
   int[] matchDescriptionIds = {R.id.canasta_match0_description, R.id.canasta_match1_description, R.id.canasta_match2_description, R.id.canasta_match3_description, R.id.canasta_match4_description, R.id.canasta_match5_description, R.id.canasta_match6_description, R.id.canasta_match7_description, R.id.canasta_match8_description, R.id.canasta_match9_description, R.id.canasta_match10_description, R.id.canasta_match11_description, R.id.canasta_match12_description, R.id.canasta_match13_description, R.id.canasta_match14_description, R.id.canasta_match15_description, R.id.canasta_match16_description, R.id.canasta_match17_description, R.id.canasta_match18_description, R.id.canasta_match19_description, R.id.canasta_match20_description, R.id.canasta_match21_description, R.id.canasta_match22_description, R.id.canasta_match23_description, R.id.canasta_match24_description, R.id.canasta_match25_description, R.id.canasta_match26_description, R.id.canasta_match27_description, R.id.canasta_match28_description, R.id.canasta_match29_description, R.id.canasta_match30_description, R.id.canasta_match31_description   };
   int[] matchIconIds = {R.id.canasta_match0_icon, R.id.canasta_match1_icon, R.id.canasta_match2_icon, R.id.canasta_match3_icon, R.id.canasta_match4_icon, R.id.canasta_match5_icon, R.id.canasta_match6_icon, R.id.canasta_match7_icon, R.id.canasta_match8_icon, R.id.canasta_match9_icon, R.id.canasta_match10_icon, R.id.canasta_match11_icon, R.id.canasta_match12_icon, R.id.canasta_match13_icon, R.id.canasta_match14_icon, R.id.canasta_match15_icon, R.id.canasta_match16_icon, R.id.canasta_match17_icon, R.id.canasta_match18_icon, R.id.canasta_match19_icon, R.id.canasta_match20_icon, R.id.canasta_match21_icon, R.id.canasta_match22_icon, R.id.canasta_match23_icon, R.id.canasta_match24_icon, R.id.canasta_match25_icon, R.id.canasta_match26_icon, R.id.canasta_match27_icon, R.id.canasta_match28_icon, R.id.canasta_match29_icon, R.id.canasta_match30_icon, R.id.canasta_match31_icon   };
   int[] matchIcon2Ids = {R.id.canasta_match0_icon2, R.id.canasta_match1_icon2, R.id.canasta_match2_icon2, R.id.canasta_match3_icon2, R.id.canasta_match4_icon2, R.id.canasta_match5_icon2, R.id.canasta_match6_icon2, R.id.canasta_match7_icon2, R.id.canasta_match8_icon2, R.id.canasta_match9_icon2, R.id.canasta_match10_icon2, R.id.canasta_match11_icon2, R.id.canasta_match12_icon2, R.id.canasta_match13_icon2, R.id.canasta_match14_icon2, R.id.canasta_match15_icon2, R.id.canasta_match16_icon2, R.id.canasta_match17_icon2, R.id.canasta_match18_icon2, R.id.canasta_match19_icon2, R.id.canasta_match20_icon2, R.id.canasta_match21_icon2, R.id.canasta_match22_icon2, R.id.canasta_match23_icon2, R.id.canasta_match24_icon2, R.id.canasta_match25_icon2, R.id.canasta_match26_icon2, R.id.canasta_match27_icon2, R.id.canasta_match28_icon2, R.id.canasta_match29_icon2, R.id.canasta_match30_icon2, R.id.canasta_match31_icon2   };
   int[] matchFirstTeamNameIds = {R.id.canasta_match0_firstteam_names, R.id.canasta_match1_firstteam_names, R.id.canasta_match2_firstteam_names, R.id.canasta_match3_firstteam_names, R.id.canasta_match4_firstteam_names, R.id.canasta_match5_firstteam_names, R.id.canasta_match6_firstteam_names, R.id.canasta_match7_firstteam_names, R.id.canasta_match8_firstteam_names, R.id.canasta_match9_firstteam_names, R.id.canasta_match10_firstteam_names, R.id.canasta_match11_firstteam_names, R.id.canasta_match12_firstteam_names, R.id.canasta_match13_firstteam_names, R.id.canasta_match14_firstteam_names, R.id.canasta_match15_firstteam_names, R.id.canasta_match16_firstteam_names, R.id.canasta_match17_firstteam_names, R.id.canasta_match18_firstteam_names, R.id.canasta_match19_firstteam_names, R.id.canasta_match20_firstteam_names, R.id.canasta_match21_firstteam_names, R.id.canasta_match22_firstteam_names, R.id.canasta_match23_firstteam_names, R.id.canasta_match24_firstteam_names, R.id.canasta_match25_firstteam_names, R.id.canasta_match26_firstteam_names, R.id.canasta_match27_firstteam_names, R.id.canasta_match28_firstteam_names, R.id.canasta_match29_firstteam_names, R.id.canasta_match30_firstteam_names, R.id.canasta_match31_firstteam_names   };
   int[] matchFirstTeamPointIds = {R.id.canasta_match0_firstteam_points, R.id.canasta_match1_firstteam_points, R.id.canasta_match2_firstteam_points, R.id.canasta_match3_firstteam_points, R.id.canasta_match4_firstteam_points, R.id.canasta_match5_firstteam_points, R.id.canasta_match6_firstteam_points, R.id.canasta_match7_firstteam_points, R.id.canasta_match8_firstteam_points, R.id.canasta_match9_firstteam_points, R.id.canasta_match10_firstteam_points, R.id.canasta_match11_firstteam_points, R.id.canasta_match12_firstteam_points, R.id.canasta_match13_firstteam_points, R.id.canasta_match14_firstteam_points, R.id.canasta_match15_firstteam_points, R.id.canasta_match16_firstteam_points, R.id.canasta_match17_firstteam_points, R.id.canasta_match18_firstteam_points, R.id.canasta_match19_firstteam_points, R.id.canasta_match20_firstteam_points, R.id.canasta_match21_firstteam_points, R.id.canasta_match22_firstteam_points, R.id.canasta_match23_firstteam_points, R.id.canasta_match24_firstteam_points, R.id.canasta_match25_firstteam_points, R.id.canasta_match26_firstteam_points, R.id.canasta_match27_firstteam_points, R.id.canasta_match28_firstteam_points, R.id.canasta_match29_firstteam_points, R.id.canasta_match30_firstteam_points, R.id.canasta_match31_firstteam_points   };
   int[] matchSecondTeamNameIds = {R.id.canasta_match0_secondteam_names, R.id.canasta_match1_secondteam_names, R.id.canasta_match2_secondteam_names, R.id.canasta_match3_secondteam_names, R.id.canasta_match4_secondteam_names, R.id.canasta_match5_secondteam_names, R.id.canasta_match6_secondteam_names, R.id.canasta_match7_secondteam_names, R.id.canasta_match8_secondteam_names, R.id.canasta_match9_secondteam_names, R.id.canasta_match10_secondteam_names, R.id.canasta_match11_secondteam_names, R.id.canasta_match12_secondteam_names, R.id.canasta_match13_secondteam_names, R.id.canasta_match14_secondteam_names, R.id.canasta_match15_secondteam_names, R.id.canasta_match16_secondteam_names, R.id.canasta_match17_secondteam_names, R.id.canasta_match18_secondteam_names, R.id.canasta_match19_secondteam_names, R.id.canasta_match20_secondteam_names, R.id.canasta_match21_secondteam_names, R.id.canasta_match22_secondteam_names, R.id.canasta_match23_secondteam_names, R.id.canasta_match24_secondteam_names, R.id.canasta_match25_secondteam_names, R.id.canasta_match26_secondteam_names, R.id.canasta_match27_secondteam_names, R.id.canasta_match28_secondteam_names, R.id.canasta_match29_secondteam_names, R.id.canasta_match30_secondteam_names, R.id.canasta_match31_secondteam_names  };
   int[] matchSecondTeamPointIds = { R.id.canasta_match0_secondteam_points, R.id.canasta_match1_secondteam_points, R.id.canasta_match2_secondteam_points, R.id.canasta_match3_secondteam_points, R.id.canasta_match4_secondteam_points, R.id.canasta_match5_secondteam_points, R.id.canasta_match6_secondteam_points, R.id.canasta_match7_secondteam_points, R.id.canasta_match8_secondteam_points, R.id.canasta_match9_secondteam_points, R.id.canasta_match10_secondteam_points, R.id.canasta_match11_secondteam_points, R.id.canasta_match12_secondteam_points, R.id.canasta_match13_secondteam_points, R.id.canasta_match14_secondteam_points, R.id.canasta_match15_secondteam_points, R.id.canasta_match16_secondteam_points, R.id.canasta_match17_secondteam_points, R.id.canasta_match18_secondteam_points, R.id.canasta_match19_secondteam_points, R.id.canasta_match20_secondteam_points, R.id.canasta_match21_secondteam_points, R.id.canasta_match22_secondteam_points, R.id.canasta_match23_secondteam_points, R.id.canasta_match24_secondteam_points, R.id.canasta_match25_secondteam_points, R.id.canasta_match26_secondteam_points, R.id.canasta_match27_secondteam_points, R.id.canasta_match28_secondteam_points, R.id.canasta_match29_secondteam_points, R.id.canasta_match30_secondteam_points, R.id.canasta_match31_secondteam_points   };

   /**
    * Team row IDs; the three team arrays are parallel with 70 entries, and teamLayoutIds sets the
    * bounds used by every team loop.
    */
   int[] teamLayoutIds = { R.id.canasta_team0_layout, R.id.canasta_team1_layout, R.id.canasta_team2_layout, R.id.canasta_team3_layout, R.id.canasta_team4_layout, R.id.canasta_team5_layout, R.id.canasta_team6_layout, R.id.canasta_team7_layout, R.id.canasta_team8_layout, R.id.canasta_team9_layout, R.id.canasta_team10_layout, R.id.canasta_team11_layout, R.id.canasta_team12_layout, R.id.canasta_team13_layout, R.id.canasta_team14_layout, R.id.canasta_team15_layout, R.id.canasta_team16_layout, R.id.canasta_team17_layout, R.id.canasta_team18_layout, R.id.canasta_team19_layout, R.id.canasta_team20_layout, R.id.canasta_team21_layout, R.id.canasta_team22_layout, R.id.canasta_team23_layout, R.id.canasta_team24_layout, R.id.canasta_team25_layout, R.id.canasta_team26_layout, R.id.canasta_team27_layout, R.id.canasta_team28_layout, R.id.canasta_team29_layout, R.id.canasta_team30_layout, R.id.canasta_team31_layout, R.id.canasta_team32_layout, R.id.canasta_team33_layout, R.id.canasta_team34_layout, R.id.canasta_team35_layout, R.id.canasta_team36_layout, R.id.canasta_team37_layout, R.id.canasta_team38_layout, R.id.canasta_team39_layout, R.id.canasta_team40_layout, R.id.canasta_team41_layout, R.id.canasta_team42_layout, R.id.canasta_team43_layout, R.id.canasta_team44_layout, R.id.canasta_team45_layout, R.id.canasta_team46_layout, R.id.canasta_team47_layout, R.id.canasta_team48_layout, R.id.canasta_team49_layout, R.id.canasta_team50_layout, R.id.canasta_team51_layout, R.id.canasta_team52_layout, R.id.canasta_team53_layout, R.id.canasta_team54_layout, R.id.canasta_team55_layout, R.id.canasta_team56_layout, R.id.canasta_team57_layout, R.id.canasta_team58_layout, R.id.canasta_team59_layout, R.id.canasta_team60_layout, R.id.canasta_team61_layout, R.id.canasta_team62_layout, R.id.canasta_team63_layout, R.id.canasta_team64_layout, R.id.canasta_team65_layout, R.id.canasta_team66_layout, R.id.canasta_team67_layout, R.id.canasta_team68_layout, R.id.canasta_team69_layout };
   int[] teamIconIds = { R.id.canasta_team0_icon, R.id.canasta_team1_icon, R.id.canasta_team2_icon, R.id.canasta_team3_icon, R.id.canasta_team4_icon, R.id.canasta_team5_icon, R.id.canasta_team6_icon, R.id.canasta_team7_icon, R.id.canasta_team8_icon, R.id.canasta_team9_icon, R.id.canasta_team10_icon, R.id.canasta_team11_icon, R.id.canasta_team12_icon, R.id.canasta_team13_icon, R.id.canasta_team14_icon, R.id.canasta_team15_icon, R.id.canasta_team16_icon, R.id.canasta_team17_icon, R.id.canasta_team18_icon, R.id.canasta_team19_icon, R.id.canasta_team20_icon, R.id.canasta_team21_icon, R.id.canasta_team22_icon, R.id.canasta_team23_icon, R.id.canasta_team24_icon, R.id.canasta_team25_icon, R.id.canasta_team26_icon, R.id.canasta_team27_icon, R.id.canasta_team28_icon, R.id.canasta_team29_icon, R.id.canasta_team30_icon, R.id.canasta_team31_icon, R.id.canasta_team32_icon, R.id.canasta_team33_icon, R.id.canasta_team34_icon, R.id.canasta_team35_icon, R.id.canasta_team36_icon, R.id.canasta_team37_icon, R.id.canasta_team38_icon, R.id.canasta_team39_icon, R.id.canasta_team40_icon, R.id.canasta_team41_icon, R.id.canasta_team42_icon, R.id.canasta_team43_icon, R.id.canasta_team44_icon, R.id.canasta_team45_icon, R.id.canasta_team46_icon, R.id.canasta_team47_icon, R.id.canasta_team48_icon, R.id.canasta_team49_icon, R.id.canasta_team50_icon, R.id.canasta_team51_icon, R.id.canasta_team52_icon, R.id.canasta_team53_icon, R.id.canasta_team54_icon, R.id.canasta_team55_icon, R.id.canasta_team56_icon, R.id.canasta_team57_icon, R.id.canasta_team58_icon, R.id.canasta_team59_icon, R.id.canasta_team60_icon, R.id.canasta_team61_icon, R.id.canasta_team62_icon, R.id.canasta_team63_icon, R.id.canasta_team64_icon, R.id.canasta_team65_icon, R.id.canasta_team66_icon, R.id.canasta_team67_icon, R.id.canasta_team68_icon, R.id.canasta_team69_icon };
   int[] teamNameIds = { R.id.canasta_team0_name, R.id.canasta_team1_name, R.id.canasta_team2_name, R.id.canasta_team3_name, R.id.canasta_team4_name, R.id.canasta_team5_name, R.id.canasta_team6_name, R.id.canasta_team7_name, R.id.canasta_team8_name, R.id.canasta_team9_name, R.id.canasta_team10_name, R.id.canasta_team11_name, R.id.canasta_team12_name, R.id.canasta_team13_name, R.id.canasta_team14_name, R.id.canasta_team15_name, R.id.canasta_team16_name, R.id.canasta_team17_name, R.id.canasta_team18_name, R.id.canasta_team19_name, R.id.canasta_team20_name, R.id.canasta_team21_name, R.id.canasta_team22_name, R.id.canasta_team23_name, R.id.canasta_team24_name, R.id.canasta_team25_name, R.id.canasta_team26_name, R.id.canasta_team27_name, R.id.canasta_team28_name, R.id.canasta_team29_name, R.id.canasta_team30_name, R.id.canasta_team31_name, R.id.canasta_team32_name, R.id.canasta_team33_name, R.id.canasta_team34_name, R.id.canasta_team35_name, R.id.canasta_team36_name, R.id.canasta_team37_name, R.id.canasta_team38_name, R.id.canasta_team39_name, R.id.canasta_team40_name, R.id.canasta_team41_name, R.id.canasta_team42_name, R.id.canasta_team43_name, R.id.canasta_team44_name, R.id.canasta_team45_name, R.id.canasta_team46_name, R.id.canasta_team47_name, R.id.canasta_team48_name, R.id.canasta_team49_name, R.id.canasta_team50_name, R.id.canasta_team51_name, R.id.canasta_team52_name, R.id.canasta_team53_name, R.id.canasta_team54_name, R.id.canasta_team55_name, R.id.canasta_team56_name, R.id.canasta_team57_name, R.id.canasta_team58_name, R.id.canasta_team59_name, R.id.canasta_team60_name, R.id.canasta_team61_name, R.id.canasta_team62_name, R.id.canasta_team63_name, R.id.canasta_team64_name, R.id.canasta_team65_name, R.id.canasta_team66_name, R.id.canasta_team67_name, R.id.canasta_team68_name, R.id.canasta_team69_name }; 

   /**
    * Header status icons indexed directly by tournament capacity, one per value 0 to 3.
    */
   int[] statusIcons = { R.drawable.icn_t0, R.drawable.icn_t1, R.drawable.icn_t2,  R.drawable.icn_t3 };

   /**
    * Callback that receives the participant name when a team name is clicked in knock mode.
    */
   public interface KnockListener {
	   public void knock(String target);
   }
   /**
    * Null unless set by code in this package; while it is null no name gets a knock listener and
    * every team row opens the card instead.
    */
   KnockListener knockListener;

}
