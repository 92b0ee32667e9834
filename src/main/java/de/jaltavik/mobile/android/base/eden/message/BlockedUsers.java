/*
 * Reads a list of blocked user names from a binary stream, lower-casing each one. It reports them
 * to the listener with one call per name, in stream order.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;
import java.util.ArrayList;
import java.util.Locale;

public class BlockedUsers extends PacketTask
{
   private final static String logTag = BlockedUsers.class.getName();
   private ArrayList<String> blockedUsers;

   @SuppressWarnings("unused")
   public BlockedUsers(DataInputStream dataStream) throws Exception
   {
      super();

      int count = dataStream.readInt();
      this.blockedUsers = new ArrayList<String>();
      // Each entry also carries a comment, a short id and a type byte. These are read only to
      // advance the stream; just the lower-cased name is kept.
      while (count-- > 0)
      {
         String blockedUser = dataStream.readUTF().toLowerCase(Locale.GERMANY);
         String comment = dataStream.readUTF();
         int userId = dataStream.readShort();
         int type = dataStream.read();
         this.blockedUsers.add(blockedUser);
      }
   }

   @Override
   public final void handle(EdenListener listener)
   {
      for (String blockedUser : this.blockedUsers)
         listener.onBlockedUser(blockedUser);
   }
}
