/*
 * One ranking line, built entirely by the constructor. Only position, playerName and average are
 * public; the other values are private and have no accessors here.
 */
package de.jaltavik.mobile.android.base.canasta.model;

public final class Standing {
   public int position;
   private int seat;
   public String playerName;
   private int hits;
   private int misses;
   public float average;
   private int bonus;


   public Standing(int position, int seat, String playerName, int hits, int misses, float average, int bonus) {
      super();

      this.position = position;
      this.seat = seat;
      this.playerName = playerName;
      this.hits = hits;
      this.misses = misses;
      this.average = average;
      this.bonus = bonus;
   }
}
