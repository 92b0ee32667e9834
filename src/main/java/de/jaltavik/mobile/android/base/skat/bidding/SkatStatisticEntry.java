/*
 * Plain mutable record with public fields and no logic. Every field keeps its Java default (0,
 * null or false) until a reader sets it, so the date and player names may be null.
 */
package de.jaltavik.mobile.android.base.skat.bidding;

import java.util.Date;

/**
 * One game of the own statistic (message 108): date, game type, the three players with their
 * points and the totals of the list after it.
 */
public final class SkatStatisticEntry
{
    public int gameId;
    public Date date;
    public int gameCount;
    public int gameType;
    public String firstPlayer;
    public String secondPlayer;
    public String thirdPlayer;
    public int firstPoints;
    public int secondPoints;
    public int thirdPoints;
    public boolean won;
    public int totalGames;
    public int totalPoints;
    public float average;
}
