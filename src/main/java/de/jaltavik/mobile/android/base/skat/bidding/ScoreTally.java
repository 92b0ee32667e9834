/*
 * Plain holder for game, win, loss and draw counts and a ratio.
 */
package de.jaltavik.mobile.android.base.skat.bidding;

public final class ScoreTally {
	public int gameCount;
	public int draws;
	public float ratio;
	public int wins;
	public int losses;
}
