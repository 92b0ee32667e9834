/*
 * Data of one player at a table: id, name, seat place, ready flag, an optional Profile, and colour
 * and crown values. When a profile is attached, getCrowns, getScore and getColor read from it
 * instead of the player's own fields.
 */
package de.jaltavik.mobile.android.base.canasta.model;

import de.jaltavik.mobile.android.base.R;

/**
Stellt die Daten der <code>Spieler</code> eines <code>Tisches</code>
bereit.

@see Table
*/
public final class Player {
   public int playerId;
   public String name;
   public int place;
   public boolean ready;
   public de.jaltavik.mobile.android.base.application.Profile profile;
   public int colorCode;

   private int ratingBase;
   private int crowns;
   public int wins;
   public int score;
   public long lastSeenMillis;
   /** Epoch seconds since the player is offline (ready is then set). */
   public int disconnectTime;
   public String note;


   public final int getCrownIcon() {
      // Reads the private crowns field, not getCrowns(), so an attached profile does not change
      // the icon. A value below 0 gives the red crown, 0 to 499 the plain crown, 500 to 999 the
      // 500 crown, and 1000 or more the 1000 crown; for example, 750 yields icon_crown500_list.
      return crowns < 0 ? R.drawable.icon_crownred_list : crowns < 500 ? R.drawable.icon_crown_list : crowns < 1000 ? R.drawable.icon_crown500_list : R.drawable.icon_crown1000_list;
   }


   public final int getPlayerId() {
      return playerId;
   }


   public final void setPlayerId(int playerId) {
      this.playerId = playerId;
   }


   public final String getName() {
      return name;
   }


   public final void setName(String name) {
      this.name = name;
   }


   public final int getPlace() {
      return place;
   }


   public final void setPlace(int place) {
      this.place = place;
   }


   public final boolean isReady() {
      return ready;
   }


   public final void setReady(boolean ready) {
      this.ready = ready;
   }


   public final void setProfile(de.jaltavik.mobile.android.base.application.Profile profile) {
      this.profile = profile;
   }


   public final void setColorCode(int colorCode) {
      this.colorCode = colorCode;
   }


   public final void setRatingBase(int ratingBase) {
      this.ratingBase = ratingBase;
   }


   public final int getCrowns() {
      return profile != null ? profile.role : crowns;
   }


   public final void setCrowns(int crowns) {
      this.crowns = crowns;
   }


   public final int getWins() {
      return wins;
   }


   public final void setWins(int wins) {
      this.wins = wins;
   }


   public final int getScore() {
      // Without a profile the score is 0; the public score field is not consulted.
      return profile != null ? profile.score : 0;
   }


   public final void setNote(String note) {
      this.note = note;
      // Besides storing the note, stamps lastSeenMillis with the current wall-clock time in
      // milliseconds.
      this.lastSeenMillis = System.currentTimeMillis();
   }


   public final int getColor() {
      // Without a profile, colorCode maps to opaque ARGB colours: 0 is white, 2 yellow, 3 blue and
      // 4 green. Any other value, including 1, gives black.
      return profile != null ? profile.getStateColor() : colorCode == 0 ? 0xFFFFFFFF : colorCode == 2 ? 0xFFFFFF00 : colorCode == 3 ? 0xFF0000FF : colorCode == 4 ? 0xFF00FF00 : 0xFF000000;
   }
}
