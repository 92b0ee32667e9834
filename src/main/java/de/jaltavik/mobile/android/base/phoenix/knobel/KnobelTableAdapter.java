/*
 * Binds each PhoenixTable in a list to one inflated row, shown either as a tournament round
 * summary or as a table with up to four player slots, and opens a detail screen when a row is
 * tapped. getView sets the visibility of every optional part on each call because the list hands
 * back recycled rows that still show a previous table's state. The table object is stored as the
 * row's tag, and the click listener reads it back from the tapped view, so a recycled row opens
 * the table it currently shows. The ChatManager singleton supplies the cell background, money
 * formatting and, for tournament rows, the first jackpot value.
 */
package de.jaltavik.mobile.android.base.phoenix.knobel;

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

/**
 * adapter for knobel tables list view
 */
public class KnobelTableAdapter extends ArrayAdapter<PhoenixTable> {

	private final static String TAG = KnobelTableAdapter.class.getName();
	/**
	 * Layout id from the constructor, kept so getView can inflate rows itself. One layout serves
	 * every kind of row, which is why getView toggles visibility instead of choosing between
	 * layouts.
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
	public KnobelTableAdapter (final Context context, final int textViewResourceId, final List <PhoenixTable> items) {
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
		// Reporting true tells the list that no row is a disabled separator. Every bound row also
		// gets its own click listener in getView.
		return true;
	}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	@Override
	public View getView (final int position, View convertView, final ViewGroup parent) {

		// A position past the adapter's count gets a freshly inflated, unbound row. Calling
		// getItem with such an index would fail.
		if (position >= getCount()) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
		}
		else {
			final PhoenixTable o = getItem(position);

			// A recycled row is reused when the list supplies one, so only a null convertView
			// costs an inflate.
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
			}

			// The tag must be set on every bind, because the click listener below reads the table
			// back from the tapped view instead of capturing o.
			convertView.setTag(o);
			convertView.setClickable(true);
			convertView.setFocusable(true);

			convertView.setBackgroundDrawable(ChatManager.getInstance().getKnobelCellDrawable());

			// Routes by table kind. A tournament round opens the tournament detail screen and a
			// locked table opens the automatic-table screen, both with no extras. Only an ordinary
			// table passes its id under the "tableid" extra.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick (final View v) {
					final PhoenixTable table = (PhoenixTable) v.getTag();
					Intent intent = null;
					if (table.isTournamentRound) {
						intent = new Intent(getContext(), KnobelDetailTournamentActivity.class);
						getContext().startActivity(intent);
					}
					else {
						if (table.locked) {
							intent = new Intent(getContext(), KnobelDetailAutomaticTableActivity.class);
							getContext().startActivity(intent);
						}
						else {
							intent = new Intent(getContext(), KnobelDetailTableActivity.class);
							intent.putExtra("tableid", table.tableId);
							getContext().startActivity(intent);
						}
					}
				}
			});

			final LinearLayout kindImage = (LinearLayout) convertView.findViewById(R.id.knobeltable_kind);
			kindImage.setVisibility(View.VISIBLE);
			// A positive limit gets the red icon and, further down, shows the formatted limit as
			// the prize. Zero or a negative limit gets the grey icon.
			if (o.limit > 0) {
				kindImage.setBackgroundResource(R.drawable.knobel_icon_tournamentred01);
			}
			else {
				kindImage.setBackgroundResource(R.drawable.knobel_icon_tournamentgrey01);
			}

			final ImageView tournamentSymbol = (ImageView) convertView.findViewById(R.id.knobeltable_tournament_symbol);
			final ImageView automaticSymbol = (ImageView) convertView.findViewById(R.id.knobeltable_automatic_symbol);

			final ImageView playerImage1 = (ImageView) convertView.findViewById(R.id.knobeltable_player1_image);
			final ImageView playerImage2 = (ImageView) convertView.findViewById(R.id.knobeltable_player2_image);
			final ImageView playerImage3 = (ImageView) convertView.findViewById(R.id.knobeltable_player3_image);
			final ImageView playerImage4 = (ImageView) convertView.findViewById(R.id.knobeltable_player4_image);

			final TextView playerName1 = (TextView) convertView.findViewById(R.id.knobeltable_name1);
			final TextView playerName2 = (TextView) convertView.findViewById(R.id.knobeltable_name2);
			final TextView playerName3 = (TextView) convertView.findViewById(R.id.knobeltable_name3);
			final TextView playerName4 = (TextView) convertView.findViewById(R.id.knobeltable_name4);

			final ImageView ranking1Image = (ImageView) convertView.findViewById(R.id.knobeltable_ranking1);
			final ImageView ranking2Image = (ImageView) convertView.findViewById(R.id.knobeltable_ranking2);
			final ImageView ranking3Image = (ImageView) convertView.findViewById(R.id.knobeltable_ranking3);
			final ImageView ranking4Image = (ImageView) convertView.findViewById(R.id.knobeltable_ranking4);

			final ImageView player1IsOnline = (ImageView) convertView.findViewById(R.id.knobeltable_mobile1);
			final ImageView player2IsOnline = (ImageView) convertView.findViewById(R.id.knobeltable_mobile2);
			final ImageView player3IsOnline = (ImageView) convertView.findViewById(R.id.knobeltable_mobile3);
			final ImageView player4IsOnline = (ImageView) convertView.findViewById(R.id.knobeltable_mobile4);

			final TextView prizeHeader = (TextView) convertView.findViewById(R.id.knobeltable_prize_header);
			final TextView prize = (TextView) convertView.findViewById(R.id.knobeltable_prize);

			final TextView tournamentHeader = (TextView) convertView.findViewById(R.id.knobeltable_tournament_name1);
			final TextView tournamentSubHeader1 = (TextView) convertView.findViewById(R.id.knobeltable_tournament_name2);
			final TextView tournamentSubHeader2 = (TextView) convertView.findViewById(R.id.knobeltable_tournament_name3);
			final LinearLayout tablePlayers = (LinearLayout) convertView.findViewById(R.id.knobeltable_table_layout);
			final LinearLayout tablePlayers1 = (LinearLayout) convertView.findViewById(R.id.knobeltable_table_row1_layout);
			final LinearLayout tableRow1 = (LinearLayout) convertView.findViewById(R.id.knobeltable_table_player2_layout);
			final LinearLayout tableRow2 = (LinearLayout) convertView.findViewById(R.id.knobeltable_table_player4_layout);
			final LinearLayout tournament = (LinearLayout) convertView.findViewById(R.id.knobeltable_tournament_layout);
			final LinearLayout tableKind1 = (LinearLayout) convertView.findViewById(R.id.knobeltable_table_kind_row0_layout);
			final LinearLayout tableKind2 = (LinearLayout) convertView.findViewById(R.id.knobeltable_table_kind_row1_layout);

			if (o.limit > 0) {
				prize.setText(ChatManager.formatMoneyCr(o.limit));
				prizeHeader.setVisibility(View.VISIBLE);
				prize.setVisibility(View.VISIBLE);
			}
			else {
				// INVISIBLE, not GONE, keeps the space the prize fields take, so the row layout
				// does not shift between tables with and without a limit.
				prizeHeader.setVisibility(View.INVISIBLE);
				prize.setVisibility(View.INVISIBLE);
			}

			// Online markers and the automatic symbol are hidden on every bind and shown again
			// only in the cases below, so a recycled row never keeps a marker from its previous
			// table.
			player1IsOnline.setVisibility(View.GONE);
			player2IsOnline.setVisibility(View.GONE);
			player3IsOnline.setVisibility(View.GONE);
			player4IsOnline.setVisibility(View.GONE);

			automaticSymbol.setVisibility(View.GONE);

			// Tournament rounds hide the player grid and both kind rows and fill three text lines
			// instead. The last line appends entry 0 of the game's jackpot array, formatted as
			// money.
			if (o.isTournamentRound) {
				tablePlayers.setVisibility(View.GONE);
				tableKind1.setVisibility(View.GONE);
				tableKind2.setVisibility(View.GONE);
				tournament.setVisibility(View.VISIBLE);
				tournamentSymbol.setVisibility(View.VISIBLE);

				playerImage1.setVisibility(View.GONE);
				playerImage2.setVisibility(View.GONE);
				playerImage3.setVisibility(View.GONE);
				playerImage4.setVisibility(View.GONE);

				tournamentHeader.setText(parent.getContext().getString(R.string.tournament_start, o.getTitleLine()));
				tournamentSubHeader1.setText(parent.getContext().getString(R.string.tournament_users, o.getBetLabel()));
				String text = parent.getContext().getString(R.string.tournament_chance, o.getDiceSumLabel());
				final String jackpot = parent.getContext().getString(R.string.jackpot);
				text = text + ", " + jackpot + ": " + ChatManager.formatMoneyCr(ChatManager.getInstance().knobelGame.knobelJackpots[0]);

				tournamentSubHeader2.setText(text);
			}
			else {

				// Ordinary table: start from one visible player slot and hide slots two to four
				// along with their row containers. The player count then reopens them below.
				tablePlayers.setVisibility(View.VISIBLE);
				// A locked table shows the automatic symbol in place of the first kind row.
				if (o.locked) {
					automaticSymbol.setVisibility(View.VISIBLE);
					tableKind1.setVisibility(View.GONE);
				}
				else {
					tableKind1.setVisibility(View.VISIBLE);
				}
				tablePlayers1.setVisibility(View.GONE);
				tableKind2.setVisibility(View.GONE);
				tableRow1.setVisibility(View.GONE);
				tableRow2.setVisibility(View.GONE);
				tournament.setVisibility(View.GONE);
				tournamentSymbol.setVisibility(View.GONE);

				playerImage1.setVisibility(View.VISIBLE);
				playerImage2.setVisibility(View.GONE);
				playerImage3.setVisibility(View.GONE);
				playerImage4.setVisibility(View.GONE);
				playerName1.setVisibility(View.VISIBLE);
				playerName2.setVisibility(View.GONE);
				playerName3.setVisibility(View.GONE);
				playerName4.setVisibility(View.GONE);

				// cnt is how many participants are present and playerCount how many slots the
				// table has. A slot is shown when playerCount exceeds its index and filled when
				// cnt does. Example: playerCount 4, cnt 2 and status 1 give two named players and
				// two yellow free-place slots.
				final int cnt = o.participants.size();
				final int playerCount = o.getPlayerCount();

				{
					// The first slot is filled without a size check, so participants must hold at
					// least one entry here.
					final PhoenixTable p = o.participants.elementAt(0);
					playerName1.setText(p.name);
					playerName1.setTextColor(p.getBackgroundColor());
					// A nonzero ranking shows the participant's crown icon, and zero falls back to
					// the plain play icon.
					if (p.ranking != 0) {
						ranking1Image.setBackgroundResource(p.getCrownIcon());
					}
					else {
						ranking1Image.setBackgroundResource(R.drawable.icon_playknobel);
					}

					if (p.profile != null) {
						if (p.profile.online) {
							player1IsOnline.setVisibility(View.VISIBLE);
						}
					}
				}

				// Slots nest: slot three is only considered when slot two is, and slot four only
				// when slot three is. Each test therefore adds one more slot.
				if (playerCount > 1) {
					tableRow1.setVisibility(View.VISIBLE);
					playerImage2.setVisibility(View.VISIBLE);
					playerName2.setVisibility(View.VISIBLE);
					if (cnt > 1) {
						final PhoenixTable p = o.participants.elementAt(1);
						playerName2.setText(p.name);
						playerName2.setTextColor(p.getBackgroundColor());
						playerImage2.setBackgroundResource(R.drawable.knobel_icon_tournamentplayer01);
						if (p.ranking != 0) {
							ranking2Image.setBackgroundResource(p.getCrownIcon());
						}
						else {
							ranking2Image.setBackgroundResource(R.drawable.icon_playknobel);
						}
						if (p.profile != null) {
							if (p.profile.online) {
								player2IsOnline.setVisibility(View.VISIBLE);
							}
						}
					}
					else if (o.status == 1) {
						playerName2.setText(R.string.free_place);
						playerName2.setTextColor(Color.YELLOW);
						playerImage2.setBackgroundResource(R.drawable.knobel_icon_tournamentplayer02);
						ranking2Image.setBackgroundDrawable(null);
					}
					else {
						playerName2.setText("");
						playerImage2.setBackgroundResource(R.drawable.knobel_icon_tournamentplayer01);
						ranking2Image.setBackgroundDrawable(null);
					}

					if (playerCount > 2) {
						// A third slot also brings in the second player row and its kind row.
						tablePlayers1.setVisibility(View.VISIBLE);
						tableKind2.setVisibility(View.VISIBLE);
						playerImage3.setVisibility(View.VISIBLE);
						playerName3.setVisibility(View.VISIBLE);
						if (cnt > 2) {
							final PhoenixTable p = o.participants.elementAt(2);
							playerName3.setText(p.name);
							playerName3.setTextColor(p.getBackgroundColor());
							playerImage3.setBackgroundResource(R.drawable.knobel_icon_tournamentplayer01);
							if (p.ranking != 0) {
								ranking3Image.setBackgroundResource(p.getCrownIcon());
							}
							else {
								ranking3Image.setBackgroundResource(R.drawable.icon_playknobel);
							}
							if (p.profile != null) {
								if (p.profile.online) {
									player3IsOnline.setVisibility(View.VISIBLE);
								}
							}
						}
						else if (o.status == 1) {
							playerName3.setText(R.string.free_place);
							playerName3.setTextColor(Color.YELLOW);
							playerImage3.setBackgroundResource(R.drawable.knobel_icon_tournamentplayer02);
							ranking3Image.setBackgroundDrawable(null);
						}
						else {
							playerName3.setText("");
							playerImage3.setBackgroundResource(R.drawable.knobel_icon_tournamentplayer01);
							ranking3Image.setBackgroundDrawable(null);
						}

						if (playerCount > 3) {
							tableRow2.setVisibility(View.VISIBLE);
							playerImage4.setVisibility(View.VISIBLE);
							playerName4.setVisibility(View.VISIBLE);
							if (cnt > 3) {
								final PhoenixTable p = o.participants.elementAt(3);
								playerName4.setText(p.name);
								playerName4.setTextColor(p.getBackgroundColor());
								playerImage4.setBackgroundResource(R.drawable.knobel_icon_tournamentplayer01);
								if (p.ranking != 0) {
									ranking4Image.setBackgroundResource(p.getCrownIcon());
								}
								else {
									ranking4Image.setBackgroundResource(R.drawable.icon_playknobel);
								}
								if (p.profile != null) {
									if (p.profile.online) {
										player4IsOnline.setVisibility(View.VISIBLE);
									}
								}
							}
							else if (o.status == 1) {
								playerName4.setText(R.string.free_place);
								playerName4.setTextColor(Color.YELLOW);
								playerImage4.setBackgroundResource(R.drawable.knobel_icon_tournamentplayer02);
								ranking4Image.setBackgroundDrawable(null);
							}
							else {
								playerName4.setText("");
								playerImage4.setBackgroundResource(R.drawable.knobel_icon_tournamentplayer01);
								ranking4Image.setBackgroundDrawable(null);
							}
						}
					}

				}
			}
			// The visibility changes above can change the row's size, so a new layout pass is
			// requested.
			convertView.requestLayout();

		}
		return convertView;
	}

}
