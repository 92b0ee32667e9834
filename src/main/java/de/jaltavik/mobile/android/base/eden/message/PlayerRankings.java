/*
 * Parses a rankings packet in the constructor: two header strings, a signed count, then that many
 * fixed-layout records, which handle passes with the account name to onProfileEntries. A short or
 * malformed stream throws from the constructor, so no half-read list can ever reach handle.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.application.Record;
import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;
import java.util.Vector;

/**
 * Reads a player's rankings. Every record's title is set to the account name read at the start.
 */
public class PlayerRankings extends PacketTask
{
   private static final String logTag = PlayerRankings.class.getName();

   /**
    * Records are kept in the order read; the list is never null once the constructor returns.
    */
   private Vector<Record> contacts;
   private String accountName;

   public PlayerRankings(DataInputStream dataStream) throws Exception
   {
      super();
      this.contacts = new Vector<Record>();

      this.accountName = dataStream.readUTF();
      // The second header string is skipped.
      dataStream.readUTF();

      // A signed short count. Zero or below gives an empty list.
      int count = dataStream.readShort();
      // Each pass must consume exactly one record's bytes. A count of 3 reads three groups of
      // text, level, tag, sortOrder, skipped bytes and flags, and any change to that order shifts
      // every later record.
      for (int i = 0; i < count; i++)
      {
         Record record = new Record();

         record.title = this.accountName;
         record.text = dataStream.readUTF();
         record.level =  dataStream.readInt();
         record.tag =  dataStream.readUTF();
         record.sortOrder = dataStream.readInt();
         // Skips a short and two bytes between sortOrder and flags.
         dataStream.readShort();
         dataStream.read();
         dataStream.read();
         record.flags = dataStream.readInt();

         this.contacts.add(record);
      }
   }

   @Override
   public final void handle(EdenListener listener)
   {
      listener.onProfileEntries(this.accountName, this.contacts);
   }
}
