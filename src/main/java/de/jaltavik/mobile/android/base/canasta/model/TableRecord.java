/*
 * Snapshot of one table result: id, seat count, place, names with scores and points, label, note
 * and finished flag, all set by the constructor and private. The vectors are stored by reference,
 * so edits to the caller's vectors remain visible here.
 */
package de.jaltavik.mobile.android.base.canasta.model;

import java.util.Vector;

public final class TableRecord {
   private int tableId;
   private int seatCount;
   private int place;
   private Vector<String> names;
   private Vector<Integer> scores;
   private Vector<Integer> points;
   private String label;
   private String note;
   private boolean finished;


   public TableRecord(int tableId, int seatCount, int place, Vector<String> names, Vector<Integer> scores, Vector<Integer> points, String label, String note, boolean finished) {
      super();
      this.tableId = tableId;
      this.seatCount = seatCount;
      this.place = place;
      this.names = names;
      this.scores = scores;
      this.points = points;
      this.label = label;
      this.note = note;
      this.finished = finished;
   }
}
