/*
 * Tournament entrant with a name, seed and elimination flag. Tournament.findParticipantByName
 * matches on the name, ignoring case.
 */
package de.jaltavik.mobile.android.base.canasta.model;

public final class Participant {
   public String name;
   public int seed;
   public boolean eliminated;

   public final String getName() {
      return name;
   }


   public final void setName(String name) {
      this.name = name;
   }


   public final void setSeed(int seed) {
      this.seed = seed;
   }


   public final void setEliminated(boolean eliminated) {
      this.eliminated = eliminated;
   }
}
