/*
 * Tournament with capacity, title, prize list, entry fee, start date parts and kind, plus lists of
 * participants, divisions and pairings. The three finders each scan their list linearly and return
 * the first match or null. The getters hand out the live vectors, so callers fill and edit the
 * lists in place.
 */
package de.jaltavik.mobile.android.base.canasta.model;

import java.util.Iterator;
import java.util.Vector;

public final class Tournament {
   public int id;
   public int capacity;
   public String title;
   private int maxRounds;
   public Vector<Integer> prizes;
   public boolean open;
   public boolean finalized;
   private int phase;
   public int entryFee;
   public int startMinute;
   public int startHour;
   public int startDay;
   public int startMonth;
   public int startYear;
   public int kind;
   public Vector<Participant> participants = new Vector<Participant>();
   public Vector<GameValues> divisions = new Vector<GameValues>();
   public Vector<Pairing> pairings = new Vector<Pairing>();
   private boolean finished;


   public Tournament(int id, int capacity, String title, int maxRounds, Vector<Integer> prizes,
                     boolean open, int entryFee, int startMinute, int startHour, int startDay,
                     int startMonth, int startYear, int kind, boolean finished) {
      super();

      this.id = id;
      this.capacity = capacity;
      // Every "Euro" in the title becomes "Cr", so "Cup 10 Euro" reads "Cup 10 Cr". A null title
      // throws NullPointerException here.
      this.title = title.replace("Euro", "Cr");
      this.maxRounds = maxRounds;
      this.prizes = prizes;
      this.open = open;
      this.entryFee = entryFee;
      this.startMinute = startMinute;
      this.startHour = startHour;
      this.startDay = startDay;
      this.startMonth = startMonth;
      this.startYear = startYear;
      this.kind = kind;
      this.finished = finished;
   }


   public final GameValues findDivisionById(int index) {
      // All three lists start empty, so this null check and the ones in the other finders matter
      // only if a public field was set to null from outside.
      if (this.divisions != null) {
         for (GameValues division : this.divisions) {
            if (division.index == index) return division;
         }
      }

      return null;
   }


   public final Pairing findPairingById(int seatId) {
      if (this.pairings != null) {
         for (Pairing pairing : this.pairings) {
            // Reads the package-private Pairing.seatId directly.
            if (pairing.seatId == seatId) return pairing;
         }
      }

      return null;
   }


   public final Participant findParticipantByName(String name) {
      if (this.participants != null) {
         for (Participant contestant : this.participants) {
            // Compares ignoring case, so "abc" finds an entrant named "ABC". A null name argument
            // throws NullPointerException, while a participant whose name is null is simply
            // skipped.
            if (name.equalsIgnoreCase(contestant.name)) return contestant;
         }
      }

      return null;
   }


   public final int getId() {
      return id;
   }


   public final void setCapacity(int capacity) {
      this.capacity = capacity;
   }


   public final void setPrizes(Vector<Integer> prizes) {
      this.prizes = prizes;
   }


   public final void setOpen(boolean open) {
      this.open = open;
   }


   public final void setFinalized(boolean finalized) {
      this.finalized = finalized;
   }


   public final void setPhase(int phase) {
      this.phase = phase;
   }


   public final void setMaxRounds(int maxRounds) {
      this.maxRounds = maxRounds;
   }


   public final Vector<Participant> getParticipants() {
      return this.participants;
   }


   public final Vector<GameValues> getDivisions() {
      return this.divisions;
   }


   public final Vector<Pairing> getPairings() {
      return this.pairings;
   }
}
