/*
 * Holds the data of one game table. The constructor sets seat limits, entry fee, player names with
 * their scores, bonus points, title, location, visibility, finished state and ratio. Table number,
 * rounds left, pot, time limit, score and rank are set afterwards, through setters or the public
 * fields.
 */
package de.jaltavik.mobile.android.base.canasta.model;

import java.util.Vector;

public final class GameTable {
   private int maxPlayers;
   private int minPlayers;
   private int entryFee;
   public Vector<String> playerNames;
   public Vector<Integer> scores;
   public int bonusPoints;
   public String title;
   private String location;
   private boolean visible;
   public int tableNumber;
   private boolean started;
   public boolean finished;
   public int roundsLeft;
   public int pot;
   public int timeLimit;
   public float ratio;
   public int score;
   public int rank;


   /**
    * Both vectors are stored by reference, so later changes to the caller's vectors show up here.
    * tableNumber, roundsLeft, pot, timeLimit, score and rank keep their default 0 until set.
    */
   public GameTable(int maxPlayers, int minPlayers, int entryFee, Vector<String> playerNames, Vector<Integer> scores, int bonusPoints,
          String title, String location, boolean visible, boolean finished, float ratio) {
      this.maxPlayers = maxPlayers;
      this.minPlayers = minPlayers;
      this.entryFee = entryFee;
      this.playerNames = playerNames;
      this.scores = scores;
      this.bonusPoints = bonusPoints;
      this.title = title;
      this.location = location;
      this.visible = visible;
      this.finished = finished;
      this.ratio = ratio;
   }


   /**
    * Leaves every field at its default: null vectors and strings, zero numbers and false flags.
    */
   public GameTable() {
      super();
   }


   public final boolean isStarted() {
      return started;
   }


   public final void setRatio(float ratio) {
      this.ratio = ratio;
   }


   public final void setBonusPoints(int bonusPoints) {
      this.bonusPoints = bonusPoints;
   }


   public final int getTableNumber() {
      return tableNumber;
   }


   public final void setTableNumber(int tableNumber) {
      this.tableNumber = tableNumber;
   }


   public final void setRoundsLeft(int roundsLeft) {
      this.roundsLeft = roundsLeft;
   }


   public final void setPot(int pot) {
      this.pot = pot;
   }


   public final void setTimeLimit(int timeLimit) {
      this.timeLimit = timeLimit;
   }
}
