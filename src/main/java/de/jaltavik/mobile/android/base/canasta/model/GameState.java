/*
 * Mutable per-player game status: round, label, seat, several score values, a rank, and ready,
 * paused, started and locked flags. Round, label and seat are public fields, so they can be read
 * and written directly as well as through their accessors. start() and lock() only ever set their
 * flag to true, and nothing in the class clears started or locked again. Ready and paused can be
 * switched both ways.
 */
package de.jaltavik.mobile.android.base.canasta.model;

public final class GameState {
   private boolean ready;
   public int round;
   public String label;
   public int seat;
   private int score;
   private int points;
   private int bonus;
   private int penalty;
   private int rank;
   private boolean started;
   private boolean locked;

   private boolean paused;


   public final int getRound() {
      return round;
   }


   public final void setRound(int round) {
      this.round = round;
   }


   public final boolean isLocked() {
      return locked;
   }


   /**
    * One-way: once called, isLocked() returns true for the rest of this object's life.
    */
   public final void lock() {
      this.locked = true;
   }


   public final void setScore(int score) {
      this.score = score;
   }


   public final int getPoints() {
      return points;
   }


   public final void setPoints(int points) {
      this.points = points;
   }


   public final void setSeat(int seat) {
      this.seat = seat;
   }


   public final int getSeat() {
      return seat;
   }


   public final void setBonus(int bonus) {
      this.bonus = bonus;
   }


   public final String getLabel() {
      return label;
   }


   public final void setLabel(String label) {
      this.label = label;
   }


   public final void setPenalty(int penalty) {
      this.penalty = penalty;
   }


   public final boolean isStarted() {
      return started;
   }


   public final void setRank(int rank) {
      this.rank = rank;
   }


   public final void start() {
      this.started = true;
   }


   public final void setReady(boolean ready) {
      this.ready = ready;
   }


   public final boolean isReady() {
      return ready;
   }


   public final boolean isPaused() {
      return paused;
   }


   public final void setPaused(boolean paused) {
      this.paused = paused;
   }


   public final int getRank() {
      return rank;
   }
}
