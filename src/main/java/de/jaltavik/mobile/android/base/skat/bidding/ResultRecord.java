/*
 * Holds one result record: counters and identifiers plus a growable list of PlayerEntry rows, with
 * getters for part of the fields and a formatter for the start time.
 */
package de.jaltavik.mobile.android.base.skat.bidding;

import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

public final class ResultRecord {
	public int score;
	public int activePlayerCount;
	public int maxPlayers;
	public boolean finished;
	public int prizePool;
	public int minPlayers;
	public long timestamp;
	public int count;
	public int gamesPerRound;
	public int type;
	public int variant;
	public int round;
	public int roundCount;
	public int tableId;
	public String name = "";
	public int tableCount;
	public int timeLimit;
	
	/**
	 * Starts empty rather than null, and getEntries returns this same vector, so rows added
	 * through it land here.
	 */
	public Vector<PlayerEntry> entries = new Vector<>();
	
	/**
	 * Formats the start time (timestamp) as short date and time.
	 */
	public final String formatDescription() {
		// Uses the default locale and time zone, reading timestamp as milliseconds since the
		// epoch.
		return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(timestamp));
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

    public final Vector<PlayerEntry> getEntries() {
        return entries;
    }
}
