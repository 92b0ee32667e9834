/*
 * Reads a user's ranking record, keeping the name, a comment and the ranking integer, and forwards
 * them to the listener's status text callback.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class OldRanking extends PacketTask
{
   private static final String logTag = OldRanking.class.getName();

   private String username;
   private String comment;
   private int ranking;

   public OldRanking(DataInputStream dataStream) throws Exception
   {
      super();
      this.username = dataStream.readUTF();
      // The three reads after the name and the four after the ranking step over fields that are
      // not kept.
      dataStream.readUTF();
      dataStream.readInt();
      dataStream.readUTF();
      this.comment = dataStream.readUTF();
      this.ranking = dataStream.readInt();
      dataStream.readShort();
      dataStream.read();
      dataStream.read();
   }

   @Override
   public final void handle(EdenListener listener)
   {
      listener.onStatusText(this.username, this.ranking, this.comment);
   }
}
