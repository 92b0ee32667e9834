/*
 * Holds public fields that describe a game table, plus a static helper that writes a date and time
 * as zero-padded "dd.mm.yy hh:mm" text.
 */
package de.jaltavik.mobile.android.base.phoenix.maumau;

import java.util.Vector;

import de.jaltavik.mobile.android.base.phoenix.PhoenixTable;

public final class DateFormatter {

	// public fields
	public String name;
	public int playerCount;
	public int ownerId;
	public int maxPlayers;
	public int level;
	public int amount;
	public int kind;
	public int status;
	public boolean open;
	public Vector<String> playerNames = new Vector<String>();
	public Vector<Integer> playerScores = new Vector<Integer>();
	public String host;
	public float rating;
	public PhoenixTable table;
	public String location;
	
	/**
	 * Each part below 10 gets a leading zero, and the year is written as year minus 2000, so it
	 * has two digits only for years 2000 through 2099.
	 */
	static String formatDateTime(int day, int month, int year, int hour, int minute) {
		StringBuffer buf = new StringBuffer();
		if(day < 10) buf.append("0");
		buf.append(day+".");
		if(month < 10) buf.append("0");
		buf.append(month+".");
		if((year-2000) < 10) buf.append("0");
		buf.append((year-2000)+" ");
		if(hour < 10) buf.append("0");
		buf.append(hour+":");
		if(minute < 10) buf.append("0");
		buf.append(minute);
		return buf.toString();
	}

	
}
