/*
 * Holds one table, tournament, tournament round, participant or list entry, and turns its fields
 * into display values. Each constructor fills only its own subset of the public fields and leaves
 * the rest at their defaults, so the display methods test for null and zero before using a field.
 * Callers change fields directly and then call notifyListeners so registered screens can redraw.
 * The tournament, parent and participants links tie entries together: computeScore,
 * getPlayerCount, getDescription and computeLimit read the linked tournament when it is set and
 * fall back to this entry's own fields or name text otherwise.
 */
package de.jaltavik.mobile.android.base.phoenix;

import android.graphics.Color;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.Profile;

import java.util.Vector;

public final class PhoenixTable
{
	// Listener-Handling
	public static interface TableListener
	{
		/**
		 * Called on the caller's thread for every notifyListeners call, in registration order.
		 */
		public void dataChanged();
	}
	/**
	 * Stays null until the first addListener, which is why removeListener and notifyListeners
	 * check for null.
	 */
	private Vector<TableListener> listeners;
	public final void addListener(TableListener listener)
	{
		if (listeners==null) listeners=new Vector<TableListener>();
		// A listener added twice is kept once, so it gets one callback per notification.
		if (!listeners.contains(listener)) listeners.add(listener);
	}
	public final void removeListener(TableListener listener)
	{
		if (listeners!=null) listeners.remove(listener);
	}
	/**
	 * Walks the live Vector with a fail-fast iterator, so a listener must not add or remove
	 * listeners from inside dataChanged.
	 */
	public final void notifyListeners()
	{
		if (listeners!=null)
		{
			for (TableListener listener : listeners)
			{
				listener.dataChanged();
			}
		}
	}

	public float weight;
	public int bonus;
	public int tournamentId;

	// allgemeine Werte
	public int tableId;
	public String title, subtitle, scoreLabel;
	public String name, secondName;
	public int status;
	public int type;
	public int ladder;
	public int points;
	public boolean isLocal;
	public boolean started;
	public boolean finished;

	public int categoryId;
	public int categoryType;

	public boolean locked;
	public int minPlayers;
	public int playerCount;
	public int seats;
	public int mode;
	public int elo;
	public long deadline;
	public int moveTime;

	public boolean isFull;
	public boolean isTournament;
	public boolean isTournamentRound;
	public int order;
	public int level;
	public int round;
	public int games;
	public int ticketCount;
	public boolean isAutomatic;
	public Vector<PhoenixTable> participants;
	public Vector<PhoenixTable> relatedTables;
	public Profile profile;
	public PhoenixTable tournament;
	public PhoenixTable parent;
	public PhoenixTable lastTable;
	public boolean dropOut;
	public boolean singleGame;
	public boolean competitor;
	public int minBet;
	public int upperRank;
	public int ranking;
	public int timeLimit;

	/**
	 * Builds title from the category and ChatManager's server day, month and year as they are at
	 * construction time.
	 */
	public PhoenixTable(int tableId, String name, int type, String subtitle, int categoryId, int categoryType)
	{
		this.tableId=tableId;
		this.name=name;
		this.type=type;
		this.subtitle=subtitle;
		this.categoryId=categoryId;
		this.categoryType=categoryType;
		this.title=ChatManager.formatDateTime(categoryType, categoryId, ChatManager.getInstance().serverDay, ChatManager.getInstance().serverMonth, ChatManager.getInstance().serverYear);
		// Sets the deadline ten seconds ahead: created at time t ms, deadline is t+10000.
		this.deadline=System.currentTimeMillis()+10000;
	}

	public boolean isPrivate;
	public int access;
	public boolean stopped;
	public boolean quit;
	/**
	 * Uses tableId as the user id for the profile lookup, so profile is null when ChatManager
	 * knows no such user.
	 */
	public PhoenixTable(int tableId, String name, int type,
						int ranking, int upperRank,
						boolean isPrivate, int access)
	{
		this.tableId=tableId;
		this.name=name;
		this.type=type;

		this.ranking=ranking;
		this.upperRank=upperRank;

		this.isPrivate=isPrivate;
		this.access=access;
		this.profile= ChatManager.getInstance().findUserById(tableId);
	}

	public Vector<PhoenixTable> tables;
	public int[] dice;
	public int bet;
	public boolean isRated;
	public int timeStamp;
	public boolean sumDice;

	// Konstruktor
	public PhoenixTable(int tableId, int status,
						String name,
						int bet,
						int[] dice,
						boolean isRated,
						int limit,
						int minute, int hour, int day, int month, int year,
						int minBet,
						boolean isLocal )
	{
		this.tableId=tableId;
		this.status=status;
		// name must not be null; every "EUR" in it becomes "Cr".
		this.name=name.replace("EUR","Cr");
		this.bet=bet;
		this.dice=dice;
		this.isRated=isRated;
		this.minBet=minBet;
		this.limit=limit;
		this.scoreLabel=ChatManager.getInstance().formatDateTime(minute, hour, day, month, year);
		this.isLocal=isLocal;
	}
	/**
	 * The raw Vector is stored unchecked, so it should hold only PhoenixTable entries or later
	 * casts fail.
	 */
	public PhoenixTable(int tableId, int ticketCount, int ladder, String name, Vector tables)
	{
		this.tableId=tableId;
		this.ticketCount=ticketCount;
		this.ladder=ladder;
		this.name=name;
		this.tables=tables;
	}
	// Turnier Konstruktor
	public PhoenixTable(int tableId, int status,
						String name,
						int[] dice,
						int bet,
						int minute, int hour, int day, int month, int year,
						long timeStamp,
						boolean isLocal)
	{
		this.tableId=tableId;
		this.status=status;
		this.name=name.replace("EUR","Cr");
		this.dice=dice;
		this.bet=bet;
		this.scoreLabel=ChatManager.getInstance().formatDateTime(minute, hour, day, month, year);
		this.timeStamp=(int)(timeStamp);
		this.isLocal=isLocal;
		this.isTournament=true;
		this.isTournamentRound=true;
		this.isFull=true;
	}
	
	/**
	 * Stores gameinfo in tableId and level in status; participants and tournamentTable must not be
	 * null.
	 */
	public PhoenixTable(int gameinfo,
						int level,
						PhoenixTable tournamentTable, Vector<PhoenixTable> participants,
						boolean competitor,
						boolean isLocal,
						int limit)
	{
		this.tableId=gameinfo;
		this.status=level;
		this.tournament=tournamentTable;
		this.participants=participants;
		// A participant list shorter than the tournament's minPlayers marks the entry full.
		if (participants.size()<tournamentTable.minPlayers) this.isFull=true;
		this.competitor=competitor;
		this.isLocal=isLocal;
		this.limit=limit;
	}
	/**
	 * The maxPlayers argument lands in minPlayers, the field the participant constructor compares
	 * against, and currentPlayers lands in playerCount, which getPlayerCount returns for linked
	 * entries.
	 */
	public PhoenixTable(int gameinfo, int maxPlayers, int currentPlayers, int seats, String title, int games, int points, int limit, int mode)
	{
		this.tableId=gameinfo;
		this.minPlayers=maxPlayers;
		this.playerCount=currentPlayers;
		this.seats=seats;
		this.title=title;
		this.games=games;
		this.points=points;
		this.limit=limit;
		this.mode=mode;
	}

	/**
	 * The key is kept in status.
	 */
	public PhoenixTable(String name, int key)
	{
		this.name=name;
		this.status=key;
	}

	public PhoenixTable(int tableId, int tournamentId, int bet, PhoenixTable parentTable,
						int level, PhoenixTable lastTable, int round, boolean dropOut, int timeLimit, int moveTime, String position, int bonus)
	{
		// Marks a single game; the position string is stored as name.
		this.singleGame=true;
		this.tableId=tableId;
		this.tournamentId=tournamentId;
		this.bet=bet;
		this.parent=parentTable;
		this.level=level;
		this.lastTable=lastTable;
		this.round=round;
		this.dropOut=dropOut;
		this.timeLimit=timeLimit;
		this.moveTime=moveTime;
		this.name=position;
		this.bonus=bonus;
	}

	public PhoenixTable(String name, int index, int order)
	{
		this.name=name;
		// The index argument is kept in sortIndex.
		this.sortIndex=index;
		this.order=order;
	}
	public PhoenixTable(String name, int order, int tournamentId, float weight, int bonus, int count)
	{
		this.name=name;
		this.order=order;
		// The tournamentId argument goes to sortIndex and count goes to tournamentId.
		this.sortIndex=tournamentId;
		this.weight=weight;
		this.bonus=bonus;
		this.tournamentId=count;
	}

	public PhoenixTable(int tableId, int status, int limit, String name, int[] dice, int bet, String title, String subTitle)
	{
		this.tableId=tableId;
		this.status=status;
		this.limit=limit;
		this.name=name.replace("EUR","Cr");
		this.dice=dice;
		this.bet=bet;
		this.scoreLabel=title;
		this.secondName=subTitle;
		this.isLocal=false;
		this.isTournament=true;
		this.isTournamentRound=true;
		this.isFull=true;
		// With sumDice set, getDiceSumLabel adds all dice and computeLimit returns limit
		// unchanged.
		this.sumDice=true;
	}

	public int sortIndex;

	// weight from lock state, status, tournament id and the number of real participants
	public final int computeScore()
	{
		int score=0;
		if (locked)
		{
			score=1500;
		}
		else
		{
			int currentPlayers=0;
			if (participants!=null)
				for (int i=0; i<participants.size(); i++)
					if (participants.elementAt(i).type!=7) currentPlayers++;
			if (isTournament)
			{
				if (status!=1) score=status*1000;
			}
			else
			{
				// A tournament tableId of 10 is weighted as 4, so tableId 10 scores
				// 2000+100-40+10-3=2067 in the example above.
				int tournamentScore=tournament.tableId==10 ? 4 : tournament.tableId;
				score=status*1000+100-tournamentScore*10+10-currentPlayers;
			}
		}
		return score;
	}

	public final int getBackgroundColor()
	{
		// Types 0, 2, 3 and 4 get their own colour; any other type, 1 included, falls to black.
		return type==0 ? Color.WHITE : type==2 ? Color.YELLOW : type==3 ? Color.BLUE : type==4 ? Color.GREEN : Color.BLACK;
	}
	
	public final int getTextColor()
	{
		// Same mapping as getBackgroundColor except that other types fall to gray.
		return type==0 ? Color.WHITE : type==2 ? Color.YELLOW : type==3 ? Color.BLUE : type==4 ? Color.GREEN : Color.GRAY;
	}

	/**
	 * The first matching branch wins and returns null when none matches; texts are German when the
	 * country code is "de" and English otherwise. Games are checked before points, so a tournament
	 * with 5 games and 7 points reads "5 Games".
	 */
	public final String getDescription(boolean showLimit)
	{
		String description=null;
		if (isTournament && isTournamentRound)
		{
			description=ChatManager.getInstance().getCountryCode().equalsIgnoreCase("de") ? "Turnier" : "Tournament";
		}
		else if (tournament!=null && tournament.playerCount==1)
		{
			description=ChatManager.getInstance().getCountryCode().equalsIgnoreCase("de") ? "Turnier" : "Tournament";
		}		 
		else if (name!=null && name.indexOf("Turnier")>=0)
		{
			description=ChatManager.getInstance().getCountryCode().equalsIgnoreCase("de") ? "Turnier" : "Tournament";
		}
		else if (hasLimit() && tournament!=null && tournament.games>0)
		{
			description=(tournament.games+" "+(ChatManager.getInstance().getCountryCode().equalsIgnoreCase("de") ? "Spiele" : "Games")+(showLimit ? ", "+" "+formatLimit() : ""));
		}
		else if (hasLimit() && tournament!=null && tournament.points>1)
		{
			description=(tournament.points+" "+(ChatManager.getInstance().getCountryCode().equalsIgnoreCase("de") ? "Punkte" : "Points")+(showLimit ? ", "+" "+formatLimit() : ""));
		}
		else if (tournament!=null && tournament.limit>0 && tournament.mode==0)
		{
			description=(ChatManager.getInstance().getCountryCode().equalsIgnoreCase("de") ? "Einzelspiel" : "Single Game")+(showLimit ? ", "+" "+formatLimit()+"  "+formatSeatInfo() : "");
		}
		else if (hasLimit() && tournament!=null && tournament.points==1)
		{
			description=(ChatManager.getInstance().getCountryCode().equalsIgnoreCase("de") ? "Einzelspiel" : "Single Game")+(showLimit ? ", "+" "+formatLimit()+"  "+formatSeatInfo() : "");
		}
		return description;
	}

	public final int getPlayerCount()
	{
		// A linked tournament's playerCount wins; otherwise the own playerCount counts only when
		// locked, else 0.
		return tournament!=null ? tournament.playerCount : locked ? playerCount :0;
	}

	/**
	 * Zero means unset, so computeLimit and formatLimit fall back to the name and the tournament
	 * title.
	 */
	public int limit;
	
	private int computeLimit()
	{
		// tournament.title must not be null here; a tournament title without "Turnier" hands back
		// the tournament's limit directly.
		if (tournament!=null && tournament.title.indexOf("Turnier")<0) return tournament.limit;
		// Turnier
		if (isTournament && isTournamentRound && sumDice) return limit;
		// The local shadows the field, so this.limit is written out to read the field.
		int limit=250;
		if (this.limit>0) limit=this.limit;
		else if (this.name!=null && this.name.indexOf("2.5")>=0) limit=250;
		else if (this.name!=null && this.name.indexOf("5 ")>=0) limit=500;
		else if (this.tournament!=null && this.tournament.title.indexOf("2.5")>=0) limit=250;
		else if (this.tournament!=null && this.tournament.title.indexOf("5 ")>=0) limit=500;
		else limit=0;
		return limit;
	}

	private String formatLimit()
	{
		// kein Limit
		String formatted;
		// Returns "---" whenever computeLimit gives 0; the branches below repeat its fallbacks but
		// test the own limit before the tournament's.
		boolean noLimit=(computeLimit()==0);
		if (noLimit) formatted="---";
		else if (limit>0)
		{
			formatted=ChatManager.getInstance().formatMoneyCr(this.limit);
		}
		else if (tournament!=null && tournament.limit>0)
		{
			formatted=ChatManager.getInstance().formatMoneyCr(tournament.limit);
		}
		// Turnier
		else if (isTournament && isTournamentRound && sumDice)
		{
			formatted=ChatManager.getInstance().formatMoneyCr(limit);
		}
		else if (name!=null && name.indexOf("2.5")>=0) formatted=ChatManager.getInstance().formatMoneyCr(250);
		else if (name!=null && name.indexOf("5 ")>=0) formatted=ChatManager.getInstance().formatMoneyCr(500);
		else if (tournament!=null && tournament.title.indexOf("2.5")>=0) formatted=ChatManager.getInstance().formatMoneyCr(250);
		else if (tournament!=null && tournament.title.indexOf("5 ")>=0) formatted=ChatManager.getInstance().formatMoneyCr(500);
		else formatted="";
		return formatted;
	}
	
	private String formatSeatInfo()
	{
		// Shows the tournament's seats in money format inside parentheses, under the same
		// condition that selects the single-game description.
		if (tournament!=null && tournament.limit>0 && tournament.mode==0)
			return "( "+ChatManager.getInstance().formatMoneyCr(tournament.seats)+" )";
		else return null;
	}
	
	public final String getDiceSumLabel()
	{
		// dice must be non-null and non-empty. Example {3,4}: 7 with sumDice, 3 without.
		int dice=this.dice[0];
		if (sumDice)
			for (int i=1; i<this.dice.length; i++)
			{
				dice+=this.dice[i];
			}
		return ChatManager.getInstance().formatMoneyCr(dice);
	}
	
	public final String getBetLabel()
	{
		return ""+bet;
	}
	
	public final String getTitleLine()
	{
		// Returns null when there is no score label.
		if (scoreLabel==null) return null;
		String title="";
		if (secondName!=null)
		{
			int mainIndex=scoreLabel.indexOf(" ");
			int subIndex=secondName.indexOf(" ");
			// Both labels must contain a space or substring throws. Example: scoreLabel "A x" and
			// secondName "B y" give "A  -  B  x".
			title=scoreLabel.substring(0, mainIndex)+"  -  "+secondName.substring(0, subIndex)+" "+scoreLabel.substring(scoreLabel.indexOf(" "));
		}
		else title=scoreLabel;
		return title;
	}
	
	private boolean hasLimit()
	{
		// Tournaments count as having a limit even when it is 0.
		return computeLimit()>0 || isTournament;
	}

	public final int getEloBackground()
	{
		// Bands: below 1500 green, 1500–1599 yellow, 1600–1699 orange, 1700–1799 purple, 1800 and
		// up red.
		int resourceID= R.drawable.bg_elo_green;
		if (elo>=1500 && elo<1600) resourceID= R.drawable.bg_elo_yellow;
		else if (elo>=1600 && elo<1700) resourceID= R.drawable.bg_elo_orange;
		else if (elo>=1700 && elo<1800) resourceID= R.drawable.bg_elo_purple;
		else if (elo>=1800) resourceID= R.drawable.bg_elo_red;
		return resourceID;
	}
	
	public final int getCrownIcon()
	{
		// Negative ranking gives the red crown, 0–499 the plain crown, 500–999 and 1000 and up
		// their own crowns.
		int resourceID= R.drawable.icon_crown_list;
		if (ranking<0) resourceID= R.drawable.icon_crownred_list;
		else if (ranking>=0 && ranking<500) resourceID= R.drawable.icon_crown_list;
		else if (ranking>=500 && ranking<1000) resourceID= R.drawable.icon_crown500_list;
		else if (ranking>=1000) resourceID= R.drawable.icon_crown1000_list;
		return resourceID;
	}

    /**
     * Leaves every field at its default, with listeners null until the first addListener.
     */
    public PhoenixTable()
    {
    }
}
