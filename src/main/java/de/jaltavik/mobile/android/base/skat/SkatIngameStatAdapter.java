/*
 * Renders the in-game score sheet as list rows, one per GameState, in either a prize layout or a
 * pub layout chosen at construction. Every row view holds a header, a game row and a bottom
 * summary section for both sheets, and getView shows only one of these six sections, chosen by
 * position. Position 0 is the header with the three player names, taken from the first item. The
 * last position is the summary, and every position in between is one game. The list therefore
 * needs at least three items before any names or scores appear.
 */
package de.jaltavik.mobile.android.base.skat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.skat.bidding.GameState;

import java.util.List;

/**
 * Keeps no state beyond its two fields and the item list held by ArrayAdapter, so that list's
 * order alone decides which item becomes the header, a game or the summary.
 */
public final class SkatIngameStatAdapter
  extends ArrayAdapter<GameState>
{
  private static final String logTag = SkatStatisticAdapter.class.getName();
  /**
   * Set once in the constructor: true shows the prize sections of every row, false shows the pub
   * sections.
   */
  private boolean prizeMode;
  /**
   * The layout inflated for every row. It must contain the ids of all six section layouts and
   * their text views, because getView looks up all six whenever the position is in range.
   */
  private int rowLayoutRes;
  
  /**
   * paramInt is passed to ArrayAdapter and also kept for getView's own inflation, so both use the
   * same row layout.
   */
  public SkatIngameStatAdapter(Context paramContext, int paramInt, List<GameState> paramList, boolean paramBoolean)
  {
    super(paramContext, paramInt, paramList);
    this.rowLayoutRes = paramInt;
    this.prizeMode = paramBoolean;
  }
  
  /**
   * Returns false, so the list asks isEnabled for each position instead of treating every row as
   * enabled.
   */
  public final boolean areAllItemsEnabled()
  {
    return false;
  }
  
  /**
   * Binds the row at paramInt and reuses the supplied view when the list passes one in.
   */
  public final View getView(int paramInt, View view, ViewGroup paramViewGroup)
  {
    // A position past the end gets a freshly inflated row with nothing bound, instead of a call to
    // getItem out of range.
    if (paramInt >= getCount())
    {
      view = LayoutInflater.from(paramViewGroup.getContext()).inflate(this.rowLayoutRes, paramViewGroup, false);
      new StringBuilder().append("getView ERROR: ").append(paramInt).append(" >= ").append(getCount());
    }
    else
    {
      GameState gs = (GameState)getItem(paramInt);
      // A recycled view is used as it is. Every branch below sets the visibility of all six
      // sections, so sections left visible at the view's old position are hidden again.
      if (view == null) {
        view = LayoutInflater.from(paramViewGroup.getContext()).inflate(this.rowLayoutRes, paramViewGroup, false);
      }
      LinearLayout pubHeaderLayout = 
	        (LinearLayout)view.findViewById(R.id.skat_ingame_stat_headerlayout_pub);
	      LinearLayout prizeHeaderLayout = 
	        (LinearLayout)view.findViewById(R.id.skat_ingame_stat_headerlayout_prize);
	      LinearLayout pubLayout = 
	        (LinearLayout)view.findViewById(R.id.skat_ingame_stat_publayout);
	      LinearLayout prizeLayout = 
	        (LinearLayout)view.findViewById(R.id.skat_ingame_stat_prizelayout);
	      LinearLayout pubBottomLayout = 
	        (LinearLayout)view.findViewById(R.id.skat_ingame_stat_bottomlayout_pub);
	      LinearLayout prizeBottomLayout = 
	        (LinearLayout)view.findViewById(R.id.skat_ingame_stat_bottomlayout_prize);
	      // True only with more than two items: the header, at least one game and the summary.
	      // With a count of 2 or less, the header shows blank names and the summary shows blanks
	      // or zeros, and no names or scores are read. The game-row branch cannot be reached then,
	      // because positions 0 and count-1 cover the whole list.
	      boolean playersEntered = getCount() > 2;
	      if (this.prizeMode)
	      {
	        // Hides all pub sections first, so only prize sections can appear in this mode.
	        pubLayout.setVisibility(View.GONE);
	        pubBottomLayout.setVisibility(View.GONE);
	        pubHeaderLayout.setVisibility(View.GONE);
	        // Header row: the names come from the first item's playerNames at indices 0 to 2.
	        if (paramInt == 0)
	        {
	          prizeHeaderLayout.setVisibility(View.VISIBLE);
	          prizeLayout.setVisibility(View.GONE);
	          prizeBottomLayout.setVisibility(View.GONE);
	          ((TextView)view.findViewById(R.id.skat_ingame_stat_playername0_prize)).setText(playersEntered ? (String)gs.playerNames.get(0) : "");
	          ((TextView)view.findViewById(R.id.skat_ingame_stat_playername1_prize)).setText(playersEntered ? (String)gs.playerNames.get(1) : "");
	          ((TextView)view.findViewById(R.id.skat_ingame_stat_playername2_prize)).setText(playersEntered ? (String)gs.playerNames.get(2) : "");
	        }
	        else if (paramInt + 1 < getCount())
	        {
	          // Game row for positions 1 to getCount()-2. The game number shown equals the
	          // position, so the first game reads 1.
	          prizeLayout.setVisibility(View.VISIBLE);
	          prizeHeaderLayout.setVisibility(View.GONE);
	          prizeBottomLayout.setVisibility(View.GONE);
	          // The background cycles through three drawables by game number: position 1 uses
	          // rows1, 2 uses rows2, 3 uses rows3, and 4 starts again at rows1.
	          prizeLayout.setBackgroundResource((paramInt - 1) % 3 == 0 ? R.drawable.skat_stats_rows1 : (paramInt - 1) % 3 == 1 ? R.drawable.skat_stats_rows2 : R.drawable.skat_stats_rows3);
	          ((TextView)view.findViewById(R.id.skat_ingame_stat_spielnumber_prize)).setText(String.valueOf(paramInt));
	          // Each field below gets a String, because setText with an int would be read as a
	          // resource id. Numbers show only when positive, the bid shows in the plus or minus
	          // column by its sign, and flags show as x or blank. Only the player column matching
	          // gameLevel shows bidValues, trickCards and skatCards; the other two columns show
	          // --- and blanks. For example, gameLevel 1 fills only the second column.
	          TextView localTextView2 = 
	            (TextView)view.findViewById(R.id.skat_ingame_stat_grundwert_prize);
	          // The base-value view shows "E" when the value is 0 and the value itself otherwise,
	          // so a recycled row never keeps the text from its previous position.
	          if (gs.getGameValue() == 0) {
	            localTextView2.setText("E");
	          } else {
	            localTextView2.setText(String.valueOf(gs.getGameValue()));
	          }
	          ((TextView)view.findViewById(R.id.skat_ingame_stat_mit_prize)).setText(new StringBuilder().append(gs.declarer > 0 ? Integer.valueOf(gs.declarer) : "").toString());
	          ((TextView)view.findViewById(R.id.skat_ingame_stat_ohne_prize)).setText(new StringBuilder().append(gs.bidLevel > 0 ? Integer.valueOf(gs.bidLevel) : "").toString());
	          ((TextView)view.findViewById(R.id.skat_ingame_stat_hand_prize)).setText(new StringBuilder().append(gs.hand ? "x" : "").toString());
	          ((TextView)view.findViewById(R.id.skat_ingame_stat_schneider_prize)).setText(new StringBuilder().append(gs.schneider ? "x" : "").toString());
	          ((TextView)view.findViewById(R.id.skat_ingame_stat_schneiderangesagt_prize)).setText(new StringBuilder().append(gs.schwarz ? "x" : "").toString());
	          ((TextView)view.findViewById(R.id.skat_ingame_stat_schwarz_prize)).setText(new StringBuilder().append(gs.announced ? "x" : "").toString());
	          ((TextView)view.findViewById(R.id.skat_ingame_stat_schwarzangesagt_prize)).setText(new StringBuilder().append(gs.won ? "x" : "").toString());
	          ((TextView)view.findViewById(R.id.skat_ingame_stat_ouvert_prize)).setText(new StringBuilder().append(gs.ouvert ? "x" : "").toString());
	          ((TextView)view.findViewById(R.id.skat_ingame_stat_plus_prize)).setText(new StringBuilder().append(gs.bid > 0 ? Integer.valueOf(gs.bid) : "").toString());
	          ((TextView)view.findViewById(R.id.skat_ingame_stat_minus_prize)).setText(new StringBuilder().append(gs.bid < 0 ? Integer.valueOf(gs.bid) : "").toString());
	          ((TextView)view.findViewById(R.id.skat_ingame_stat_p1_prize)).setText(new StringBuilder().append(gs.gameLevel == 0 ? gs.bidValues.get(0) : "---").toString());
	          ((TextView)view.findViewById(R.id.skat_ingame_stat_p1_g_prize)).setText(new StringBuilder().append(gs.gameLevel == 0 ? gs.trickCards.get(0) : "").toString());
	          ((TextView)view.findViewById(R.id.skat_ingame_stat_p1_v_prize)).setText(new StringBuilder().append(gs.gameLevel == 0 ? gs.skatCards.get(0) : "").toString());
	          ((TextView)view.findViewById(R.id.skat_ingame_stat_p2_prize)).setText(new StringBuilder().append(gs.gameLevel == 1 ? gs.bidValues.get(1) : "---").toString());
	          ((TextView)view.findViewById(R.id.skat_ingame_stat_p2_g_prize)).setText(new StringBuilder().append(gs.gameLevel == 1 ? gs.trickCards.get(1) : "").toString());
	          ((TextView)view.findViewById(R.id.skat_ingame_stat_p2_v_prize)).setText(new StringBuilder().append(gs.gameLevel == 1 ? gs.skatCards.get(1) : "").toString());
	          ((TextView)view.findViewById(R.id.skat_ingame_stat_p3_prize)).setText(new StringBuilder().append(gs.gameLevel == 2 ? gs.bidValues.get(2) : "---").toString());
	          ((TextView)view.findViewById(R.id.skat_ingame_stat_p3_g_prize)).setText(new StringBuilder().append(gs.gameLevel == 2 ? gs.trickCards.get(2) : "").toString());
	          ((TextView)view.findViewById(R.id.skat_ingame_stat_p3_v_prize)).setText(new StringBuilder().append(gs.gameLevel == 2 ? gs.skatCards.get(2) : "").toString());
	          ((TextView)view.findViewById(R.id.skat_ingame_stat_gepasst_prize)).setText(new StringBuilder().append(gs.getGameValue() == 0 ? "x" : "").toString());
	        }
	        else
	        {
	          // Summary row at the last position: only the prize bottom section is shown.
	          prizeLayout.setVisibility(View.GONE);
	          prizeHeaderLayout.setVisibility(View.GONE);
	          prizeBottomLayout.setVisibility(View.VISIBLE);
	          // Counts games whose value is 0 among positions 1 to getCount()-2, the game rows,
	          // and shows the count in the passed column.
	          int noBids = 0;
	          // keeps the last game that was not passed
	          for (int i = 1; i < getCount() - 1; i++)
	          {
	            // gs starts as the summary item itself. A game valued 0 leaves gs unchanged, and
	            // any other game replaces it. If every game was valued 0, gs is still the summary
	            // item. Example: games valued 18, 0, 0 give noBids 2, and gs becomes the first
	            // game.
	            GameState tmpGs = (GameState)getItem(i);
	            if (tmpGs.getGameValue() == 0)
	            {
	              noBids++;
	              tmpGs = gs;
	            }
	            gs = tmpGs;
	          }
	          // Totals start from the chosen game's bidValues and then collect each player's won
	          // and lost amounts. Example: 30 + 150 + 200 gives 380 for player 1. All three totals
	          // stay at 0 without players.
	          int[] punkte = {
	            playersEntered ? gs.bidValues.get(0) : 0, 
	            playersEntered ? gs.bidValues.get(1) : 0, 
	            playersEntered ? gs.bidValues.get(2) : 0 };
	          ((TextView)view.findViewById(R.id.skat_ingame_bottom_p1_prize)).setText(new StringBuilder().append(playersEntered ? gs.bidValues.get(0) : 0).toString());
	          ((TextView)view.findViewById(R.id.skat_ingame_bottom_p1_g_prize)).setText(new StringBuilder().append(playersEntered ? gs.trickCards.get(0) : 0).toString());
	          ((TextView)view.findViewById(R.id.skat_ingame_bottom_p1_v_prize)).setText(new StringBuilder().append(playersEntered ? gs.skatCards.get(0) : 0).toString());
	          ((TextView)view.findViewById(R.id.skat_ingame_bottom_p2_prize)).setText(new StringBuilder().append(playersEntered ? gs.bidValues.get(1) : 0).toString());
	          ((TextView)view.findViewById(R.id.skat_ingame_bottom_p2_g_prize)).setText(new StringBuilder().append(playersEntered ? gs.trickCards.get(1) : 0).toString());
	          ((TextView)view.findViewById(R.id.skat_ingame_bottom_p2_v_prize)).setText(new StringBuilder().append(playersEntered ? gs.skatCards.get(1) : 0).toString());
	          ((TextView)view.findViewById(R.id.skat_ingame_bottom_p3_prize)).setText(new StringBuilder().append(playersEntered ? gs.bidValues.get(2) : 0).toString());
	          ((TextView)view.findViewById(R.id.skat_ingame_bottom_p3_g_prize)).setText(new StringBuilder().append(playersEntered ? gs.trickCards.get(2) : 0).toString());
	          ((TextView)view.findViewById(R.id.skat_ingame_bottom_p3_v_prize)).setText(new StringBuilder().append(playersEntered ? gs.skatCards.get(2) : 0).toString());
	          ((TextView)view.findViewById(R.id.skat_ingame_bottom_gepasst_prize)).setText(String.valueOf(noBids));
	          
	          // Won column for each player: (trickCards - skatCards) * 50. For example, 5 and 2
	          // give 150.
	          int p1Tricks = playersEntered ? gs.trickCards.get(0) : Integer.valueOf(0);
	          int p1Skat = playersEntered ? gs.skatCards.get(0) : Integer.valueOf(0);
	          int p1Won = (p1Tricks - p1Skat) * 50;
	          ((TextView)view.findViewById(R.id.skat_ingame_bottom_p1_w_prize)).setText(String.valueOf(p1Won));
	          // prizeMode is always true on this branch, so each won and lost amount is added to
	          // the player's total.
	          if (this.prizeMode) {
	            punkte[0] += p1Won;
	          }
	          int p2Tricks = playersEntered ? gs.trickCards.get(1) : Integer.valueOf(0);
	          int p2Skat = playersEntered ? gs.skatCards.get(1) : Integer.valueOf(0);
	          int p2Won = (p2Tricks - p2Skat) * 50;
	          ((TextView)view.findViewById(R.id.skat_ingame_bottom_p2_w_prize)).setText(String.valueOf(p2Won));
	          if (this.prizeMode) {
	            punkte[1] += p2Won;
	          }
	          int p3Tricks = playersEntered ? gs.trickCards.get(2) : Integer.valueOf(0);
	          int p3Skat = playersEntered ? gs.skatCards.get(2) : Integer.valueOf(0);
	          int p3Won = (p3Tricks - p3Skat) * 50;
	          ((TextView)view.findViewById(R.id.skat_ingame_bottom_p3_w_prize)).setText(String.valueOf(p3Won));
	          if (this.prizeMode) {
	            punkte[2] += p3Won;
	          }
	          // Lost column for each player: the other two players' skatCards summed, times 40.
	          int skat0 = playersEntered ? gs.skatCards.get(0) : 0;
	          int skat1 = playersEntered ? gs.skatCards.get(1) : 0;
	          int skat2 = playersEntered ? gs.skatCards.get(2) : 0;
	          int skatSum01 = skat0 + skat1;
	          // Each player's own skat value is subtracted from the sum of all three. Example:
	          // skat values 1, 2 and 3 give (6 - 1) * 40 = 200 for player 1, 160 for player 2 and
	          // 120 for player 3.
	          int diffH = (skatSum01 + skat2 - (playersEntered ? gs.skatCards.get(0) : 0)) * 40;
	          ((TextView)view.findViewById(R.id.skat_ingame_bottom_p1_l_prize)).setText(String.valueOf(diffH));
	          if (this.prizeMode) {
	            punkte[0] += diffH;
	          }
	          int skatTotal = skat0 + skat1 + skat2;
	          int diffM = (skatTotal - (playersEntered ? gs.skatCards.get(1) : 0)) * 40;
	          ((TextView)view.findViewById(R.id.skat_ingame_bottom_p2_l_prize)).setText(String.valueOf(diffM));
	          if (this.prizeMode) {
	            punkte[1] += diffM;
	          }
	          int diffV = (skat0 + skat1 + skat2 - (playersEntered ? gs.skatCards.get(2) : 0)) * 40;
	          ((TextView)view.findViewById(R.id.skat_ingame_bottom_p3_l_prize)).setText(String.valueOf(diffV));
	          if (this.prizeMode) {
	            punkte[2] += diffV;
	          }
	          ((TextView)view.findViewById(R.id.skat_ingame_bottom_p1_sum_prize)).setText(new StringBuilder().append("").append(punkte[0]).toString());
	          ((TextView)view.findViewById(R.id.skat_ingame_bottom_p2_sum_prize)).setText(new StringBuilder().append("").append(punkte[1]).toString());
	          ((TextView)view.findViewById(R.id.skat_ingame_bottom_p3_sum_prize)).setText(new StringBuilder().append("").append(punkte[2]).toString());
	        }
	      }
	      else
	      {
	        // Pub mode: hides all prize sections first, so only pub sections can appear.
	        prizeLayout.setVisibility(View.GONE);
	        prizeHeaderLayout.setVisibility(View.GONE);
	        prizeBottomLayout.setVisibility(View.GONE);
	        // Header row: fills the pub name views from the first item, the same way as the prize
	        // header.
	        if (paramInt == 0)
	        {
	          pubHeaderLayout.setVisibility(View.VISIBLE);
	          pubLayout.setVisibility(View.GONE);
	          pubBottomLayout.setVisibility(View.GONE);
	          ((TextView)view.findViewById(R.id.skat_ingame_stat_playername0_pub)).setText(playersEntered ? (String)gs.playerNames.get(0) : "");
	          ((TextView)view.findViewById(R.id.skat_ingame_stat_playername1_pub)).setText(playersEntered ? (String)gs.playerNames.get(1) : "");
	          ((TextView)view.findViewById(R.id.skat_ingame_stat_playername2_pub)).setText(playersEntered ? (String)gs.playerNames.get(2) : "");
	        }
	        else if (paramInt + 1 < getCount())
	        {
	          // Game row for positions 1 to getCount()-2, numbered by position like the prize
	          // sheet, with the same three-way background cycle using the pub drawables.
	          pubLayout.setVisibility(View.VISIBLE);
	          pubHeaderLayout.setVisibility(View.GONE);
	          pubBottomLayout.setVisibility(View.GONE);
	          // The base value shows the number when it is above 0. Otherwise it shows D if
	          // containsGrandMarker() is true, else R. This sheet has no trick or skat columns,
	          // but shows four more flags as x; only the gameLevel player's bidValues appears, and
	          // the other two columns show ---.
	          pubLayout.setBackgroundResource((paramInt - 1) % 3 == 0 ? R.drawable.skat_stats_rows1_pub : (paramInt - 1) % 3 == 1 ? R.drawable.skat_stats_rows2_pub : R.drawable.skat_stats_rows3_pub);
	          
	          ((TextView)view.findViewById(R.id.skat_ingame_stat_spielnumber_pub)).setText(String.valueOf(paramInt));
	          
	          ((TextView)view.findViewById(R.id.skat_ingame_stat_grundwert_pub)).setText(gs.getGameValue() > 0 ? "" + gs.getGameValue() : gs.containsGrandMarker() ? "D" : "R");
	          
	          ((TextView)view.findViewById(R.id.skat_ingame_stat_mit_pub)).setText(new StringBuilder().append(gs.declarer > 0 ? Integer.valueOf(gs.declarer) : "").toString());
	          ((TextView)view.findViewById(R.id.skat_ingame_stat_ohne_pub)).setText(new StringBuilder().append(gs.bidLevel > 0 ? Integer.valueOf(gs.bidLevel) : "").toString());
	          ((TextView)view.findViewById(R.id.skat_ingame_stat_hand_pub)).setText(new StringBuilder().append(gs.hand ? "x" : "").toString());
	          ((TextView)view.findViewById(R.id.skat_ingame_stat_schneider_pub)).setText(new StringBuilder().append(gs.schneider ? "x" : "").toString());
	          ((TextView)view.findViewById(R.id.skat_ingame_stat_schneiderangesagt_pub)).setText(new StringBuilder().append(gs.schwarz ? "x" : "").toString());
	          ((TextView)view.findViewById(R.id.skat_ingame_stat_schwarz_pub)).setText(new StringBuilder().append(gs.announced ? "x" : "").toString());
	          ((TextView)view.findViewById(R.id.skat_ingame_stat_schwarzangesagt_pub)).setText(new StringBuilder().append(gs.won ? "x" : "").toString());
	          ((TextView)view.findViewById(R.id.skat_ingame_stat_ouvert_pub)).setText(new StringBuilder().append(gs.ouvert ? "x" : "").toString());
	          ((TextView)view.findViewById(R.id.skat_ingame_stat_contra_pub)).setText(new StringBuilder().append(gs.played ? "x" : "").toString());
	          ((TextView)view.findViewById(R.id.skat_ingame_stat_re_pub)).setText(new StringBuilder().append(gs.finished ? "x" : "").toString());
	          ((TextView)view.findViewById(R.id.skat_ingame_stat_ramsch_pub)).setText(new StringBuilder().append(gs.locked ? "x" : "").toString());
	          ((TextView)view.findViewById(R.id.skat_ingame_stat_bock_pub)).setText(new StringBuilder().append(gs.started ? "x" : "").toString());
	          
	          ((TextView)view.findViewById(R.id.skat_ingame_stat_plus_pub)).setText(new StringBuilder().append(gs.bid > 0 ? Integer.valueOf(gs.bid) : "").toString());
	          ((TextView)view.findViewById(R.id.skat_ingame_stat_minus_pub)).setText(new StringBuilder().append(gs.bid < 0 ? Integer.valueOf(gs.bid) : "").toString());
	          
	          ((TextView)view.findViewById(R.id.skat_ingame_stat_player1_pub)).setText(new StringBuilder().append(gs.gameLevel == 0 ? gs.bidValues.get(0) : "---").toString());
	          ((TextView)view.findViewById(R.id.skat_ingame_stat_player2_pub)).setText(new StringBuilder().append(gs.gameLevel == 1 ? gs.bidValues.get(1) : "---").toString());
	          ((TextView)view.findViewById(R.id.skat_ingame_stat_player3_pub)).setText(new StringBuilder().append(gs.gameLevel == 2 ? gs.bidValues.get(2) : "---").toString());
	        }
	        else
	        {
	          // Summary row: shows the last item's bidValues for each player, or blanks without
	          // players. Unlike the prize sheet, nothing is counted or summed here.
	          pubLayout.setVisibility(View.GONE);
	          pubHeaderLayout.setVisibility(View.GONE);
	          pubBottomLayout.setVisibility(View.VISIBLE);
	          ((TextView)view.findViewById(R.id.skat_ingame_stat_bottom_player1_pub)).setText(new StringBuilder().append(playersEntered ? gs.bidValues.get(0) : "").toString());
	          ((TextView)view.findViewById(R.id.skat_ingame_stat_bottom_player2_pub)).setText(new StringBuilder().append(playersEntered ? gs.bidValues.get(1) : "").toString());
	          ((TextView)view.findViewById(R.id.skat_ingame_stat_bottom_player3_pub)).setText(new StringBuilder().append(playersEntered ? gs.bidValues.get(2) : "").toString());
	        }
	      }
    }
    return view;
  }
}
