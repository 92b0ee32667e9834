/*
 * Card hand, turn flags and turn deadline of one seat, built from a PhoenixTable whose id and name
 * are copied once at construction.
 */
package de.jaltavik.mobile.android.base.phoenix.maumau.game;

import de.jaltavik.mobile.android.base.phoenix.PhoenixTable;

import java.util.Vector;

public final class Player {

	public Vector<Card> cards = new Vector<Card>();
	public PhoenixTable user;
	public int userId;

	public String userName;
	public int turnIndex = 0;
	public int sortOrder = 0;
	public long timeoutAt = 0L;
	public boolean isTurn = false;
	public boolean hasPenalty = false;
	public boolean hasSaidMau = false;
	public boolean isWonRound = false;

	public Player(PhoenixTable user) {
		this.user = user;
		this.userId = this.user.tableId;
		this.userName = this.user.name;
	}
	
	public void clearCardSelection(){
		for (Card card : cards) card.flagged = false;
	}

	/**
	 * Whole seconds left, truncated and clamped at 0: 2500 ms gives 2, and an unset timeoutAt of 0
	 * gives 0.
	 */
	public int getRemainingSeconds() {
		int back;
		long diff = timeoutAt - System.currentTimeMillis();
		back = Math.max(0, (int) (diff / 1000L));
		return back;
	}
}
