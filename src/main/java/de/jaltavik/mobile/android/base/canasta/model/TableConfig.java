package de.jaltavik.mobile.android.base.canasta.model;

/**
Eigenschaften eines <code>Tisches</code> wie Titel, Spielerzahl und
Anzahl der Spiele.
*/
public final class TableConfig {
   private String title;
   private int maxPlayers;
   private int rounds;


   /**
   Legt den Titel des <code>Tisches</code> fest.

   @param title Titel f?r diesen Tisch.
   */
   public final void setTitle(String title) {
      this.title = title;
   }


   /**
   Legt die maximale Anzahl Benutzer an diesem <code>Tisch</code> fest.

   @param maxPlayers Maximale Anzahl Benutzer.
   */
   public final void setMaxPlayers(int maxPlayers) {
      this.maxPlayers = maxPlayers;
   }


   /**
   Legt die Anzahl der Spiele am <code>Tisch</code> fest.

   @param rounds Maximale Anzahl Spiele.
   */
   public final void setRounds(int rounds) {
      this.rounds = rounds;
   }
}
