package de.jaltavik.mobile.android.base.skat.bidding;

import de.jaltavik.mobile.android.base.application.ChatManager;

import java.util.Vector;

/**
 * One finished-game record with its per-player entries.
 */
public final class ResultRecord {
	public int score;
	public int playerCount;
	public int index;
	public boolean finished;
	public int bidLevel;
	public int level;
	public long timestamp;
	public int count;
	public int handLevel;
	public int gameType;
	public int variant;
	public int handIndex;
	public int rounds;
	public int tableId;
	public String name = "";
	public int bestScore;
	public int suitIndex;
	
	public Vector<PlayerEntry> entries = new Vector<>();
	
	/**
	 * Passes game type, bid level, suit, hand level and level to the shared formatter.
	 */
	public final String formatDescription() {
		return ChatManager.getInstance().formatDateTime(gameType,
				bidLevel, suitIndex, handLevel, level);
	}

    public final int getScore() {
        return score;
    }

    public final String getName() {
        return name;
    }

    public final int getCount() {
        return count;
    }

    public final boolean isFinished() {
        return finished;
    }

    /**
     * Returns the live vector, not a copy.
     */
    public final Vector<PlayerEntry> getEntries() {
        return entries;
    }
}
