/*
 * Binds each Table from the backing list to one inflated list row. It turns the model's flags into
 * visibility and artwork, and it wires a click handler that opens a detail activity. getView first
 * resets every optional view to a baseline. It then re-enables parts according to the open,
 * started and automatic flags and the seat count in stage, because recycled rows keep whatever the
 * entry they showed before had set. Seat occupants come from Table.findPlayerAtPlace, names and
 * colours from Player, and the fee from Table.getFee. Money and time formatting and the row
 * background come from the ChatManager singleton.
 */
package de.jaltavik.mobile.android.base.canasta;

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
import de.jaltavik.mobile.android.base.canasta.model.Player;
import de.jaltavik.mobile.android.base.canasta.model.Table;

import java.util.List;

public class CanastaTableAdapter extends ArrayAdapter<Table> {
   private static final String logTag = CanastaTableAdapter.class.getName();

   /**
    * Row layout passed to the constructor. getView inflates it itself whenever no recycled view is
    * supplied, so it must contain every canastatable_* id looked up there; otherwise a lookup
    * returns null and the first setter call on it fails.
    */
   private int layoutResource;


   public CanastaTableAdapter(Context context, int layoutResource, List<Table> objects) {
      super(context, layoutResource, objects);

      this.layoutResource = layoutResource;
   }


   @Override
   public boolean areAllItemsEnabled() {
      // Every row reports itself enabled. Clicks are handled by the listener that getView installs
      // on each row.
      return true;
   }


   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      // A position at or past getCount() has no Table to bind, so a fresh, unfilled row is
      // returned instead of calling getItem, which would fail for an out-of-range index. With
      // three tables, position 3 takes this path.
      if (position >= getCount()) {
         convertView = LayoutInflater.from(parent.getContext()).inflate(layoutResource, parent, false);
         return convertView;
      }

      final Table table = getItem(position);

      // Only a null convertView is inflated. A recycled row is reused as it is, which is why every
      // view below has its visibility and content set again.
      if (convertView == null) {
         convertView = LayoutInflater.from(parent.getContext()).inflate(layoutResource, parent, false);
      }
      // The tag is overwritten on every bind so that the click handler reads the Table the row
      // shows now, not the one it showed when the row was created.
      convertView.setTag(table);
      convertView.setClickable(true);
      convertView.setFocusable(true);
      convertView.setBackgroundDrawable(ChatManager.getInstance().getSkatCellDrawable2());
      // A new listener replaces any earlier one on each bind. The open flag is checked before
      // automatic, so an entry with both set opens the tournament screen with its tableId as
      // "tournamentid". An automatic table opens its screen with no extra, and any other table
      // passes its tableId as "tableid".
      convertView.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            final Table table = (Table)view.getTag();
            if (table.open) {
               final Intent intent = new Intent(getContext(), CanastaDetailTournamentActivity.class);
               intent.putExtra("tournamentid", table.tableId);
               getContext().startActivity(intent);
            }
            else if (table.automatic) {
               final Intent intent = new Intent(getContext(), CanastaDetailAutomaticTableActivity.class);
               getContext().startActivity(intent);
            }
            else {
               final Intent intent = new Intent(getContext(), CanastaDetailTableActivity.class);
               intent.putExtra("tableid", table.tableId);
               getContext().startActivity(intent);
            }
         }
      });

      // Tisch Art anzeigen: rot bei Einsatz oder Turnier, sonst grau
      final LinearLayout kindLayout = (LinearLayout)convertView.findViewById(R.id.canastatable_kind);
      kindLayout.setVisibility(View.VISIBLE);
      // getFee() is nonzero only for premium or featured tables, so either flag, or a started
      // table, selects the red icon.
      if ((table.getFee() > 0) || (table.started)) {
         // Turnier oder Einsatz
         kindLayout.setBackgroundResource(R.drawable.knobel_icon_tournamentred01);
      }
      else {
         kindLayout.setBackgroundResource(R.drawable.knobel_icon_tournamentgrey01);
      }

      // All views are looked up by id on every bind; no holder object is cached on the row.
      final ImageView tournamentImage = (ImageView)convertView.findViewById(R.id.canastatable_tournament_symbol);
      final ImageView automaticImage = (ImageView)convertView.findViewById(R.id.canastatable_automatic_symbol);
      final ImageView player1Image = (ImageView)convertView.findViewById(R.id.canastatable_player1_image);
      final ImageView player2Image = (ImageView)convertView.findViewById(R.id.canastatable_player2_image);
      final ImageView player3Image = (ImageView)convertView.findViewById(R.id.canastatable_player3_image);
      final ImageView player4Image = (ImageView)convertView.findViewById(R.id.canastatable_player4_image);
      final TextView player1Name = (TextView)convertView.findViewById(R.id.canastatable_name1);
      final TextView player2Name = (TextView)convertView.findViewById(R.id.canastatable_name2);
      final TextView player3Name = (TextView)convertView.findViewById(R.id.canastatable_name3);
      final TextView player4Name = (TextView)convertView.findViewById(R.id.canastatable_name4);
      final ImageView player1Ranking = (ImageView)convertView.findViewById(R.id.canastatable_ranking1);
      final ImageView player2Ranking = (ImageView)convertView.findViewById(R.id.canastatable_ranking2);
      final ImageView player3Ranking = (ImageView)convertView.findViewById(R.id.canastatable_ranking3);
      final ImageView player4Ranking = (ImageView)convertView.findViewById(R.id.canastatable_ranking4);
      final ImageView image1 = (ImageView)convertView.findViewById(R.id.canastatable_mobile1);
      final ImageView image2 = (ImageView)convertView.findViewById(R.id.canastatable_mobile2);
      final ImageView image3 = (ImageView)convertView.findViewById(R.id.canastatable_mobile3);
      final ImageView image4 = (ImageView)convertView.findViewById(R.id.canastatable_mobile4);
      final TextView prizeHeader = (TextView)convertView.findViewById(R.id.canastatable_prize_header);
      final TextView prize = (TextView)convertView.findViewById(R.id.canastatable_prize);
      final TextView tournamentName1 = (TextView)convertView.findViewById(R.id.canastatable_tournament_name1);
      final TextView tournamentName2 = (TextView)convertView.findViewById(R.id.canastatable_tournament_name2);
      final TextView tournamentName3 = (TextView)convertView.findViewById(R.id.canastatable_tournament_name3);
      final LinearLayout table1Layout = (LinearLayout)convertView.findViewById(R.id.canastatable_table_layout);
      final LinearLayout table2Layout = (LinearLayout)convertView.findViewById(R.id.canastatable_table_row1_layout);
      final LinearLayout player2Layout = (LinearLayout)convertView.findViewById(R.id.canastatable_table_player2_layout);
      final LinearLayout player4Layout = (LinearLayout)convertView.findViewById(R.id.canastatable_table_player4_layout);
      final LinearLayout tournamentLayout = (LinearLayout)convertView.findViewById(R.id.canastatable_tournament_layout);
      final LinearLayout kindRow0Layout = (LinearLayout)convertView.findViewById(R.id.canastatable_table_kind_row0_layout);
      final LinearLayout kindRow1Layout = (LinearLayout)convertView.findViewById(R.id.canastatable_table_kind_row1_layout);

      // Einsatz anzeigen oder ausblenden
      if (table.getFee() > 0) {
         prize.setText(ChatManager.getInstance().formatMoneyCr(table.getFee()));
         prizeHeader.setVisibility(View.VISIBLE);
         prize.setVisibility(View.VISIBLE);
      }
      else {
         prizeHeader.setVisibility(View.INVISIBLE);
         prize.setVisibility(View.INVISIBLE);
      }

      // The four online markers and the automatic symbol start hidden on every bind. The branches
      // below only switch them on, so a recycled row cannot keep a marker from its previous table.
      image1.setVisibility(View.GONE);
      image2.setVisibility(View.GONE);
      image3.setVisibility(View.GONE);
      image4.setVisibility(View.GONE);
      automaticImage.setVisibility(View.GONE);
      // An open entry is drawn as a tournament. The seat section and both kind rows collapse, and
      // three text lines show the formatted start time, the round number and the summed prize
      // money.
      if (table.open) {
         table1Layout.setVisibility(View.GONE);
         kindRow0Layout.setVisibility(View.GONE);
         kindRow1Layout.setVisibility(View.GONE);
         tournamentLayout.setVisibility(View.VISIBLE);
         tournamentImage.setVisibility(View.VISIBLE);
         player1Image.setVisibility(View.GONE);
         player2Image.setVisibility(View.GONE);
         player3Image.setVisibility(View.GONE);
         player4Image.setVisibility(View.GONE);
         tournamentName1.setText(parent.getContext().getString(R.string.tournament_start, table.formattedTotal));
         tournamentName2.setText(parent.getContext().getString(R.string.tournament_users, table.roundNumber));
         // Sums every value in scores. For scores 100, 250 and 50 the total is 400, which
         // formatMoneyCr turns into the text passed to the tournament_chance string.
         int moneyTotal = 0;
         for (int i = 0; i < table.scores.size(); ++i)
            moneyTotal += table.scores.elementAt(i);
         tournamentName3.setText(parent.getContext().getString(R.string.tournament_chance, ChatManager.getInstance().formatMoneyCr(moneyTotal)));
      }
      else {
         // For a table that is not open, started takes precedence over automatic. Each branch
         // decides which symbol is shown and whether the first kind row and the first seat's image
         // are visible.
         if (table.started) {
            tournamentImage.setVisibility(View.VISIBLE);
            player1Image.setVisibility(View.GONE);
            player2Image.setVisibility(View.GONE);
            player3Image.setVisibility(View.GONE);
            player4Image.setVisibility(View.GONE);
            kindRow0Layout.setVisibility(View.GONE);
         } else if (table.automatic) {
            automaticImage.setVisibility(View.VISIBLE);
            tournamentImage.setVisibility(View.GONE);
            player1Image.setVisibility(View.GONE);
            kindRow0Layout.setVisibility(View.GONE);
         } else {
            tournamentImage.setVisibility(View.GONE);
            player1Image.setVisibility(View.VISIBLE);
            kindRow0Layout.setVisibility(View.VISIBLE);
         }
         // Baseline for a table row: only the first row and the first seat's name are visible. The
         // stage checks below open further seats.
         table1Layout.setVisibility(View.VISIBLE);
         tournamentLayout.setVisibility(View.GONE);
         table2Layout.setVisibility(View.GONE);
         kindRow1Layout.setVisibility(View.GONE);
         player2Layout.setVisibility(View.GONE);
         player4Layout.setVisibility(View.GONE);
         player2Image.setVisibility(View.GONE);
         player3Image.setVisibility(View.GONE);
         player4Image.setVisibility(View.GONE);
         player1Name.setVisibility(View.VISIBLE);
         player2Name.setVisibility(View.GONE);
         player3Name.setVisibility(View.GONE);
         player4Name.setVisibility(View.GONE);

         table.players.size();
         // Seats are revealed cumulatively by stage. Above 0 fills seat 0; above 1 shows seat 1;
         // above 2 also shows the second row with seat 2; above 3 shows seat 3. With stage 2,
         // seats 0 and 1 are shown and the second row stays hidden.
         int stage = table.stage;
         if (stage > 0) {
            // The occupant of place 0 supplies name and colour. A nonzero getCrowns() selects the
            // icon from getCrownIcon(), while zero selects the plain canasta icon. The online
            // marker appears only when the player has a profile flagged online.
            final Player player = table.findPlayerAtPlace(0);
            player1Name.setText(player.name);
            player1Name.setTextColor(player.getColor());
            if (player.getCrowns() != 0) {
               player1Ranking.setBackgroundResource(player.getCrownIcon());
            } else {
               player1Ranking.setBackgroundResource(R.drawable.icon_playcanasta);
            }
            if ((player.profile != null) && (player.profile.online)) {
               image1.setVisibility(View.VISIBLE);
            }
         } else {
            // With stage 0 the first seat is shown as free: the free_place text in opaque yellow,
            // the free-seat image and no ranking icon.
            player1Name.setText(R.string.free_place);
            player1Name.setTextColor(0xffffff00);
            player1Image.setBackgroundResource(R.drawable.knobel_icon_tournamentplayer02);
            player1Ranking.setBackgroundDrawable(null);
         }

         if (stage > 1) {
            player2Layout.setVisibility(View.VISIBLE);
            player2Image.setVisibility(View.VISIBLE);
            player2Name.setVisibility(View.VISIBLE);
            // A seat within stage may still be empty; findPlayerAtPlace then returns null. An
            // empty seat is drawn as free, like seat 0 with stage 0, using image variant 02
            // instead of the occupied variant 01.
            final Player player = table.findPlayerAtPlace(1);
            if (player != null) {
               player2Name.setText(player.name);
               player2Name.setTextColor(player.getColor());
               player2Image.setBackgroundResource(R.drawable.knobel_icon_tournamentplayer01);
               if (player.getCrowns() != 0) {
                  player2Ranking.setBackgroundResource(player.getCrownIcon());
               } else {
                  player2Ranking.setBackgroundResource(R.drawable.icon_playcanasta);
               }
               if ((player.profile != null) && (player.profile.online)) {
                  image2.setVisibility(View.VISIBLE);
               }
            } else {
               player2Name.setText(R.string.free_place);
               player2Name.setTextColor(0xffffff00);
               player2Image.setBackgroundResource(R.drawable.knobel_icon_tournamentplayer02);
               player2Ranking.setBackgroundDrawable(null);
            }

            if (stage > 2) {
               table2Layout.setVisibility(View.VISIBLE);
               kindRow1Layout.setVisibility(View.VISIBLE);
               player3Image.setVisibility(View.VISIBLE);
               player3Name.setVisibility(View.VISIBLE);
               final Player player3 = table.findPlayerAtPlace(2);
               if (player3 != null) {
                  player3Name.setText(player3.name);
                  player3Name.setTextColor(player3.getColor());
                  player3Image.setBackgroundResource(R.drawable.knobel_icon_tournamentplayer01);
                  if (player3.getCrowns() != 0) {
                     player3Ranking.setBackgroundResource(player3.getCrownIcon());
                  } else {
                     player3Ranking.setBackgroundResource(R.drawable.icon_playcanasta);
                  }
                  if ((player3.profile != null) && (player3.profile.online)) {
                     image3.setVisibility(View.VISIBLE);
                  }
               } else {
                  player3Name.setText(R.string.free_place);
                  player3Name.setTextColor(0xffffff00);
                  player3Image.setBackgroundResource(R.drawable.knobel_icon_tournamentplayer02);
                  player3Ranking.setBackgroundDrawable(null);
               }

               if (stage > 3) {
                  player4Layout.setVisibility(View.VISIBLE);
                  player4Image.setVisibility(View.VISIBLE);
                  player4Name.setVisibility(View.VISIBLE);
                  final Player player4 = table.findPlayerAtPlace(3);
                  if (player4 != null) {
                     player4Name.setText(player4.name);
                     player4Name.setTextColor(player4.getColor());
                     player4Image.setBackgroundResource(R.drawable.knobel_icon_tournamentplayer01);
                     if (player4.getCrowns() != 0) {
                        player4Ranking.setBackgroundResource(player4.getCrownIcon());
                     } else {
                        player4Ranking.setBackgroundResource(R.drawable.icon_playcanasta);
                     }
                     if ((player4.profile != null) && (player4.profile.online)) {
                        image4.setVisibility(View.VISIBLE);
                     }
                  } else {
                     player4Name.setText(R.string.free_place);
                     player4Name.setTextColor(0xffffff00);
                     player4Image.setBackgroundResource(R.drawable.knobel_icon_tournamentplayer02);
                     player4Ranking.setBackgroundDrawable(null);
                  }
               }
            }
         }
      }

      // Requests a new layout pass because many child views switched between VISIBLE and GONE
      // during this bind.
      convertView.requestLayout();

      return convertView;
   }
}
