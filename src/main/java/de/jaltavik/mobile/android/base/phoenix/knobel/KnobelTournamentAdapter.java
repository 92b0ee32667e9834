/*
 * Binds each tournament entry to a list row in one of two modes, chosen by status. Status 1 hides
 * all ten ranking rows and shows a join button that opens the tournament detail screen. Any other
 * status lists up to ten participants with rank, ladder amount and points. When seats is positive,
 * it also shows each participant's share of seats, computed from a percentage table picked by the
 * length of dice. Tapping a participant row stores a Profile as ChatManager's myUser and opens
 * ReadCardActivity for that name.
 */
package de.jaltavik.mobile.android.base.phoenix.knobel;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.ReadCardActivity;
import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.Profile;
import de.jaltavik.mobile.android.base.phoenix.PhoenixTable;

import java.util.List;
import java.util.Vector;

/**
 * adapter for knobel tables list view
 */
public class KnobelTournamentAdapter extends ArrayAdapter<PhoenixTable> {

	private final static String TAG = KnobelTournamentAdapter.class.getName();

	/**
	 * Each row gives the percent of seats paid to the first, second and later places, and each row
	 * sums to 100. getView picks row n-1 for a dice array of length n, using row 0 for lengths 0
	 * and 1 and row 4 for lengths 5 and up.
	 */
	private static int[][] PRIZE_PERCENTAGES = {
		{ 100 },
		{ 95,5 },
		{ 90, 5, 5 },
		{ 85, 5, 5, 5 },
		{ 80, 5, 5, 5, 5 }
	};

	/**
	 * Layout id from the constructor, kept so getView can inflate rows itself.
	 */
	private int layoutResId;

	/*
	 * constructor
	 *
	 * @param context
	 *            context
	 * @param textViewResourceId
	 *            layout resource id inflated for each row
	 * @param items
	 *            list of knobel tables
	 */
	public KnobelTournamentAdapter (final Context context, final int textViewResourceId, final List <PhoenixTable> items) {
		super(context, textViewResourceId, items);
		layoutResId = textViewResourceId;
	}

	/**
	 * All items are enabled.
	 *
	 * @return always true
	 */
	@Override
	public boolean areAllItemsEnabled () {
		return true;
	}

	@Override
	public View getView (final int position, View convertView, final ViewGroup parent) {

		// A position past the count gets an unbound, freshly inflated row instead of a getItem
		// call that would fail.
		if (position >= getCount()) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
		}
		else {
			final PhoenixTable o = getItem(position);

			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
			}

			convertView.setBackgroundDrawable(ChatManager.getInstance().getKnobelCellDrawable());

			final TextView header = (TextView) convertView.findViewById(R.id.knobel_tournamententry_header);
			header.setText(o.scoreLabel + " - " + o.secondName);

			final TextView jackpotHeader = (TextView) convertView.findViewById(R.id.knobel_tournamententry_jackpot_header);

			// The jackpot header is hidden on every bind, so a recycled row shows it only when the
			// seats check below turns it back on.
			jackpotHeader.setVisibility(View.GONE);

			final TextView status = (TextView) convertView.findViewById(R.id.knobel_tournamententry_status);
			final Button buttonJoin = (Button) convertView.findViewById(R.id.knobel_tournamententry_button_join);

			// Status 1 shows the status line with the bet and hides all ten entry rows, leaving
			// the join button as the row's only action.
			if (o.status == 1) {
				status.setText(parent.getContext().getString(R.string.running_tournament, o.bet));
				status.setVisibility(View.VISIBLE);

				final LinearLayout entry0 = (LinearLayout) convertView.findViewById(R.id.knobel_tournamententry0);
				entry0.setVisibility(View.GONE);

				final LinearLayout entry1 = (LinearLayout) convertView.findViewById(R.id.knobel_tournamententry1);
				entry1.setVisibility(View.GONE);

				final LinearLayout entry2 = (LinearLayout) convertView.findViewById(R.id.knobel_tournamententry2);
				entry2.setVisibility(View.GONE);

				final LinearLayout entry3 = (LinearLayout) convertView.findViewById(R.id.knobel_tournamententry3);
				entry3.setVisibility(View.GONE);

				final LinearLayout entry4 = (LinearLayout) convertView.findViewById(R.id.knobel_tournamententry4);
				entry4.setVisibility(View.GONE);

				final LinearLayout entry5 = (LinearLayout) convertView.findViewById(R.id.knobel_tournamententry5);
				entry5.setVisibility(View.GONE);

				final LinearLayout entry6 = (LinearLayout) convertView.findViewById(R.id.knobel_tournamententry6);
				entry6.setVisibility(View.GONE);

				final LinearLayout entry7 = (LinearLayout) convertView.findViewById(R.id.knobel_tournamententry7);
				entry7.setVisibility(View.GONE);

				final LinearLayout entry8 = (LinearLayout) convertView.findViewById(R.id.knobel_tournamententry8);
				entry8.setVisibility(View.GONE);

				final LinearLayout entry9 = (LinearLayout) convertView.findViewById(R.id.knobel_tournamententry9);
				entry9.setVisibility(View.GONE);

				buttonJoin.setVisibility(View.VISIBLE);
				buttonJoin.setTag(o);
				buttonJoin.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick (final View v) {
						// The join button opens the tournament detail screen without extras.
						final Intent intent = new Intent(getContext(), KnobelDetailTournamentActivity.class);
						getContext().startActivity(intent);
					}
				});
			}
			else {
				// Any other status lists standings. The join button and status line are hidden,
				// and jackpotList receives one formatted prize per paid participant, in
				// participant order.
				buttonJoin.setVisibility(View.GONE);
				status.setVisibility(View.GONE);

				final Vector <String> jackpotList = new Vector <String>();

				if (o.seats > 0) {

					jackpotHeader.setVisibility(View.VISIBLE);

					final int cntCars = o.dice.length;

					// Row 0 is the default, so a dice length of 0 or 1 pays the whole pot to the
					// first place.
					int prizePercents[] = PRIZE_PERCENTAGES[0];
					if (cntCars == 2) {
						prizePercents = PRIZE_PERCENTAGES[1];
					}
					else if (cntCars == 3) {
						prizePercents = PRIZE_PERCENTAGES[2];
					}
					else if (cntCars == 4) {
						prizePercents = PRIZE_PERCENTAGES[3];
					}
					else if (cntCars >= 5) {
						prizePercents = PRIZE_PERCENTAGES[4];
					}

					// participants with equal points share the summed prizes of their places
					int iPrize = 0;
					// Walks participants and places in step. Ties are only found between
					// neighbouring participants, so participants must already be sorted by order.
					// Example: seats 1000 and a dice length of 3 give 90/5/5. Orders 10, 10, 7
					// then give 900+50 split two ways, 475 each, and 50 for the third participant.
					int iPos = 0;
					// The loop stops when percentages or participants run out, so jackpotList
					// never has more entries than participants.
					while (iPos < prizePercents.length && iPrize < o.participants.size()) {
						int tiedCount = 1;
						int prize = (o.seats * prizePercents[iPos]) / 100;
						int order = o.participants.elementAt(iPrize).order;
						iPrize++;
						iPos++;
						while (iPrize < o.participants.size() && order == o.participants.elementAt(iPrize).order) {
							// Tied participants past the last percentage add no prize but still
							// count in the split. With the single 100 percent row and two tied
							// leaders, each gets 500 of 1000 seats.
							if (iPos < prizePercents.length) {
								prize += (o.seats * prizePercents[iPos]) / 100;
								iPos++;
							}
							iPrize++;
							tiedCount++;
						}
						// Integer division truncates, so a split can total a little less than the
						// summed prize; 95 split three ways gives 31 each.
						prize = prize / tiedCount;
						for (int iTied = 0; iTied < tiedCount; iTied++) {
							jackpotList.addElement(ChatManager.formatMoneyCr(prize));
						}
					}
				}

				// Five parallel id tables, indexed by rank, map entry i to its row, name, amount,
				// points and jackpot views. All five must keep the same length and order.
				final int[] residLayout = {
					R.id.knobel_tournamententry0,
					R.id.knobel_tournamententry1,
					R.id.knobel_tournamententry2,
					R.id.knobel_tournamententry3,
					R.id.knobel_tournamententry4,
					R.id.knobel_tournamententry5,
					R.id.knobel_tournamententry6,
					R.id.knobel_tournamententry7,
					R.id.knobel_tournamententry8,
					R.id.knobel_tournamententry9
				};

				final int[] residName = {
					R.id.knobel_tournamententry0_name,
					R.id.knobel_tournamententry1_name,
					R.id.knobel_tournamententry2_name,
					R.id.knobel_tournamententry3_name,
					R.id.knobel_tournamententry4_name,
					R.id.knobel_tournamententry5_name,
					R.id.knobel_tournamententry6_name,
					R.id.knobel_tournamententry7_name,
					R.id.knobel_tournamententry8_name,
					R.id.knobel_tournamententry9_name
				};

				final int[] residAmount = {
					R.id.knobel_tournamententry0_amount,
					R.id.knobel_tournamententry1_amount,
					R.id.knobel_tournamententry2_amount,
					R.id.knobel_tournamententry3_amount,
					R.id.knobel_tournamententry4_amount,
					R.id.knobel_tournamententry5_amount,
					R.id.knobel_tournamententry6_amount,
					R.id.knobel_tournamententry7_amount,
					R.id.knobel_tournamententry8_amount,
					R.id.knobel_tournamententry9_amount
				};

				final int[] residPoints = {
					R.id.knobel_tournamententry0_points,
					R.id.knobel_tournamententry1_points,
					R.id.knobel_tournamententry2_points,
					R.id.knobel_tournamententry3_points,
					R.id.knobel_tournamententry4_points,
					R.id.knobel_tournamententry5_points,
					R.id.knobel_tournamententry6_points,
					R.id.knobel_tournamententry7_points,
					R.id.knobel_tournamententry8_points,
					R.id.knobel_tournamententry9_points
				};

				final int[] residJackpot = {
					R.id.knobel_tournamententry0_jackpot,
					R.id.knobel_tournamententry1_jackpot,
					R.id.knobel_tournamententry2_jackpot,
					R.id.knobel_tournamententry3_jackpot,
					R.id.knobel_tournamententry4_jackpot,
					R.id.knobel_tournamententry5_jackpot,
					R.id.knobel_tournamententry6_jackpot,
					R.id.knobel_tournamententry7_jackpot,
					R.id.knobel_tournamententry8_jackpot,
					R.id.knobel_tournamententry9_jackpot
				};

				for (int i = 0; i < residLayout.length; i++) {
					final LinearLayout row = (LinearLayout) convertView.findViewById(residLayout[i]);
					final TextView name = (TextView) convertView.findViewById(residName[i]);
					final TextView amount = (TextView) convertView.findViewById(residAmount[i]);
					final TextView points = (TextView) convertView.findViewById(residPoints[i]);
					final TextView jackpot = (TextView) convertView.findViewById(residJackpot[i]);

					// Rows past the participant count are hidden, so at most ten participants
					// appear even when there are more.
					if (o.participants.size() > i) {
						final PhoenixTable item = o.participants.elementAt(i);
						row.setVisibility(View.VISIBLE);
						// The name carries the one-based rank. The amount is the participant's
						// ladder value, and points show order, the same field ties are judged by.
						name.setText("" + (i + 1) + ". " + item.name);
						amount.setText(ChatManager.formatMoneyCr(item.ladder));
						points.setText("" + item.order);
						// The prize suffix appears only for indexes jackpotList covers, which also
						// means none when seats is not positive.
						if (jackpotList.size() > i) {
							jackpot.setText(" + " + jackpotList.get(i));
							jackpot.setVisibility(View.VISIBLE);
						}
						else {
							jackpot.setText("");
							jackpot.setVisibility(View.GONE);
						}
						// Copied into a final local so the listener captures this row's name.
						final String username = item.name;
						row.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick (final View v) {
								final Intent intent = new Intent(getContext(), ReadCardActivity.class);
								intent.putExtra("username", username);
								// The profile is placed in ChatManager's shared myUser before the
								// activity starts. A known user is reused, and an unknown name
								// gets a new Profile with state 0.
								final Profile myUser = ChatManager.getInstance().findUserByName(username);
								if (myUser != null) {
									ChatManager.getInstance().myUser = myUser;
								}
								else {
									final Profile item = new Profile(username);
									item.setState(0);
									ChatManager.getInstance().myUser = item;
								}

								// The disable_write_button extra is added only while ChatManager
								// is not hidden, and its value equals its key.
								if (!ChatManager.getInstance().isHidden()) {
									intent.putExtra("disable_write_button", "disable_write_button");
								}

								getContext().startActivity(intent);
							}
						});
					}
					else {
						row.setVisibility(View.GONE);
					}
				}
			}
		}

		return convertView;
	}
}
