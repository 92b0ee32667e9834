/*
 * One tournament pairing: two sides as GameValues with their scores, whether it was played, its
 * round, table and label, plus seat id, rank, weight and depth. Tournament.findPairingById locates
 * a pairing by its seat id.
 */
package de.jaltavik.mobile.android.base.canasta.model;

public final class Pairing {
   /**
    * Package-private with no getter, so code in this package such as Tournament.findPairingById
    * reads it directly. Write it through setSeatId.
    */
   int seatId;
   private int rank;
   private int weight;
   public GameValues home;
   public int homeScore;
   public GameValues away;
   public int awayScore;
   public boolean played;
   public int round;
   public int table;
   public String label;
   private int depth;

   public final void setSeatId(int seatId) {
      this.seatId = seatId;
   }


   public final void setRank(int rank) {
      this.rank = rank;
   }


   public final void setWeight(int weight) {
      this.weight = weight;
   }


   public final void setHome(GameValues home) {
      this.home = home;
   }


   public final void setHomeScore(int homeScore) {
      this.homeScore = homeScore;
   }


   public final void setAway(GameValues away) {
      this.away = away;
   }


   public final void setAwayScore(int awayScore) {
      this.awayScore = awayScore;
   }


   public final void setPlayed(boolean played) {
      this.played = played;
   }


   public final void setRound(int round) {
      this.round = round;
   }


   public final void setTable(int table) {
      this.table = table;
   }


   public final void setLabel(String label) {
      this.label = label;
   }


   public final int getDepth() {
      return depth;
   }


   public final void setDepth(int depth) {
      this.depth = depth;
   }
}
