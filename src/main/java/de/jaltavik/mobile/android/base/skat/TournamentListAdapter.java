/*
 * Binds ResultRecord items to rows of one inflated layout, one row per record, for a tournament
 * list. getView picks what a row shows from the record's score. A join button appears for scores
 * up to 2, and a status line for scores below 3 or exactly 3. Up to fifty player sub-rows are
 * filled from the record's entries, but only when the score is exactly 4. Each filled sub-row gets
 * its icon from updatePlayerIcon and a tap handler from setOnPlayerClick, which stores a profile
 * in the shared ChatManager singleton before opening ReadCardActivity. Row views may be recycled,
 * so every widget's visibility, text and listener is set again on each getView call, not just when
 * the layout is inflated.
 */
package de.jaltavik.mobile.android.base.skat;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.ReadCardActivity;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.Profile;
import de.jaltavik.mobile.android.base.skat.bidding.PlayerEntry;
import de.jaltavik.mobile.android.base.skat.bidding.ResultRecord;

import java.util.List;

/**
 * Array adapter to dynamically fill a list with items
 */
public class TournamentListAdapter extends ArrayAdapter<ResultRecord> 
{
	private static final String className = TournamentListAdapter.class.getName();
	/**
	 * Layout resource inflated for every row in getView. The same id is also passed to the
	 * ArrayAdapter superclass as its text view resource, but getView never calls super.getView, so
	 * only this field drives inflation.
	 */
	private int layoutResId;

	/**
	 * The list goes to ArrayAdapter, which supplies getCount and getItem as used in getView.
	 * textViewResourceId must be a full row layout holding all the ids looked up in getView,
	 * because it is what gets inflated.
	 */
	public TournamentListAdapter(Context context, int textViewResourceId, List<ResultRecord> resultRecords) 
	{
		super(context, textViewResourceId, resultRecords);
		this.layoutResId = textViewResourceId;
	}

	/**
	 * Tells the hosting list that every position is enabled and selectable, whatever the record's
	 * score or state.
	 */
	public boolean areAllItemsEnabled() 
	{
		return true;
	}
	
	/**
	 * Shows or hides the icon for one player entry and reports whether the icon is visible
	 * afterwards. An icon is set only when useIcon is true and the entry's number field is 1, 2, 4
	 * or 5. Any other number, such as 3 or 6, or useIcon false, hides the view. getView uses the
	 * returned flag to choose between the bare-label layout and the ranked-text layout for the
	 * sub-row.
	 */
	private static boolean updatePlayerIcon(boolean useIcon, ImageView imageView, PlayerEntry playerEntry)
	{
		if(useIcon && (playerEntry.number == 1 || playerEntry.number == 2 || playerEntry.number == 4 || playerEntry.number == 5))
		{
			// ic1 is the starting value, so number 1 falls through the else-if chain unchanged;
			// only 2, 4 and 5 replace it with their own drawable.
			int id = R.drawable.ic1;
			if(playerEntry.number == 2)
				id = R.drawable.ic2;
			else if(playerEntry.number == 4)
				id = R.drawable.ic4;
			else if(playerEntry.number == 5)
				id = R.drawable.ic5;
			
			imageView.setImageResource(id);
			// Visibility must be set explicitly here, because a recycled row may have had this
			// icon hidden by an earlier bind.
			imageView.setVisibility(View.VISIBLE);
		}
		else
		{
			// GONE rather than INVISIBLE, so the icon takes no space, and any icon left over from
			// a recycled row disappears.
			imageView.setVisibility(View.GONE);
		}
		
		// The result is read back from the view, so it matches what is now on screen. Example:
		// number 4 with useIcon true returns true, and number 3 returns false.
		return imageView.getVisibility() == View.VISIBLE; 
	}

	/**
	 * Builds or refreshes one row. Either it inflates a layout when none is supplied, or it reuses
	 * the recycled one, then overwrites every field from the record at this position. The score
	 * selects the state: up to 2 shows the join button; below 3 shows a count line; 3 shows the
	 * running status; 4 fills the player sub-rows; higher values hide the status and every
	 * sub-row.
	 */
	@Override
	public View getView(int position, View view, ViewGroup viewGroup) 
	{
		// Positions at or beyond getCount get a freshly inflated, unbound layout and return at
		// once. This happens before getItem could be asked for an index the list does not hold,
		// and the recycled view passed in is ignored.
		if (position >= getCount()) 
		{
			//This is a pseudo line
			view = LayoutInflater.from(viewGroup.getContext()).inflate(layoutResId, viewGroup, false);
			return view;
		}
		
		// Safe only because the check above guarantees position is below getCount.
		ResultRecord resultRecord = getItem(position);
		// A null view means there is nothing to recycle. attachToRoot is false because the list
		// attaches the returned view itself. A reused view keeps whatever the last bind set, which
		// is why everything below is reset.
		if (view == null) 
			view = LayoutInflater.from(viewGroup.getContext()).inflate(layoutResId, viewGroup, false);  		

		// The background drawable comes from the ChatManager singleton and is applied on every
		// bind, including for recycled views.
		view.setBackgroundDrawable(ChatManager.getInstance().getSkatCellDrawable());
		// Storing the record as the row's tag lets any code holding the row view recover which
		// record it currently shows.
		view.setTag(resultRecord);
		// The row root itself takes no taps or focus. Interaction goes through the join button and
		// the player sub-rows, each of which gets its own listener below.
		view.setClickable(false);
		view.setFocusable(false);

		Button button = (Button) view.findViewById(R.id.skat_tournamententry_button_join);
		// True for any score above 2. Example: score 2 gives false and a visible button; score 3
		// or 4 gives true and hides it.
		boolean isFinished = resultRecord.getScore() > 2;
		button.setVisibility(isFinished ? View.GONE : View.VISIBLE);
		// The label comes from isFinished(), which is separate from the score test above. True
		// shows the registered text and false the participate text.
		button.setText(resultRecord.isFinished() ? R.string.registered : R.string.participate);
		// The listener reads the record back from this tag, so it always acts on the record bound
		// at the latest getView call.
		button.setTag(resultRecord);

		// A new listener is created on every bind and replaces the one a recycled button carried.
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ResultRecord resultRecord = (ResultRecord) v.getTag();
				// Re-checks the record's public score field at tap time. Above 2 the tap returns
				// without starting any activity.
				if(resultRecord.score > 2)
				{						
					return; //already finished, no join
				}
				
				// Opens the tournament detail screen with the adapter's context, passing the
				// record's tableId under the tournamentid key.
				Intent intent = new Intent(getContext(),SkatDetailTournamentActivity.class);
				intent.putExtra("tournamentid", resultRecord.tableId);
				getContext().startActivity(intent);
			}
		});

		// The start text view gets formatDescription() and the description view gets getName();
		// both are rewritten on every bind.
		TextView textView = (TextView) view.findViewById(R.id.skat_tournamententry_start);
		String tournamentDescription = resultRecord.formatDescription();
		textView.setText(tournamentDescription);

		textView = (TextView) view.findViewById(R.id.skat_tournamententry_description);
		textView.setText(resultRecord.getName());

		// The same TextView variable is reused for the status view; which branch runs below
		// decides its text and visibility.
		textView = (TextView) view.findViewById(R.id.skat_tournamententry_status);
		// Score 3 shows the running status and hides all fifty player sub-rows. The join button is
		// already hidden for this score by the test above.
		if(resultRecord.getScore() == 3)
		{
			// running_tournament is a format string whose argument is getCount(), so the count is
			// placed wherever that resource puts it.
			textView.setText(viewGroup.getContext().getString(R.string.running_tournament, resultRecord.getCount()));
			// Set visible explicitly, because a recycled row may have had this view hidden by an
			// earlier bind with score 4 or more.
			textView.setVisibility(View.VISIBLE);

			((LinearLayout) view.findViewById(R.id.skat_tournamententry0)).setVisibility(View.GONE);
			((LinearLayout) view.findViewById(R.id.skat_tournamententry1)).setVisibility(View.GONE);
			((LinearLayout) view.findViewById(R.id.skat_tournamententry2)).setVisibility(View.GONE);
			((LinearLayout) view.findViewById(R.id.skat_tournamententry3)).setVisibility(View.GONE);
			((LinearLayout) view.findViewById(R.id.skat_tournamententry4)).setVisibility(View.GONE);
			((LinearLayout) view.findViewById(R.id.skat_tournamententry5)).setVisibility(View.GONE);
			((LinearLayout) view.findViewById(R.id.skat_tournamententry6)).setVisibility(View.GONE);
			((LinearLayout) view.findViewById(R.id.skat_tournamententry7)).setVisibility(View.GONE);
			((LinearLayout) view.findViewById(R.id.skat_tournamententry8)).setVisibility(View.GONE);
			((LinearLayout) view.findViewById(R.id.skat_tournamententry9)).setVisibility(View.GONE);
			((LinearLayout) view.findViewById(R.id.skat_tournamententry10)).setVisibility(View.GONE);
			((LinearLayout) view.findViewById(R.id.skat_tournamententry11)).setVisibility(View.GONE);
			((LinearLayout) view.findViewById(R.id.skat_tournamententry12)).setVisibility(View.GONE);
			((LinearLayout) view.findViewById(R.id.skat_tournamententry13)).setVisibility(View.GONE);
			((LinearLayout) view.findViewById(R.id.skat_tournamententry14)).setVisibility(View.GONE);
			((LinearLayout) view.findViewById(R.id.skat_tournamententry15)).setVisibility(View.GONE);
			((LinearLayout) view.findViewById(R.id.skat_tournamententry16)).setVisibility(View.GONE);
			((LinearLayout) view.findViewById(R.id.skat_tournamententry17)).setVisibility(View.GONE);
			((LinearLayout) view.findViewById(R.id.skat_tournamententry18)).setVisibility(View.GONE);
			((LinearLayout) view.findViewById(R.id.skat_tournamententry19)).setVisibility(View.GONE);
			((LinearLayout) view.findViewById(R.id.skat_tournamententry20)).setVisibility(View.GONE);
			((LinearLayout) view.findViewById(R.id.skat_tournamententry21)).setVisibility(View.GONE);
			((LinearLayout) view.findViewById(R.id.skat_tournamententry22)).setVisibility(View.GONE);
			((LinearLayout) view.findViewById(R.id.skat_tournamententry23)).setVisibility(View.GONE);
			((LinearLayout) view.findViewById(R.id.skat_tournamententry24)).setVisibility(View.GONE);
			((LinearLayout) view.findViewById(R.id.skat_tournamententry25)).setVisibility(View.GONE);
			((LinearLayout) view.findViewById(R.id.skat_tournamententry26)).setVisibility(View.GONE);
			((LinearLayout) view.findViewById(R.id.skat_tournamententry27)).setVisibility(View.GONE);
			((LinearLayout) view.findViewById(R.id.skat_tournamententry28)).setVisibility(View.GONE);
			((LinearLayout) view.findViewById(R.id.skat_tournamententry29)).setVisibility(View.GONE);
			((LinearLayout) view.findViewById(R.id.skat_tournamententry30)).setVisibility(View.GONE);
			((LinearLayout) view.findViewById(R.id.skat_tournamententry31)).setVisibility(View.GONE);
			((LinearLayout) view.findViewById(R.id.skat_tournamententry32)).setVisibility(View.GONE);
			((LinearLayout) view.findViewById(R.id.skat_tournamententry33)).setVisibility(View.GONE);
			((LinearLayout) view.findViewById(R.id.skat_tournamententry34)).setVisibility(View.GONE);
			((LinearLayout) view.findViewById(R.id.skat_tournamententry35)).setVisibility(View.GONE);
			((LinearLayout) view.findViewById(R.id.skat_tournamententry36)).setVisibility(View.GONE);
			((LinearLayout) view.findViewById(R.id.skat_tournamententry37)).setVisibility(View.GONE);
			((LinearLayout) view.findViewById(R.id.skat_tournamententry38)).setVisibility(View.GONE);
			((LinearLayout) view.findViewById(R.id.skat_tournamententry39)).setVisibility(View.GONE);
			((LinearLayout) view.findViewById(R.id.skat_tournamententry40)).setVisibility(View.GONE);
			((LinearLayout) view.findViewById(R.id.skat_tournamententry41)).setVisibility(View.GONE);
			((LinearLayout) view.findViewById(R.id.skat_tournamententry42)).setVisibility(View.GONE);
			((LinearLayout) view.findViewById(R.id.skat_tournamententry43)).setVisibility(View.GONE);
			((LinearLayout) view.findViewById(R.id.skat_tournamententry44)).setVisibility(View.GONE);
			((LinearLayout) view.findViewById(R.id.skat_tournamententry45)).setVisibility(View.GONE);
			((LinearLayout) view.findViewById(R.id.skat_tournamententry46)).setVisibility(View.GONE);
			((LinearLayout) view.findViewById(R.id.skat_tournamententry47)).setVisibility(View.GONE);
			((LinearLayout) view.findViewById(R.id.skat_tournamententry48)).setVisibility(View.GONE);
			((LinearLayout) view.findViewById(R.id.skat_tournamententry49)).setVisibility(View.GONE);
		}
		else
		{
			// Here the score is anything but 3. Below 3 a count line is shown; 4 and above hide
			// the status view.
			if(resultRecord.getScore() < 3)
			{
				// Example: count 12 with isFinished() false gives "12 ", the user string, ", " and
				// the registration_possible string. When isFinished() is true, the registered
				// string is used instead.
				textView.setText(resultRecord.getCount() + " "+ viewGroup.getContext().getString(R.string.user)+ ", " + (resultRecord.isFinished() ? viewGroup.getContext().getString(R.string.registered) : viewGroup.getContext().getString(R.string.registration_possible)));
				textView.setVisibility(View.VISIBLE);
			}
			else
			{
				// Scores of 4 and above drop the status line; for score 4 the player sub-rows take
				// its place.
				textView.setVisibility(View.GONE);
			}
			
			// Both flags come from score < 4. The sub-rows below are filled only when the score
			// equals 4, so inside a filled sub-row hidePoints is false and hasIconItem is true.
			// For scores below 4 every sub-row is hidden anyway.
			boolean hidePoints = resultRecord.getScore() < 4;
			boolean hasIconItem = !hidePoints;

			// Each of the fifty blocks below looks up its own five views by fixed ids; the layout
			// must contain all of them, or findViewById returns null.
			LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.skat_tournamententry0);
			ImageView imageView = (ImageView) view.findViewById(R.id.skat_tournamententry0_icon);
			TextView name = (TextView) view.findViewById(R.id.skat_tournamententry0_name);
			TextView mode = (TextView) view.findViewById(R.id.skat_tournamententry0_amount);
			TextView points = (TextView) view.findViewById(R.id.skat_tournamententry0_points);
			// Every block follows this pattern: sub-row k shows entry k only when the score is 4
			// and the entries hold more than k items. Example: with three entries, rows 0 to 2 are
			// filled and rows 3 to 49 go GONE. Entries past index 49 have no sub-row.
			if(resultRecord.getScore() == 4 && resultRecord.getEntries().size() > 0)
			{
				PlayerEntry playerEntry = resultRecord.getEntries().elementAt(0);
				linearLayout.setVisibility(View.VISIBLE);
				// When the icon shows, the label stands alone, and the mode and points views are
				// blanked so that text from a recycled row does not remain.
				if(updatePlayerIcon(hasIconItem, imageView, playerEntry))
				{
					name.setText(playerEntry.getLabel());
					mode.setText("");
					points.setText("");
				}
				else
				{
					// Without an icon the sub-row carries a rank prefix: index 0 becomes "1. " in
					// front of the label, and the amount view shows the entry's getText().
					name.setText("1. "+playerEntry.getLabel());
					mode.setText(playerEntry.getText());
					// The leading empty string turns the chosen value into a String. hidePoints is
					// false whenever this branch runs, so the entry's points are what appears.
					points.setText(""+(hidePoints ? "" : playerEntry.getPoints()));
				}

				// Tapping the sub-row opens the player's card screen for this label; the listener
				// is replaced on each bind, so a recycled sub-row follows the current entry.
				setOnPlayerClick(linearLayout, playerEntry.getLabel());
			}
			else
			{
				// Hiding here is needed on the recycled-view path too, or a sub-row filled for an
				// earlier record would stay on screen.
				linearLayout.setVisibility(View.GONE);
			}

			// Sub-row 1 repeats the row-0 pattern with its own ids. The locals are reassigned, so
			// this block touches only its own five views.
			linearLayout = (LinearLayout) view.findViewById(R.id.skat_tournamententry1);
			imageView = (ImageView) view.findViewById(R.id.skat_tournamententry1_icon);
			name = (TextView) view.findViewById(R.id.skat_tournamententry1_name);
			mode = (TextView) view.findViewById(R.id.skat_tournamententry1_amount);
			points = (TextView) view.findViewById(R.id.skat_tournamententry1_points);
			// Filled when the score is 4 and there are at least two entries. With exactly one
			// entry, size() > 1 fails and this sub-row is hidden.
			if(resultRecord.getScore() == 4 && resultRecord.getEntries().size() > 1)
			{
				PlayerEntry playerEntry = resultRecord.getEntries().elementAt(1);
				linearLayout.setVisibility(View.VISIBLE);
				// hasIconItem is true here, so an entry numbered 1, 2, 4 or 5 takes the icon
				// branch and loses its rank prefix.
				if(updatePlayerIcon(hasIconItem, imageView, playerEntry))
				{
					name.setText(playerEntry.getLabel());
					mode.setText("");
					points.setText("");
				}
				else
				{
					// Index 1 shows as rank "2. ". The prefix is written out per block, so it
					// follows the element index, not the entry's number field.
					name.setText("2. "+playerEntry.getLabel());
					mode.setText(playerEntry.getText());
					points.setText(""+(hidePoints ? "" : playerEntry.getPoints()));
				}

				setOnPlayerClick(linearLayout, playerEntry.getLabel());
			}
			else
			{
				linearLayout.setVisibility(View.GONE);
			}

			linearLayout = (LinearLayout) view.findViewById(R.id.skat_tournamententry2);
			imageView = (ImageView) view.findViewById(R.id.skat_tournamententry2_icon);
			name = (TextView) view.findViewById(R.id.skat_tournamententry2_name);
			mode = (TextView) view.findViewById(R.id.skat_tournamententry2_amount);
			points = (TextView) view.findViewById(R.id.skat_tournamententry2_points);
			// Needs at least three entries. Example: with three entries this is the last sub-row
			// filled, and sub-row 3 onward is hidden.
			if(resultRecord.getScore() == 4 && resultRecord.getEntries().size() > 2)
			{
				PlayerEntry playerEntry = resultRecord.getEntries().elementAt(2);
				linearLayout.setVisibility(View.VISIBLE);
				if(updatePlayerIcon(hasIconItem, imageView, playerEntry))
				{
					name.setText(playerEntry.getLabel());
					mode.setText("");
					points.setText("");
				}
				else
				{
					// An entry at index 2 whose number is 3 gets no icon, so its name reads "3. "
					// before the label and the amount view shows getText().
					name.setText("3. "+playerEntry.getLabel());
					mode.setText(playerEntry.getText());
					points.setText(""+(hidePoints ? "" : playerEntry.getPoints()));
				}

				setOnPlayerClick(linearLayout, playerEntry.getLabel());
			}
			else
			{
				linearLayout.setVisibility(View.GONE);
			}

			// Sub-row 3 is bound from element 3, so its ids and index must stay in step if blocks
			// are added or removed.
			linearLayout = (LinearLayout) view.findViewById(R.id.skat_tournamententry3);
			imageView = (ImageView) view.findViewById(R.id.skat_tournamententry3_icon);
			name = (TextView) view.findViewById(R.id.skat_tournamententry3_name);
			mode = (TextView) view.findViewById(R.id.skat_tournamententry3_amount);
			points = (TextView) view.findViewById(R.id.skat_tournamententry3_points);
			// Needs four or more entries. Example: with four entries, index 3 is the last shown
			// and sub-rows 4 to 49 are hidden.
			if(resultRecord.getScore() == 4 && resultRecord.getEntries().size() > 3)
			{
				PlayerEntry playerEntry = resultRecord.getEntries().elementAt(3);
				linearLayout.setVisibility(View.VISIBLE);					
				if(updatePlayerIcon(hasIconItem, imageView, playerEntry))
				{
					name.setText(playerEntry.getLabel());
					mode.setText("");
					points.setText("");
				}
				else
				{
					// The text path is used whenever updatePlayerIcon returns false, for example
					// for an entry whose number is 0 or 3.
					name.setText("4. "+playerEntry.getLabel());
					mode.setText(playerEntry.getText());
					points.setText(""+(hidePoints ? "" : playerEntry.getPoints()));
				}

				setOnPlayerClick(linearLayout, playerEntry.getLabel());
			}
			else
			{
				linearLayout.setVisibility(View.GONE);
			}

			// Sub-row 4 handles element 4, the fifth entry in the list.
			linearLayout = (LinearLayout) view.findViewById(R.id.skat_tournamententry4);
			imageView = (ImageView) view.findViewById(R.id.skat_tournamententry4_icon);
			name = (TextView) view.findViewById(R.id.skat_tournamententry4_name);
			mode = (TextView) view.findViewById(R.id.skat_tournamententry4_amount);
			points = (TextView) view.findViewById(R.id.skat_tournamententry4_points);
			// Shown only for at least five entries. Example: with five entries the test is 5 > 4,
			// true, and this is the last filled sub-row.
			if(resultRecord.getScore() == 4 && resultRecord.getEntries().size() > 4)
			{
				PlayerEntry playerEntry = resultRecord.getEntries().elementAt(4);
				linearLayout.setVisibility(View.VISIBLE);
				if(updatePlayerIcon(hasIconItem, imageView, playerEntry))
				{
					name.setText(playerEntry.getLabel());
					mode.setText("");
					points.setText("");
				}
				else
				{
					// Element 4 gets the prefix "5. ". The mode view takes getText() and the
					// points view takes getPoints(), because hidePoints is false here.
					name.setText("5. "+playerEntry.getLabel());
					mode.setText(playerEntry.getText());
					points.setText(""+(hidePoints ? "" : playerEntry.getPoints()));
				}
				setOnPlayerClick(linearLayout, playerEntry.getLabel());
			}
			else
			{
				linearLayout.setVisibility(View.GONE);
			}

			// From here on each block differs from the others only in its id suffix, element index
			// and printed rank.
			linearLayout = (LinearLayout) view.findViewById(R.id.skat_tournamententry5);
			imageView = (ImageView) view.findViewById(R.id.skat_tournamententry5_icon);
			name = (TextView) view.findViewById(R.id.skat_tournamententry5_name);
			mode = (TextView) view.findViewById(R.id.skat_tournamententry5_amount);
			points = (TextView) view.findViewById(R.id.skat_tournamententry5_points);
			// Requires six entries. Example: with exactly five entries, 5 > 5 is false and this
			// sub-row is set GONE.
			if(resultRecord.getScore() == 4 && resultRecord.getEntries().size() > 5)
			{
				PlayerEntry playerEntry = resultRecord.getEntries().elementAt(5);
				linearLayout.setVisibility(View.VISIBLE);
				if(updatePlayerIcon(hasIconItem, imageView, playerEntry))
				{
					name.setText(playerEntry.getLabel());
					mode.setText("");
					points.setText("");
				}
				else
				{
					// Rank "6. " for element 5. An entry numbered 5 would instead show its icon
					// with the bare label.
					name.setText("6. "+playerEntry.getLabel());
					mode.setText(playerEntry.getText());
					points.setText(""+(hidePoints ? "" : playerEntry.getPoints()));
				}
				setOnPlayerClick(linearLayout, playerEntry.getLabel());
			}
			else
			{
				linearLayout.setVisibility(View.GONE);
			}

			// Sub-row 6 binds element 6, the seventh entry.
			linearLayout = (LinearLayout) view.findViewById(R.id.skat_tournamententry6);
			imageView = (ImageView) view.findViewById(R.id.skat_tournamententry6_icon);
			name = (TextView) view.findViewById(R.id.skat_tournamententry6_name);
			mode = (TextView) view.findViewById(R.id.skat_tournamententry6_amount);
			points = (TextView) view.findViewById(R.id.skat_tournamententry6_points);
			// Example: seven entries make 7 > 6 true, so this sub-row is filled; with six it is
			// hidden.
			if(resultRecord.getScore() == 4 && resultRecord.getEntries().size() > 6)
			{
				PlayerEntry playerEntry = resultRecord.getEntries().elementAt(6);
				linearLayout.setVisibility(View.VISIBLE);
				if(updatePlayerIcon(hasIconItem, imageView, playerEntry))
				{
					name.setText(playerEntry.getLabel());
					mode.setText("");
					points.setText("");
				}
				else
				{
					// Element 6 gets "7. " before its label when no icon applies.
					name.setText("7. "+playerEntry.getLabel());
					mode.setText(playerEntry.getText());
					points.setText(""+(hidePoints ? "" : playerEntry.getPoints()));
				}
				setOnPlayerClick(linearLayout, playerEntry.getLabel());
			}
			else
			{
				linearLayout.setVisibility(View.GONE);
			}

			// The five views of sub-row 7 are looked up fresh on every bind; no holder caches
			// them.
			linearLayout = (LinearLayout) view.findViewById(R.id.skat_tournamententry7);
			imageView = (ImageView) view.findViewById(R.id.skat_tournamententry7_icon);
			name = (TextView) view.findViewById(R.id.skat_tournamententry7_name);
			mode = (TextView) view.findViewById(R.id.skat_tournamententry7_amount);
			points = (TextView) view.findViewById(R.id.skat_tournamententry7_points);
			// Needs eight or more entries. Example: with eight, this is the last filled sub-row
			// and index 8 onward is hidden.
			if(resultRecord.getScore() == 4 && resultRecord.getEntries().size() > 7)
			{
				PlayerEntry playerEntry = resultRecord.getEntries().elementAt(7);
				linearLayout.setVisibility(View.VISIBLE);
				if(updatePlayerIcon(hasIconItem, imageView, playerEntry))
				{
					name.setText(playerEntry.getLabel());
					mode.setText("");
					points.setText("");
				}
				else
				{
					// Element 7 shows "8. " in the text branch.
					name.setText("8. "+playerEntry.getLabel());
					mode.setText(playerEntry.getText());
					points.setText(""+(hidePoints ? "" : playerEntry.getPoints()));
				}
				setOnPlayerClick(linearLayout, playerEntry.getLabel());
			}
			else
			{
				linearLayout.setVisibility(View.GONE);
			}

			linearLayout = (LinearLayout) view.findViewById(R.id.skat_tournamententry8);
			imageView = (ImageView) view.findViewById(R.id.skat_tournamententry8_icon);
			name = (TextView) view.findViewById(R.id.skat_tournamententry8_name);
			mode = (TextView) view.findViewById(R.id.skat_tournamententry8_amount);
			points = (TextView) view.findViewById(R.id.skat_tournamententry8_points);
			// Filled only for nine or more entries. Example: with ten entries, both this sub-row
			// and sub-row 9 are shown.
			if(resultRecord.getScore() == 4 && resultRecord.getEntries().size() > 8)
			{
				PlayerEntry playerEntry = resultRecord.getEntries().elementAt(8);
				linearLayout.setVisibility(View.VISIBLE);
				if(updatePlayerIcon(hasIconItem, imageView, playerEntry))
				{
					name.setText(playerEntry.getLabel());
					mode.setText("");
					points.setText("");
				}
				else
				{
					// Element 8 gets "9. ". Its points text is written on every bind, so nothing
					// stale survives from a recycled row.
					name.setText("9. "+playerEntry.getLabel());
					mode.setText(playerEntry.getText());
					points.setText(""+(hidePoints ? "" : playerEntry.getPoints()));
				}
				setOnPlayerClick(linearLayout, playerEntry.getLabel());
			}
			else
			{
				linearLayout.setVisibility(View.GONE);
			}

			// Sub-row 9 binds element 9, the tenth entry in the list.
			linearLayout = (LinearLayout) view.findViewById(R.id.skat_tournamententry9);
			imageView = (ImageView) view.findViewById(R.id.skat_tournamententry9_icon);
			name = (TextView) view.findViewById(R.id.skat_tournamententry9_name);
			mode = (TextView) view.findViewById(R.id.skat_tournamententry9_amount);
			points = (TextView) view.findViewById(R.id.skat_tournamententry9_points);
			// Example: with exactly ten entries, 10 > 9 holds and this is the last sub-row filled.
			if(resultRecord.getScore() == 4 && resultRecord.getEntries().size() > 9)
			{
				PlayerEntry playerEntry = resultRecord.getEntries().elementAt(9);
				linearLayout.setVisibility(View.VISIBLE);
				if(updatePlayerIcon(hasIconItem, imageView, playerEntry))
				{
					name.setText(playerEntry.getLabel());
					mode.setText("");
					points.setText("");
				}
				else
				{
					// Two-digit ranks begin here: element 9 becomes "10. " followed by the label.
					name.setText("10. "+playerEntry.getLabel());
					mode.setText(playerEntry.getText());
					points.setText(""+(hidePoints ? "" : playerEntry.getPoints()));
				}
				setOnPlayerClick(linearLayout, playerEntry.getLabel());
			}
			else
			{
				linearLayout.setVisibility(View.GONE);
			}

			// Sub-row 10 takes element 10.
			linearLayout = (LinearLayout) view.findViewById(R.id.skat_tournamententry10);
			imageView = (ImageView) view.findViewById(R.id.skat_tournamententry10_icon);
			name = (TextView) view.findViewById(R.id.skat_tournamententry10_name);
			mode = (TextView) view.findViewById(R.id.skat_tournamententry10_amount);
			points = (TextView) view.findViewById(R.id.skat_tournamententry10_points);
			// Eleven or more entries are needed. Example: with ten, 10 > 10 fails and this sub-row
			// goes GONE.
			if(resultRecord.getScore() == 4 && resultRecord.getEntries().size() > 10)
			{
				PlayerEntry playerEntry = resultRecord.getEntries().elementAt(10);
				linearLayout.setVisibility(View.VISIBLE);
				if(updatePlayerIcon(hasIconItem, imageView, playerEntry))
				{
					name.setText(playerEntry.getLabel());
					mode.setText("");
					points.setText("");
				}
				else
				{
					// Element 10 shows "11. " before its label when the entry's number gives no
					// icon.
					name.setText("11. "+playerEntry.getLabel());
					mode.setText(playerEntry.getText());
					points.setText(""+(hidePoints ? "" : playerEntry.getPoints()));
				}
				setOnPlayerClick(linearLayout, playerEntry.getLabel());
			}
			else
			{
				linearLayout.setVisibility(View.GONE);
			}

			// Sub-row 11 binds element 11.
			linearLayout = (LinearLayout) view.findViewById(R.id.skat_tournamententry11);
			imageView = (ImageView) view.findViewById(R.id.skat_tournamententry11_icon);
			name = (TextView) view.findViewById(R.id.skat_tournamententry11_name);
			mode = (TextView) view.findViewById(R.id.skat_tournamententry11_amount);
			points = (TextView) view.findViewById(R.id.skat_tournamententry11_points);
			// Example: twelve entries make 12 > 11 true, so this is the last filled sub-row.
			if(resultRecord.getScore() == 4 && resultRecord.getEntries().size() > 11)
			{
				PlayerEntry playerEntry = resultRecord.getEntries().elementAt(11);
				linearLayout.setVisibility(View.VISIBLE);
				if(updatePlayerIcon(hasIconItem, imageView, playerEntry))
				{
					name.setText(playerEntry.getLabel());
					mode.setText("");
					points.setText("");
				}
				else
				{
					// Rank "12. " for element 11.
					name.setText("12. "+playerEntry.getLabel());
					mode.setText(playerEntry.getText());
					points.setText(""+(hidePoints ? "" : playerEntry.getPoints()));
				}
				setOnPlayerClick(linearLayout, playerEntry.getLabel());
			}
			else
			{
				linearLayout.setVisibility(View.GONE);
			}

			// Sub-row 12 binds element 12, the thirteenth entry.
			linearLayout = (LinearLayout) view.findViewById(R.id.skat_tournamententry12);
			imageView = (ImageView) view.findViewById(R.id.skat_tournamententry12_icon);
			name = (TextView) view.findViewById(R.id.skat_tournamententry12_name);
			mode = (TextView) view.findViewById(R.id.skat_tournamententry12_amount);
			points = (TextView) view.findViewById(R.id.skat_tournamententry12_points);
			// Filled for thirteen or more entries; otherwise hidden, which also clears a recycled
			// sub-row's content.
			if(resultRecord.getScore() == 4 && resultRecord.getEntries().size() > 12)
			{
				PlayerEntry playerEntry = resultRecord.getEntries().elementAt(12);
				linearLayout.setVisibility(View.VISIBLE);
				if(updatePlayerIcon(hasIconItem, imageView, playerEntry))
				{
					name.setText(playerEntry.getLabel());
					mode.setText("");
					points.setText("");
				}
				else
				{
					// Element 12 gets "13. ".
					name.setText("13. "+playerEntry.getLabel());
					mode.setText(playerEntry.getText());
					points.setText(""+(hidePoints ? "" : playerEntry.getPoints()));
				}
				setOnPlayerClick(linearLayout, playerEntry.getLabel());
			}
			else
			{
				linearLayout.setVisibility(View.GONE);
			}

			// Sub-row 13 binds element 13.
			linearLayout = (LinearLayout) view.findViewById(R.id.skat_tournamententry13);
			imageView = (ImageView) view.findViewById(R.id.skat_tournamententry13_icon);
			name = (TextView) view.findViewById(R.id.skat_tournamententry13_name);
			mode = (TextView) view.findViewById(R.id.skat_tournamententry13_amount);
			points = (TextView) view.findViewById(R.id.skat_tournamententry13_points);
			// Needs fourteen entries. Example: with thirteen, 13 > 13 is false and the sub-row is
			// set GONE.
			if(resultRecord.getScore() == 4 && resultRecord.getEntries().size() > 13)
			{
				PlayerEntry playerEntry = resultRecord.getEntries().elementAt(13);
				linearLayout.setVisibility(View.VISIBLE);
				if(updatePlayerIcon(hasIconItem, imageView, playerEntry))
				{
					name.setText(playerEntry.getLabel());
					mode.setText("");
					points.setText("");
				}
				else
				{
					// Element 13 is printed with "14. ".
					name.setText("14. "+playerEntry.getLabel());
					mode.setText(playerEntry.getText());
					points.setText(""+(hidePoints ? "" : playerEntry.getPoints()));
				}
				setOnPlayerClick(linearLayout, playerEntry.getLabel());
			}
			else
			{
				linearLayout.setVisibility(View.GONE);
			}

			// Sub-row 14 binds element 14.
			linearLayout = (LinearLayout) view.findViewById(R.id.skat_tournamententry14);
			imageView = (ImageView) view.findViewById(R.id.skat_tournamententry14_icon);
			name = (TextView) view.findViewById(R.id.skat_tournamententry14_name);
			mode = (TextView) view.findViewById(R.id.skat_tournamententry14_amount);
			points = (TextView) view.findViewById(R.id.skat_tournamententry14_points);
			// Example: fifteen entries fill sub-rows 0 to 14, with this as the last; sixteen would
			// also fill sub-row 15.
			if(resultRecord.getScore() == 4 && resultRecord.getEntries().size() > 14)
			{
				PlayerEntry playerEntry = resultRecord.getEntries().elementAt(14);
				linearLayout.setVisibility(View.VISIBLE);
				if(updatePlayerIcon(hasIconItem, imageView, playerEntry))
				{
					name.setText(playerEntry.getLabel());
					mode.setText("");
					points.setText("");
				}
				else
				{
					// Element 14 gets "15. ".
					name.setText("15. "+playerEntry.getLabel());
					mode.setText(playerEntry.getText());
					points.setText(""+(hidePoints ? "" : playerEntry.getPoints()));
				}
				setOnPlayerClick(linearLayout, playerEntry.getLabel());
			}
			else
			{
				linearLayout.setVisibility(View.GONE);
			}

			// Sub-row 15 binds element 15.
			linearLayout = (LinearLayout) view.findViewById(R.id.skat_tournamententry15);
			imageView = (ImageView) view.findViewById(R.id.skat_tournamententry15_icon);
			name = (TextView) view.findViewById(R.id.skat_tournamententry15_name);
			mode = (TextView) view.findViewById(R.id.skat_tournamententry15_amount);
			points = (TextView) view.findViewById(R.id.skat_tournamententry15_points);
			// Filled only when the entries hold sixteen or more items and the score is 4; any
			// other score hides it.
			if(resultRecord.getScore() == 4 && resultRecord.getEntries().size() > 15)
			{
				PlayerEntry playerEntry = resultRecord.getEntries().elementAt(15);
				linearLayout.setVisibility(View.VISIBLE);
				if(updatePlayerIcon(hasIconItem, imageView, playerEntry))
				{
					name.setText(playerEntry.getLabel());
					mode.setText("");
					points.setText("");
				}
				else
				{
					// Element 15 shows "16. ".
					name.setText("16. "+playerEntry.getLabel());
					mode.setText(playerEntry.getText());
					points.setText(""+(hidePoints ? "" : playerEntry.getPoints()));
				}
				setOnPlayerClick(linearLayout, playerEntry.getLabel());
			}
			else
			{
				linearLayout.setVisibility(View.GONE);
			}

			// Sub-row 16 binds element 16.
			linearLayout = (LinearLayout) view.findViewById(R.id.skat_tournamententry16);
			imageView = (ImageView) view.findViewById(R.id.skat_tournamententry16_icon);
			name = (TextView) view.findViewById(R.id.skat_tournamententry16_name);
			mode = (TextView) view.findViewById(R.id.skat_tournamententry16_amount);
			points = (TextView) view.findViewById(R.id.skat_tournamententry16_points);
			// Example: seventeen entries make this the last filled sub-row.
			if(resultRecord.getScore() == 4 && resultRecord.getEntries().size() > 16)
			{
				PlayerEntry playerEntry = resultRecord.getEntries().elementAt(16);
				linearLayout.setVisibility(View.VISIBLE);
				if(updatePlayerIcon(hasIconItem, imageView, playerEntry))
				{
					name.setText(playerEntry.getLabel());
					mode.setText("");
					points.setText("");
				}
				else
				{
					// Element 16 gets "17. ".
					name.setText("17. "+playerEntry.getLabel());
					mode.setText(playerEntry.getText());
					points.setText(""+(hidePoints ? "" : playerEntry.getPoints()));
				}
				setOnPlayerClick(linearLayout, playerEntry.getLabel());
			}
			else
			{
				linearLayout.setVisibility(View.GONE);
			}

			// Sub-row 17 binds element 17.
			linearLayout = (LinearLayout) view.findViewById(R.id.skat_tournamententry17);
			imageView = (ImageView) view.findViewById(R.id.skat_tournamententry17_icon);
			name = (TextView) view.findViewById(R.id.skat_tournamententry17_name);
			mode = (TextView) view.findViewById(R.id.skat_tournamententry17_amount);
			points = (TextView) view.findViewById(R.id.skat_tournamententry17_points);
			// Needs eighteen or more entries; with fewer, the sub-row is hidden.
			if(resultRecord.getScore() == 4 && resultRecord.getEntries().size() > 17)
			{
				PlayerEntry playerEntry = resultRecord.getEntries().elementAt(17);
				linearLayout.setVisibility(View.VISIBLE);
				if(updatePlayerIcon(hasIconItem, imageView, playerEntry))
				{
					name.setText(playerEntry.getLabel());
					mode.setText("");
					points.setText("");
				}
				else
				{
					// Element 17 is printed with "18. ".
					name.setText("18. "+playerEntry.getLabel());
					mode.setText(playerEntry.getText());
					points.setText(""+(hidePoints ? "" : playerEntry.getPoints()));
				}
				setOnPlayerClick(linearLayout, playerEntry.getLabel());
			}
			else
			{
				linearLayout.setVisibility(View.GONE);
			}

			// Sub-row 18 binds element 18.
			linearLayout = (LinearLayout) view.findViewById(R.id.skat_tournamententry18);
			imageView = (ImageView) view.findViewById(R.id.skat_tournamententry18_icon);
			name = (TextView) view.findViewById(R.id.skat_tournamententry18_name);
			mode = (TextView) view.findViewById(R.id.skat_tournamententry18_amount);
			points = (TextView) view.findViewById(R.id.skat_tournamententry18_points);
			// Example: with nineteen entries, 19 > 18 is true and this is the last filled sub-row.
			if(resultRecord.getScore() == 4 && resultRecord.getEntries().size() > 18)
			{
				PlayerEntry playerEntry = resultRecord.getEntries().elementAt(18);
				linearLayout.setVisibility(View.VISIBLE);
				if(updatePlayerIcon(hasIconItem, imageView, playerEntry))
				{
					name.setText(playerEntry.getLabel());
					mode.setText("");
					points.setText("");
				}
				else
				{
					// Element 18 gets "19. ".
					name.setText("19. "+playerEntry.getLabel());
					mode.setText(playerEntry.getText());
					points.setText(""+(hidePoints ? "" : playerEntry.getPoints()));
				}
				setOnPlayerClick(linearLayout, playerEntry.getLabel());
			}
			else
			{
				linearLayout.setVisibility(View.GONE);
			}

			// Sub-row 19 binds element 19, the twentieth entry.
			linearLayout = (LinearLayout) view.findViewById(R.id.skat_tournamententry19);
			imageView = (ImageView) view.findViewById(R.id.skat_tournamententry19_icon);
			name = (TextView) view.findViewById(R.id.skat_tournamententry19_name);
			mode = (TextView) view.findViewById(R.id.skat_tournamententry19_amount);
			points = (TextView) view.findViewById(R.id.skat_tournamententry19_points);
			// Filled for twenty or more entries.
			if(resultRecord.getScore() == 4 && resultRecord.getEntries().size() > 19)
			{
				PlayerEntry playerEntry = resultRecord.getEntries().elementAt(19);
				linearLayout.setVisibility(View.VISIBLE);
				if(updatePlayerIcon(hasIconItem, imageView, playerEntry))
				{
					name.setText(playerEntry.getLabel());
					mode.setText("");
					points.setText("");
				}
				else
				{
					// Element 19 shows "20. ".
					name.setText("20. "+playerEntry.getLabel());
					mode.setText(playerEntry.getText());
					points.setText(""+(hidePoints ? "" : playerEntry.getPoints()));
				}
				setOnPlayerClick(linearLayout, playerEntry.getLabel());
			}
			else
			{
				linearLayout.setVisibility(View.GONE);
			}
			
			// Sub-row 20 binds element 20.
			linearLayout = (LinearLayout) view.findViewById(R.id.skat_tournamententry20);
			imageView = (ImageView) view.findViewById(R.id.skat_tournamententry20_icon);
			name = (TextView) view.findViewById(R.id.skat_tournamententry20_name);
			mode = (TextView) view.findViewById(R.id.skat_tournamententry20_amount);
			points = (TextView) view.findViewById(R.id.skat_tournamententry20_points);
			// Example: twenty entries give 20 > 20, false, so this sub-row is the first one
			// hidden.
			if(resultRecord.getScore() == 4 && resultRecord.getEntries().size() > 20)
			{
				PlayerEntry playerEntry = resultRecord.getEntries().elementAt(20);
				linearLayout.setVisibility(View.VISIBLE);
				if(updatePlayerIcon(hasIconItem, imageView, playerEntry))
				{
					name.setText(playerEntry.getLabel());
					mode.setText("");
					points.setText("");
				}
				else
				{
					// Element 20 gets "21. ".
					name.setText("21. "+playerEntry.getLabel());
					mode.setText(playerEntry.getText());
					points.setText(""+(hidePoints ? "" : playerEntry.getPoints()));
				}
				setOnPlayerClick(linearLayout, playerEntry.getLabel());
			}
			else
			{
				linearLayout.setVisibility(View.GONE);
			}
			
			// Sub-row 21 binds element 21.
			linearLayout = (LinearLayout) view.findViewById(R.id.skat_tournamententry21);
			imageView = (ImageView) view.findViewById(R.id.skat_tournamententry21_icon);
			name = (TextView) view.findViewById(R.id.skat_tournamententry21_name);
			mode = (TextView) view.findViewById(R.id.skat_tournamententry21_amount);
			points = (TextView) view.findViewById(R.id.skat_tournamententry21_points);
			// Needs twenty-two or more entries.
			if(resultRecord.getScore() == 4 && resultRecord.getEntries().size() > 21)
			{
				PlayerEntry playerEntry = resultRecord.getEntries().elementAt(21);
				linearLayout.setVisibility(View.VISIBLE);
				if(updatePlayerIcon(hasIconItem, imageView, playerEntry))
				{
					name.setText(playerEntry.getLabel());
					mode.setText("");
					points.setText("");
				}
				else
				{
					// Element 21 shows "22. ".
					name.setText("22. "+playerEntry.getLabel());
					mode.setText(playerEntry.getText());
					points.setText(""+(hidePoints ? "" : playerEntry.getPoints()));
				}
				setOnPlayerClick(linearLayout, playerEntry.getLabel());
			}
			else
			{
				linearLayout.setVisibility(View.GONE);
			}
			
			// Sub-row 22 binds element 22.
			linearLayout = (LinearLayout) view.findViewById(R.id.skat_tournamententry22);
			imageView = (ImageView) view.findViewById(R.id.skat_tournamententry22_icon);
			name = (TextView) view.findViewById(R.id.skat_tournamententry22_name);
			mode = (TextView) view.findViewById(R.id.skat_tournamententry22_amount);
			points = (TextView) view.findViewById(R.id.skat_tournamententry22_points);
			// Example: twenty-three entries make this the last filled sub-row.
			if(resultRecord.getScore() == 4 && resultRecord.getEntries().size() > 22)
			{
				PlayerEntry playerEntry = resultRecord.getEntries().elementAt(22);
				linearLayout.setVisibility(View.VISIBLE);
				if(updatePlayerIcon(hasIconItem, imageView, playerEntry))
				{
					name.setText(playerEntry.getLabel());
					mode.setText("");
					points.setText("");
				}
				else
				{
					// Element 22 gets "23. ".
					name.setText("23. "+playerEntry.getLabel());
					mode.setText(playerEntry.getText());
					points.setText(""+(hidePoints ? "" : playerEntry.getPoints()));
				}
				setOnPlayerClick(linearLayout, playerEntry.getLabel());
			}
			else
			{
				linearLayout.setVisibility(View.GONE);
			}
			
			// Sub-row 23 binds element 23.
			linearLayout = (LinearLayout) view.findViewById(R.id.skat_tournamententry23);
			imageView = (ImageView) view.findViewById(R.id.skat_tournamententry23_icon);
			name = (TextView) view.findViewById(R.id.skat_tournamententry23_name);
			mode = (TextView) view.findViewById(R.id.skat_tournamententry23_amount);
			points = (TextView) view.findViewById(R.id.skat_tournamententry23_points);
			// Filled for twenty-four or more entries; otherwise hidden.
			if(resultRecord.getScore() == 4 && resultRecord.getEntries().size() > 23)
			{
				PlayerEntry playerEntry = resultRecord.getEntries().elementAt(23);
				linearLayout.setVisibility(View.VISIBLE);
				if(updatePlayerIcon(hasIconItem, imageView, playerEntry))
				{
					name.setText(playerEntry.getLabel());
					mode.setText("");
					points.setText("");
				}
				else
				{
					// Element 23 shows "24. ".
					name.setText("24. "+playerEntry.getLabel());
					mode.setText(playerEntry.getText());
					points.setText(""+(hidePoints ? "" : playerEntry.getPoints()));
				}
				setOnPlayerClick(linearLayout, playerEntry.getLabel());
			}
			else
			{
				linearLayout.setVisibility(View.GONE);
			}
			
			// Sub-row 24 binds element 24, the twenty-fifth entry.
			linearLayout = (LinearLayout) view.findViewById(R.id.skat_tournamententry24);
			imageView = (ImageView) view.findViewById(R.id.skat_tournamententry24_icon);
			name = (TextView) view.findViewById(R.id.skat_tournamententry24_name);
			mode = (TextView) view.findViewById(R.id.skat_tournamententry24_amount);
			points = (TextView) view.findViewById(R.id.skat_tournamententry24_points);
			// Example: with twenty-five entries, 25 > 24 holds and this is the last filled
			// sub-row.
			if(resultRecord.getScore() == 4 && resultRecord.getEntries().size() > 24)
			{
				PlayerEntry playerEntry = resultRecord.getEntries().elementAt(24);
				linearLayout.setVisibility(View.VISIBLE);
				if(updatePlayerIcon(hasIconItem, imageView, playerEntry))
				{
					name.setText(playerEntry.getLabel());
					mode.setText("");
					points.setText("");
				}
				else
				{
					// Element 24 gets "25. ".
					name.setText("25. "+playerEntry.getLabel());
					mode.setText(playerEntry.getText());
					points.setText(""+(hidePoints ? "" : playerEntry.getPoints()));
				}
				setOnPlayerClick(linearLayout, playerEntry.getLabel());
			}
			else
			{
				linearLayout.setVisibility(View.GONE);
			}
			
			// Sub-row 25 binds element 25.
			linearLayout = (LinearLayout) view.findViewById(R.id.skat_tournamententry25);
			imageView = (ImageView) view.findViewById(R.id.skat_tournamententry25_icon);
			name = (TextView) view.findViewById(R.id.skat_tournamententry25_name);
			mode = (TextView) view.findViewById(R.id.skat_tournamententry25_amount);
			points = (TextView) view.findViewById(R.id.skat_tournamententry25_points);
			// Needs twenty-six or more entries.
			if(resultRecord.getScore() == 4 && resultRecord.getEntries().size() > 25)
			{
				PlayerEntry playerEntry = resultRecord.getEntries().elementAt(25);
				linearLayout.setVisibility(View.VISIBLE);
				if(updatePlayerIcon(hasIconItem, imageView, playerEntry))
				{
					name.setText(playerEntry.getLabel());
					mode.setText("");
					points.setText("");
				}
				else
				{
					// Element 25 shows "26. ".
					name.setText("26. "+playerEntry.getLabel());
					mode.setText(playerEntry.getText());
					points.setText(""+(hidePoints ? "" : playerEntry.getPoints()));
				}
				setOnPlayerClick(linearLayout, playerEntry.getLabel());
			}
			else
			{
				linearLayout.setVisibility(View.GONE);
			}
			
			// Sub-row 26 binds element 26.
			linearLayout = (LinearLayout) view.findViewById(R.id.skat_tournamententry26);
			imageView = (ImageView) view.findViewById(R.id.skat_tournamententry26_icon);
			name = (TextView) view.findViewById(R.id.skat_tournamententry26_name);
			mode = (TextView) view.findViewById(R.id.skat_tournamententry26_amount);
			points = (TextView) view.findViewById(R.id.skat_tournamententry26_points);
			// Example: twenty-seven entries make this the last filled sub-row.
			if(resultRecord.getScore() == 4 && resultRecord.getEntries().size() > 26)
			{
				PlayerEntry playerEntry = resultRecord.getEntries().elementAt(26);
				linearLayout.setVisibility(View.VISIBLE);
				if(updatePlayerIcon(hasIconItem, imageView, playerEntry))
				{
					name.setText(playerEntry.getLabel());
					mode.setText("");
					points.setText("");
				}
				else
				{
					// Element 26 gets "27. ".
					name.setText("27. "+playerEntry.getLabel());
					mode.setText(playerEntry.getText());
					points.setText(""+(hidePoints ? "" : playerEntry.getPoints()));
				}
				setOnPlayerClick(linearLayout, playerEntry.getLabel());
			}
			else
			{
				linearLayout.setVisibility(View.GONE);
			}
			
			// Sub-row 27 binds element 27.
			linearLayout = (LinearLayout) view.findViewById(R.id.skat_tournamententry27);
			imageView = (ImageView) view.findViewById(R.id.skat_tournamententry27_icon);
			name = (TextView) view.findViewById(R.id.skat_tournamententry27_name);
			mode = (TextView) view.findViewById(R.id.skat_tournamententry27_amount);
			points = (TextView) view.findViewById(R.id.skat_tournamententry27_points);
			// Filled for twenty-eight or more entries.
			if(resultRecord.getScore() == 4 && resultRecord.getEntries().size() > 27)
			{
				PlayerEntry playerEntry = resultRecord.getEntries().elementAt(27);
				linearLayout.setVisibility(View.VISIBLE);
				if(updatePlayerIcon(hasIconItem, imageView, playerEntry))
				{
					name.setText(playerEntry.getLabel());
					mode.setText("");
					points.setText("");
				}
				else
				{
					// Element 27 shows "28. ".
					name.setText("28. "+playerEntry.getLabel());
					mode.setText(playerEntry.getText());
					points.setText(""+(hidePoints ? "" : playerEntry.getPoints()));
				}
				setOnPlayerClick(linearLayout, playerEntry.getLabel());
			}
			else
			{
				linearLayout.setVisibility(View.GONE);
			}
			
			// Sub-row 28 binds element 28.
			linearLayout = (LinearLayout) view.findViewById(R.id.skat_tournamententry28);
			imageView = (ImageView) view.findViewById(R.id.skat_tournamententry28_icon);
			name = (TextView) view.findViewById(R.id.skat_tournamententry28_name);
			mode = (TextView) view.findViewById(R.id.skat_tournamententry28_amount);
			points = (TextView) view.findViewById(R.id.skat_tournamententry28_points);
			// Example: twenty-nine entries make 29 > 28 true, and sub-row 29 onward is hidden.
			if(resultRecord.getScore() == 4 && resultRecord.getEntries().size() > 28)
			{
				PlayerEntry playerEntry = resultRecord.getEntries().elementAt(28);
				linearLayout.setVisibility(View.VISIBLE);
				if(updatePlayerIcon(hasIconItem, imageView, playerEntry))
				{
					name.setText(playerEntry.getLabel());
					mode.setText("");
					points.setText("");
				}
				else
				{
					// Element 28 gets "29. ".
					name.setText("29. "+playerEntry.getLabel());
					mode.setText(playerEntry.getText());
					points.setText(""+(hidePoints ? "" : playerEntry.getPoints()));
				}
				setOnPlayerClick(linearLayout, playerEntry.getLabel());
			}
			else
			{
				linearLayout.setVisibility(View.GONE);
			}
			
			// Sub-row 29 binds element 29, the thirtieth entry.
			linearLayout = (LinearLayout) view.findViewById(R.id.skat_tournamententry29);
			imageView = (ImageView) view.findViewById(R.id.skat_tournamententry29_icon);
			name = (TextView) view.findViewById(R.id.skat_tournamententry29_name);
			mode = (TextView) view.findViewById(R.id.skat_tournamententry29_amount);
			points = (TextView) view.findViewById(R.id.skat_tournamententry29_points);
			// Needs thirty or more entries.
			if(resultRecord.getScore() == 4 && resultRecord.getEntries().size() > 29)
			{
				PlayerEntry playerEntry = resultRecord.getEntries().elementAt(29);
				linearLayout.setVisibility(View.VISIBLE);
				if(updatePlayerIcon(hasIconItem, imageView, playerEntry))
				{
					name.setText(playerEntry.getLabel());
					mode.setText("");
					points.setText("");
				}
				else
				{
					// Element 29 shows "30. ".
					name.setText("30. "+playerEntry.getLabel());
					mode.setText(playerEntry.getText());
					points.setText(""+(hidePoints ? "" : playerEntry.getPoints()));
				}
				setOnPlayerClick(linearLayout, playerEntry.getLabel());
			}
			else
			{
				linearLayout.setVisibility(View.GONE);
			}
			
			// Sub-row 30 binds element 30.
			linearLayout = (LinearLayout) view.findViewById(R.id.skat_tournamententry30);
			imageView = (ImageView) view.findViewById(R.id.skat_tournamententry30_icon);
			name = (TextView) view.findViewById(R.id.skat_tournamententry30_name);
			mode = (TextView) view.findViewById(R.id.skat_tournamententry30_amount);
			points = (TextView) view.findViewById(R.id.skat_tournamententry30_points);
			// Example: thirty entries give 30 > 30, false, so this sub-row goes GONE.
			if(resultRecord.getScore() == 4 && resultRecord.getEntries().size() > 30)
			{
				PlayerEntry playerEntry = resultRecord.getEntries().elementAt(30);
				linearLayout.setVisibility(View.VISIBLE);
				if(updatePlayerIcon(hasIconItem, imageView, playerEntry))
				{
					name.setText(playerEntry.getLabel());
					mode.setText("");
					points.setText("");
				}
				else
				{
					// Element 30 gets "31. ".
					name.setText("31. "+playerEntry.getLabel());
					mode.setText(playerEntry.getText());
					points.setText(""+(hidePoints ? "" : playerEntry.getPoints()));
				}
				setOnPlayerClick(linearLayout, playerEntry.getLabel());
			}
			else
			{
				linearLayout.setVisibility(View.GONE);
			}
			
			// Sub-row 31 binds element 31.
			linearLayout = (LinearLayout) view.findViewById(R.id.skat_tournamententry31);
			imageView = (ImageView) view.findViewById(R.id.skat_tournamententry31_icon);
			name = (TextView) view.findViewById(R.id.skat_tournamententry31_name);
			mode = (TextView) view.findViewById(R.id.skat_tournamententry31_amount);
			points = (TextView) view.findViewById(R.id.skat_tournamententry31_points);
			// Filled for thirty-two or more entries.
			if(resultRecord.getScore() == 4 && resultRecord.getEntries().size() > 31)
			{
				PlayerEntry playerEntry = resultRecord.getEntries().elementAt(31);
				linearLayout.setVisibility(View.VISIBLE);
				if(updatePlayerIcon(hasIconItem, imageView, playerEntry))
				{
					name.setText(playerEntry.getLabel());
					mode.setText("");
					points.setText("");
				}
				else
				{
					// Element 31 shows "32. ".
					name.setText("32. "+playerEntry.getLabel());
					mode.setText(playerEntry.getText());
					points.setText(""+(hidePoints ? "" : playerEntry.getPoints()));
				}
				setOnPlayerClick(linearLayout, playerEntry.getLabel());
			}
			else
			{
				linearLayout.setVisibility(View.GONE);
			}
			
			// Sub-row 32 binds element 32.
			linearLayout = (LinearLayout) view.findViewById(R.id.skat_tournamententry32);
			imageView = (ImageView) view.findViewById(R.id.skat_tournamententry32_icon);
			name = (TextView) view.findViewById(R.id.skat_tournamententry32_name);
			mode = (TextView) view.findViewById(R.id.skat_tournamententry32_amount);
			points = (TextView) view.findViewById(R.id.skat_tournamententry32_points);
			// Example: thirty-three entries make this the last filled sub-row.
			if(resultRecord.getScore() == 4 && resultRecord.getEntries().size() > 32)
			{
				PlayerEntry playerEntry = resultRecord.getEntries().elementAt(32);
				linearLayout.setVisibility(View.VISIBLE);
				if(updatePlayerIcon(hasIconItem, imageView, playerEntry))
				{
					name.setText(playerEntry.getLabel());
					mode.setText("");
					points.setText("");
				}
				else
				{
					// Element 32 gets "33. ".
					name.setText("33. "+playerEntry.getLabel());
					mode.setText(playerEntry.getText());
					points.setText(""+(hidePoints ? "" : playerEntry.getPoints()));
				}
				setOnPlayerClick(linearLayout, playerEntry.getLabel());
			}
			else
			{
				linearLayout.setVisibility(View.GONE);
			}
			
			// Sub-row 33 binds element 33.
			linearLayout = (LinearLayout) view.findViewById(R.id.skat_tournamententry33);
			imageView = (ImageView) view.findViewById(R.id.skat_tournamententry33_icon);
			name = (TextView) view.findViewById(R.id.skat_tournamententry33_name);
			mode = (TextView) view.findViewById(R.id.skat_tournamententry33_amount);
			points = (TextView) view.findViewById(R.id.skat_tournamententry33_points);
			// Needs thirty-four or more entries.
			if(resultRecord.getScore() == 4 && resultRecord.getEntries().size() > 33)
			{
				PlayerEntry playerEntry = resultRecord.getEntries().elementAt(33);
				linearLayout.setVisibility(View.VISIBLE);
				if(updatePlayerIcon(hasIconItem, imageView, playerEntry))
				{
					name.setText(playerEntry.getLabel());
					mode.setText("");
					points.setText("");
				}
				else
				{
					// Element 33 shows "34. ".
					name.setText("34. "+playerEntry.getLabel());
					mode.setText(playerEntry.getText());
					points.setText(""+(hidePoints ? "" : playerEntry.getPoints()));
				}
				setOnPlayerClick(linearLayout, playerEntry.getLabel());
			}
			else
			{
				linearLayout.setVisibility(View.GONE);
			}
			
			// Sub-row 34 binds element 34, the thirty-fifth entry.
			linearLayout = (LinearLayout) view.findViewById(R.id.skat_tournamententry34);
			imageView = (ImageView) view.findViewById(R.id.skat_tournamententry34_icon);
			name = (TextView) view.findViewById(R.id.skat_tournamententry34_name);
			mode = (TextView) view.findViewById(R.id.skat_tournamententry34_amount);
			points = (TextView) view.findViewById(R.id.skat_tournamententry34_points);
			// Example: with thirty-five entries, 35 > 34 holds and this is the last filled
			// sub-row.
			if(resultRecord.getScore() == 4 && resultRecord.getEntries().size() > 34)
			{
				PlayerEntry playerEntry = resultRecord.getEntries().elementAt(34);
				linearLayout.setVisibility(View.VISIBLE);
				if(updatePlayerIcon(hasIconItem, imageView, playerEntry))
				{
					name.setText(playerEntry.getLabel());
					mode.setText("");
					points.setText("");
				}
				else
				{
					// Element 34 gets "35. ".
					name.setText("35. "+playerEntry.getLabel());
					mode.setText(playerEntry.getText());
					points.setText(""+(hidePoints ? "" : playerEntry.getPoints()));
				}
				setOnPlayerClick(linearLayout, playerEntry.getLabel());
			}
			else
			{
				linearLayout.setVisibility(View.GONE);
			}
			
			// Sub-row 35 binds element 35.
			linearLayout = (LinearLayout) view.findViewById(R.id.skat_tournamententry35);
			imageView = (ImageView) view.findViewById(R.id.skat_tournamententry35_icon);
			name = (TextView) view.findViewById(R.id.skat_tournamententry35_name);
			mode = (TextView) view.findViewById(R.id.skat_tournamententry35_amount);
			points = (TextView) view.findViewById(R.id.skat_tournamententry35_points);
			// Filled for thirty-six or more entries.
			if(resultRecord.getScore() == 4 && resultRecord.getEntries().size() > 35)
			{
				PlayerEntry playerEntry = resultRecord.getEntries().elementAt(35);
				linearLayout.setVisibility(View.VISIBLE);
				if(updatePlayerIcon(hasIconItem, imageView, playerEntry))
				{
					name.setText(playerEntry.getLabel());
					mode.setText("");
					points.setText("");
				}
				else
				{
					// Element 35 shows "36. ".
					name.setText("36. "+playerEntry.getLabel());
					mode.setText(playerEntry.getText());
					points.setText(""+(hidePoints ? "" : playerEntry.getPoints()));
				}
				setOnPlayerClick(linearLayout, playerEntry.getLabel());
			}
			else
			{
				linearLayout.setVisibility(View.GONE);
			}
			
			// Sub-row 36 binds element 36.
			linearLayout = (LinearLayout) view.findViewById(R.id.skat_tournamententry36);
			imageView = (ImageView) view.findViewById(R.id.skat_tournamententry36_icon);
			name = (TextView) view.findViewById(R.id.skat_tournamententry36_name);
			mode = (TextView) view.findViewById(R.id.skat_tournamententry36_amount);
			points = (TextView) view.findViewById(R.id.skat_tournamententry36_points);
			// Example: thirty-seven entries make this the last filled sub-row.
			if(resultRecord.getScore() == 4 && resultRecord.getEntries().size() > 36)
			{
				PlayerEntry playerEntry = resultRecord.getEntries().elementAt(36);
				linearLayout.setVisibility(View.VISIBLE);
				if(updatePlayerIcon(hasIconItem, imageView, playerEntry))
				{
					name.setText(playerEntry.getLabel());
					mode.setText("");
					points.setText("");
				}
				else
				{
					// Element 36 gets "37. ".
					name.setText("37. "+playerEntry.getLabel());
					mode.setText(playerEntry.getText());
					points.setText(""+(hidePoints ? "" : playerEntry.getPoints()));
				}
				setOnPlayerClick(linearLayout, playerEntry.getLabel());
			}
			else
			{
				linearLayout.setVisibility(View.GONE);
			}
			
			// Sub-row 37 binds element 37.
			linearLayout = (LinearLayout) view.findViewById(R.id.skat_tournamententry37);
			imageView = (ImageView) view.findViewById(R.id.skat_tournamententry37_icon);
			name = (TextView) view.findViewById(R.id.skat_tournamententry37_name);
			mode = (TextView) view.findViewById(R.id.skat_tournamententry37_amount);
			points = (TextView) view.findViewById(R.id.skat_tournamententry37_points);
			// Needs thirty-eight or more entries.
			if(resultRecord.getScore() == 4 && resultRecord.getEntries().size() > 37)
			{
				PlayerEntry playerEntry = resultRecord.getEntries().elementAt(37);
				linearLayout.setVisibility(View.VISIBLE);
				if(updatePlayerIcon(hasIconItem, imageView, playerEntry))
				{
					name.setText(playerEntry.getLabel());
					mode.setText("");
					points.setText("");
				}
				else
				{
					// Element 37 shows "38. ".
					name.setText("38. "+playerEntry.getLabel());
					mode.setText(playerEntry.getText());
					points.setText(""+(hidePoints ? "" : playerEntry.getPoints()));
				}
				setOnPlayerClick(linearLayout, playerEntry.getLabel());
			}
			else
			{
				linearLayout.setVisibility(View.GONE);
			}
			
			// Sub-row 38 binds element 38.
			linearLayout = (LinearLayout) view.findViewById(R.id.skat_tournamententry38);
			imageView = (ImageView) view.findViewById(R.id.skat_tournamententry38_icon);
			name = (TextView) view.findViewById(R.id.skat_tournamententry38_name);
			mode = (TextView) view.findViewById(R.id.skat_tournamententry38_amount);
			points = (TextView) view.findViewById(R.id.skat_tournamententry38_points);
			// Example: thirty-nine entries make 39 > 38 true.
			if(resultRecord.getScore() == 4 && resultRecord.getEntries().size() > 38)
			{
				PlayerEntry playerEntry = resultRecord.getEntries().elementAt(38);
				linearLayout.setVisibility(View.VISIBLE);
				if(updatePlayerIcon(hasIconItem, imageView, playerEntry))
				{
					name.setText(playerEntry.getLabel());
					mode.setText("");
					points.setText("");
				}
				else
				{
					// Element 38 gets "39. ".
					name.setText("39. "+playerEntry.getLabel());
					mode.setText(playerEntry.getText());
					points.setText(""+(hidePoints ? "" : playerEntry.getPoints()));
				}
				setOnPlayerClick(linearLayout, playerEntry.getLabel());
			}
			else
			{
				linearLayout.setVisibility(View.GONE);
			}
			
			// Sub-row 39 binds element 39, the fortieth entry.
			linearLayout = (LinearLayout) view.findViewById(R.id.skat_tournamententry39);
			imageView = (ImageView) view.findViewById(R.id.skat_tournamententry39_icon);
			name = (TextView) view.findViewById(R.id.skat_tournamententry39_name);
			mode = (TextView) view.findViewById(R.id.skat_tournamententry39_amount);
			points = (TextView) view.findViewById(R.id.skat_tournamententry39_points);
			// Filled for forty or more entries.
			if(resultRecord.getScore() == 4 && resultRecord.getEntries().size() > 39)
			{
				PlayerEntry playerEntry = resultRecord.getEntries().elementAt(39);
				linearLayout.setVisibility(View.VISIBLE);
				if(updatePlayerIcon(hasIconItem, imageView, playerEntry))
				{
					name.setText(playerEntry.getLabel());
					mode.setText("");
					points.setText("");
				}
				else
				{
					// Element 39 shows "40. ".
					name.setText("40. "+playerEntry.getLabel());
					mode.setText(playerEntry.getText());
					points.setText(""+(hidePoints ? "" : playerEntry.getPoints()));
				}
				setOnPlayerClick(linearLayout, playerEntry.getLabel());
			}
			else
			{
				linearLayout.setVisibility(View.GONE);
			}
			
			// Sub-row 40 binds element 40.
			linearLayout = (LinearLayout) view.findViewById(R.id.skat_tournamententry40);
			imageView = (ImageView) view.findViewById(R.id.skat_tournamententry40_icon);
			name = (TextView) view.findViewById(R.id.skat_tournamententry40_name);
			mode = (TextView) view.findViewById(R.id.skat_tournamententry40_amount);
			points = (TextView) view.findViewById(R.id.skat_tournamententry40_points);
			// Example: forty entries give 40 > 40, false, so this sub-row is the first one hidden.
			if(resultRecord.getScore() == 4 && resultRecord.getEntries().size() > 40)
			{
				PlayerEntry playerEntry = resultRecord.getEntries().elementAt(40);
				linearLayout.setVisibility(View.VISIBLE);
				if(updatePlayerIcon(hasIconItem, imageView, playerEntry))
				{
					name.setText(playerEntry.getLabel());
					mode.setText("");
					points.setText("");
				}
				else
				{
					// Element 40 gets "41. ".
					name.setText("41. "+playerEntry.getLabel());
					mode.setText(playerEntry.getText());
					points.setText(""+(hidePoints ? "" : playerEntry.getPoints()));
				}
				setOnPlayerClick(linearLayout, playerEntry.getLabel());
			}
			else
			{
				linearLayout.setVisibility(View.GONE);
			}
			
			// Sub-row 41 binds element 41.
			linearLayout = (LinearLayout) view.findViewById(R.id.skat_tournamententry41);
			imageView = (ImageView) view.findViewById(R.id.skat_tournamententry41_icon);
			name = (TextView) view.findViewById(R.id.skat_tournamententry41_name);
			mode = (TextView) view.findViewById(R.id.skat_tournamententry41_amount);
			points = (TextView) view.findViewById(R.id.skat_tournamententry41_points);
			// Needs forty-two or more entries.
			if(resultRecord.getScore() == 4 && resultRecord.getEntries().size() > 41)
			{
				PlayerEntry playerEntry = resultRecord.getEntries().elementAt(41);
				linearLayout.setVisibility(View.VISIBLE);
				if(updatePlayerIcon(hasIconItem, imageView, playerEntry))
				{
					name.setText(playerEntry.getLabel());
					mode.setText("");
					points.setText("");
				}
				else
				{
					// Element 41 shows "42. ".
					name.setText("42. "+playerEntry.getLabel());
					mode.setText(playerEntry.getText());
					points.setText(""+(hidePoints ? "" : playerEntry.getPoints()));
				}
				setOnPlayerClick(linearLayout, playerEntry.getLabel());
			}
			else
			{
				linearLayout.setVisibility(View.GONE);
			}
			
			// Sub-row 42 binds element 42.
			linearLayout = (LinearLayout) view.findViewById(R.id.skat_tournamententry42);
			imageView = (ImageView) view.findViewById(R.id.skat_tournamententry42_icon);
			name = (TextView) view.findViewById(R.id.skat_tournamententry42_name);
			mode = (TextView) view.findViewById(R.id.skat_tournamententry42_amount);
			points = (TextView) view.findViewById(R.id.skat_tournamententry42_points);
			// Example: forty-three entries make this the last filled sub-row.
			if(resultRecord.getScore() == 4 && resultRecord.getEntries().size() > 42)
			{
				PlayerEntry playerEntry = resultRecord.getEntries().elementAt(42);
				linearLayout.setVisibility(View.VISIBLE);
				if(updatePlayerIcon(hasIconItem, imageView, playerEntry))
				{
					name.setText(playerEntry.getLabel());
					mode.setText("");
					points.setText("");
				}
				else
				{
					// Element 42 gets "43. ".
					name.setText("43. "+playerEntry.getLabel());
					mode.setText(playerEntry.getText());
					points.setText(""+(hidePoints ? "" : playerEntry.getPoints()));
				}
				setOnPlayerClick(linearLayout, playerEntry.getLabel());
			}
			else
			{
				linearLayout.setVisibility(View.GONE);
			}
			
			// Sub-row 43 binds element 43.
			linearLayout = (LinearLayout) view.findViewById(R.id.skat_tournamententry43);
			imageView = (ImageView) view.findViewById(R.id.skat_tournamententry43_icon);
			name = (TextView) view.findViewById(R.id.skat_tournamententry43_name);
			mode = (TextView) view.findViewById(R.id.skat_tournamententry43_amount);
			points = (TextView) view.findViewById(R.id.skat_tournamententry43_points);
			// Filled for forty-four or more entries.
			if(resultRecord.getScore() == 4 && resultRecord.getEntries().size() > 43)
			{
				PlayerEntry playerEntry = resultRecord.getEntries().elementAt(43);
				linearLayout.setVisibility(View.VISIBLE);
				if(updatePlayerIcon(hasIconItem, imageView, playerEntry))
				{
					name.setText(playerEntry.getLabel());
					mode.setText("");
					points.setText("");
				}
				else
				{
					// Element 43 shows "44. ".
					name.setText("44. "+playerEntry.getLabel());
					mode.setText(playerEntry.getText());
					points.setText(""+(hidePoints ? "" : playerEntry.getPoints()));
				}
				setOnPlayerClick(linearLayout, playerEntry.getLabel());
			}
			else
			{
				linearLayout.setVisibility(View.GONE);
			}
			
			// Sub-row 44 binds element 44, the forty-fifth entry.
			linearLayout = (LinearLayout) view.findViewById(R.id.skat_tournamententry44);
			imageView = (ImageView) view.findViewById(R.id.skat_tournamententry44_icon);
			name = (TextView) view.findViewById(R.id.skat_tournamententry44_name);
			mode = (TextView) view.findViewById(R.id.skat_tournamententry44_amount);
			points = (TextView) view.findViewById(R.id.skat_tournamententry44_points);
			// Example: with forty-five entries, 45 > 44 holds and this is the last filled sub-row.
			if(resultRecord.getScore() == 4 && resultRecord.getEntries().size() > 44)
			{
				PlayerEntry playerEntry = resultRecord.getEntries().elementAt(44);
				linearLayout.setVisibility(View.VISIBLE);
				if(updatePlayerIcon(hasIconItem, imageView, playerEntry))
				{
					name.setText(playerEntry.getLabel());
					mode.setText("");
					points.setText("");
				}
				else
				{
					// Element 44 gets "45. ".
					name.setText("45. "+playerEntry.getLabel());
					mode.setText(playerEntry.getText());
					points.setText(""+(hidePoints ? "" : playerEntry.getPoints()));
				}
				setOnPlayerClick(linearLayout, playerEntry.getLabel());
			}
			else
			{
				linearLayout.setVisibility(View.GONE);
			}
			
			// Sub-row 45 binds element 45.
			linearLayout = (LinearLayout) view.findViewById(R.id.skat_tournamententry45);
			imageView = (ImageView) view.findViewById(R.id.skat_tournamententry45_icon);
			name = (TextView) view.findViewById(R.id.skat_tournamententry45_name);
			mode = (TextView) view.findViewById(R.id.skat_tournamententry45_amount);
			points = (TextView) view.findViewById(R.id.skat_tournamententry45_points);
			// Needs forty-six or more entries.
			if(resultRecord.getScore() == 4 && resultRecord.getEntries().size() > 45)
			{
				PlayerEntry playerEntry = resultRecord.getEntries().elementAt(45);
				linearLayout.setVisibility(View.VISIBLE);
				if(updatePlayerIcon(hasIconItem, imageView, playerEntry))
				{
					name.setText(playerEntry.getLabel());
					mode.setText("");
					points.setText("");
				}
				else
				{
					// Element 45 shows "46. ".
					name.setText("46. "+playerEntry.getLabel());
					mode.setText(playerEntry.getText());
					points.setText(""+(hidePoints ? "" : playerEntry.getPoints()));
				}
				setOnPlayerClick(linearLayout, playerEntry.getLabel());
			}
			else
			{
				linearLayout.setVisibility(View.GONE);
			}
			
			// Sub-row 46 binds element 46.
			linearLayout = (LinearLayout) view.findViewById(R.id.skat_tournamententry46);
			imageView = (ImageView) view.findViewById(R.id.skat_tournamententry46_icon);
			name = (TextView) view.findViewById(R.id.skat_tournamententry46_name);
			mode = (TextView) view.findViewById(R.id.skat_tournamententry46_amount);
			points = (TextView) view.findViewById(R.id.skat_tournamententry46_points);
			// Example: forty-seven entries make this the last filled sub-row.
			if(resultRecord.getScore() == 4 && resultRecord.getEntries().size() > 46)
			{
				PlayerEntry playerEntry = resultRecord.getEntries().elementAt(46);
				linearLayout.setVisibility(View.VISIBLE);
				if(updatePlayerIcon(hasIconItem, imageView, playerEntry))
				{
					name.setText(playerEntry.getLabel());
					mode.setText("");
					points.setText("");
				}
				else
				{
					// Element 46 gets "47. ".
					name.setText("47. "+playerEntry.getLabel());
					mode.setText(playerEntry.getText());
					points.setText(""+(hidePoints ? "" : playerEntry.getPoints()));
				}
				setOnPlayerClick(linearLayout, playerEntry.getLabel());
			}
			else
			{
				linearLayout.setVisibility(View.GONE);
			}
			
			// Sub-row 47 binds element 47.
			linearLayout = (LinearLayout) view.findViewById(R.id.skat_tournamententry47);
			imageView = (ImageView) view.findViewById(R.id.skat_tournamententry47_icon);
			name = (TextView) view.findViewById(R.id.skat_tournamententry47_name);
			mode = (TextView) view.findViewById(R.id.skat_tournamententry47_amount);
			points = (TextView) view.findViewById(R.id.skat_tournamententry47_points);
			// Filled for forty-eight or more entries.
			if(resultRecord.getScore() == 4 && resultRecord.getEntries().size() > 47)
			{
				PlayerEntry playerEntry = resultRecord.getEntries().elementAt(47);
				linearLayout.setVisibility(View.VISIBLE);
				if(updatePlayerIcon(hasIconItem, imageView, playerEntry))
				{
					name.setText(playerEntry.getLabel());
					mode.setText("");
					points.setText("");
				}
				else
				{
					// Element 47 shows "48. ".
					name.setText("48. "+playerEntry.getLabel());
					mode.setText(playerEntry.getText());
					points.setText(""+(hidePoints ? "" : playerEntry.getPoints()));
				}
				setOnPlayerClick(linearLayout, playerEntry.getLabel());
			}
			else
			{
				linearLayout.setVisibility(View.GONE);
			}
			
			// Sub-row 48 binds element 48.
			linearLayout = (LinearLayout) view.findViewById(R.id.skat_tournamententry48);
			imageView = (ImageView) view.findViewById(R.id.skat_tournamententry48_icon);
			name = (TextView) view.findViewById(R.id.skat_tournamententry48_name);
			mode = (TextView) view.findViewById(R.id.skat_tournamententry48_amount);
			points = (TextView) view.findViewById(R.id.skat_tournamententry48_points);
			// Example: forty-nine entries make 49 > 48 true, and only sub-row 49 stays hidden.
			if(resultRecord.getScore() == 4 && resultRecord.getEntries().size() > 48)
			{
				PlayerEntry playerEntry = resultRecord.getEntries().elementAt(48);
				linearLayout.setVisibility(View.VISIBLE);
				if(updatePlayerIcon(hasIconItem, imageView, playerEntry))
				{
					name.setText(playerEntry.getLabel());
					mode.setText("");
					points.setText("");
				}
				else
				{
					// Element 48 gets "49. ".
					name.setText("49. "+playerEntry.getLabel());
					mode.setText(playerEntry.getText());
					points.setText(""+(hidePoints ? "" : playerEntry.getPoints()));
				}
				setOnPlayerClick(linearLayout, playerEntry.getLabel());
			}
			else
			{
				linearLayout.setVisibility(View.GONE);
			}
			
			// The last sub-row the layout provides binds element 49, the fiftieth entry; the
			// method stops here.
			linearLayout = (LinearLayout) view.findViewById(R.id.skat_tournamententry49);
			imageView = (ImageView) view.findViewById(R.id.skat_tournamententry49_icon);
			name = (TextView) view.findViewById(R.id.skat_tournamententry49_name);
			mode = (TextView) view.findViewById(R.id.skat_tournamententry49_amount);
			points = (TextView) view.findViewById(R.id.skat_tournamententry49_points);
			// Filled for fifty or more entries. Any entry past index 49, as in a list of sixty,
			// has no sub-row and is not shown.
			if(resultRecord.getScore() == 4 && resultRecord.getEntries().size() > 49)
			{
				PlayerEntry playerEntry = resultRecord.getEntries().elementAt(49);
				linearLayout.setVisibility(View.VISIBLE);
				if(updatePlayerIcon(hasIconItem, imageView, playerEntry))
				{
					name.setText(playerEntry.getLabel());
					mode.setText("");
					points.setText("");
				}
				else
				{
					// Element 49 shows "50. ", the highest rank this row can print.
					name.setText("50. "+playerEntry.getLabel());
					mode.setText(playerEntry.getText());
					points.setText(""+(hidePoints ? "" : playerEntry.getPoints()));
				}
				setOnPlayerClick(linearLayout, playerEntry.getLabel());
			}
			else
			{
				// Hiding the last sub-row completes the reset, so for any score other than 4 all
				// fifty sub-rows end up GONE.
				linearLayout.setVisibility(View.GONE);
			}
		}

		// Returns the same view it filled, whether newly inflated or recycled.
		return view;
	}
	
	/**
	 * Attaches a tap handler that opens ReadCardActivity for the named player. playerName is final
	 * so the anonymous listener can capture it, and each call replaces the layout's previous
	 * listener.
	 */
	private void setOnPlayerClick(LinearLayout layout, final String playerName) {
	    layout.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View view) {
	        	
	    		Intent intent = new Intent(getContext(), ReadCardActivity.class);
	    		// The name goes under the username key exactly as the label shows it, without any
	    		// rank prefix.
	    		intent.putExtra("username",playerName);

	    		// The player is looked up by name in the ChatManager singleton when tapped, not
	    		// when bound, so the lookup sees the user list as it is at that moment.
	    		Profile profile = ChatManager.getInstance().findUserByName(playerName);
	    		if(profile == null) 
	    		{
	    			// An unknown name still gets a Profile built from the name alone, with state
	    			// 0, so this path never stores null in myUser.
	    			profile = new Profile(playerName);
	    			profile.setState(0);
	    		}

	    		// Overwrites the singleton's shared myUser field on every tap, before
	    		// startActivity, so any code reading it afterwards sees this player's profile.
	    		ChatManager.getInstance().myUser = profile;	    		

	            // The disable_write_button extra is added only when ChatManager reports isHidden()
	            // as false; otherwise the intent carries just the username.
	            if(!ChatManager.getInstance().isHidden())
	            	intent.putExtra("disable_write_button", "disable_write_button");	    		

	            // Started from the adapter's context, the same one passed to the constructor.
	            getContext().startActivity(intent);
	        }
	    });
	}
}
