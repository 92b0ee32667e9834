/*
 * Reads one user name from a binary stream and discards it; handling the packet calls nothing on
 * the listener.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class BuddyDeleted extends PacketTask
{
   private static final String logTag = BuddyDeleted.class.getName();

   public BuddyDeleted(DataInputStream dataStream) throws Exception
   {
      super();
      // The read still runs so that this field is consumed.
      String username = dataStream.readUTF();
   }

   @Override
   public final void handle(EdenListener listener)
   {

   }
}
