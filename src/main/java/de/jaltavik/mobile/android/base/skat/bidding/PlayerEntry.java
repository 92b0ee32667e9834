/*
 * Plain holder for one player's result row: number, points, game counts and two texts, readable
 * through three getters.
 */
package de.jaltavik.mobile.android.base.skat.bidding;

public final class PlayerEntry {
	public int number;
	public int points;
	public int gamesPlayed;
	public int gamesWon;
	public String text;
	public int gamesLost;
	public String label = "";

    public final String getLabel() {
        return label;
    }

    public final int getPoints() {
        return points;
    }

    public final String getText() {
        return text;
    }
}
