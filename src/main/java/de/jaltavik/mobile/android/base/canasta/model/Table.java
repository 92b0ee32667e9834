/*
 * Entry of the list that CanastaTableAdapter draws. It is either a regular table whose seats are
 * filled by Player objects and opened by stage, or, when open is set, a tournament summary. The
 * full constructor always produces a tournament entry, marked open, started and ready. Changes are
 * reported to one optional Listener through notifyListener.
 */
package de.jaltavik.mobile.android.base.canasta.model;

import de.jaltavik.mobile.android.base.application.ChatManager;

import java.util.Vector;

/**
Eintrag der Tischliste: ein <code>Tisch</code> oder ein Turnier.
*/
public class Table {
   private static final String logTag = Table.class.getName();

   /**
    * Both vectors start empty rather than null, so size() and iteration work on a fresh Table. The
    * setters and the full constructor replace them by reference.
    */
   public Vector<Player> players = new Vector<Player>();
   public Vector<Integer> scores = new Vector<Integer>();

   public int tableId;
   public int ranking;
   public String name;
  public int roundNumber;
  public String formattedTotal;
  private int version;
  public boolean open;
  public boolean automatic;
  public boolean joinable;
   /**
    * The adapter uses this as the number of seats to show: 0 shows the first seat as free, and any
    * value above 3 shows all four seats.
    */
   public int stage;
   private long createdAt;
   public boolean confirmed;
   private int sortOrder;
   public boolean premium;
   public boolean featured;
   public boolean active;
   public boolean ready;
   public boolean started;
   private boolean finished;
   public int capacity;
   public Listener listener;

  /**
   Wird bei Aenderungen des <code>Tisches</code> benachrichtigt.
   */
   public interface Listener {
      public void onChanged();
   }


   public Table() {
   }

   /**
    * ranking receives the maxPlayers argument. ChatManager.formatTime turns the five date parts
    * into the display string formattedTotal, and instant goes to createdAt.
    */
   public Table(int id, int maxPlayers, String name, Vector<Integer> scores, int roundNumber, int minute, int hour, int day, int month, int year, long instant, boolean finished) {
      this.tableId = id;
      this.ranking = maxPlayers;
      this.name = name;
      this.scores = scores;
      this.roundNumber = roundNumber;
     this.formattedTotal = ChatManager.getInstance().formatTime(minute, hour, day, month, year);
      this.createdAt = instant;
      this.finished = finished;

      this.started = true;
      this.open = true;
      this.ready = true;
   }


   /**
    * Does nothing when no listener is set. Only one listener is held, so assigning another
    * replaces the first.
    */
   public final void notifyListener() {
      if (listener != null) {
         listener.onChanged();
      }
   }


  /**
   * Einsatz des Tisches: 250 bei Premium, 500 bei Featured, sonst 0.
   */
  public final int getFee() {
    // premium is checked first, so a table that is both premium and featured costs 250, not 500.
    int fee = 0;
    if (premium) fee = 250;
    else if (featured) fee = 500;
    return fee;
  }


   /**
    * Linear scan that returns the first player whose place matches, or null if none does. If two
    * players share place 1, the one earlier in the vector wins.
    */
   public final Player findPlayerAtPlace(int place) {
      Player byPlace = null;
      for (Player player : this.players) {
         if (player.place == place) {
            byPlace = player;
            break;
         }
      }

      // Diagnosetext, wenn Platz 0 unbesetzt ist; wird nicht ausgegeben
      if ((byPlace == null) && (place == 0)) {
         new StringBuilder().append("playerAtPlace(").append(place).append("): user.size is ").append(this.players.size()).append(", auto: ").append(this.automatic);
         for (Player player : this.players) {
            new StringBuilder().append("playerAtPlace: user(").append(player.name).append(") with place ").append(player.place);
         }
      }

      return byPlace;
   }


   public final int getTableId() {
      return this.tableId;
   }


   public final void setTableId(int tableId) {
      this.tableId = tableId;
   }


   public final void setJoinable(boolean joinable) {
      this.joinable = joinable;
   }


   public final void confirm() {
      this.confirmed = true;
   }


   public final void deactivate() {
      this.active = false;
   }


   public final boolean isReady() {
      return ready;
   }


   public final void markReady() {
      ready = true;
   }


   public final boolean isStarted() {
      return started;
   }


   /**
   Markiert das <code>Table</code>-Objekt als gestarteten <code>Tisch</code>.
   */
   public final void start() {
      this.started = true;
   }


   public final boolean isOpen() {
      return this.open;
   }


   public final int getStage() {
      return stage;
   }


   public final void setStage(int stage) {
      this.stage = stage;
   }


   public final void setSortOrder(int sortOrder) {
      this.sortOrder = sortOrder;
   }


   public final void setFinished(boolean finished) {
      this.finished = finished;
   }


   public final void setVersion(int version) {
      this.version = version;
   }


  public final void setPremium(boolean premium) {
    this.premium = premium;
  }


  public final void setFeatured(boolean featured) {
    this.featured = featured;
  }


   public final String getName() {
      return name;
   }


   public final Vector<Player> getPlayers() {
      return players;
   }


   public final void setPlayers(Vector<Player> players) {
      this.players = players;
   }


   public final int getRanking() {
      return this.ranking;
   }


   public final void setRanking(int ranking) {
      this.ranking = ranking;
   }


   public final void setScores(Vector<Integer> scores) {
      this.scores = scores;
   }


   public final void setRoundNumber(int roundNumber) {
      this.roundNumber = roundNumber;
   }


   public final void setCreatedAt(long createdAt) {
      this.createdAt = createdAt;
   }
}
