/*
 * Parses the answer to a logon name availability query, a name followed by an integer status, and
 * forwards both to the listener.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class LogonNameAvailability extends PacketTask
{
   private static final String logTag = LogonNameAvailability.class.getName();

   private int status;
   private String name;

   public LogonNameAvailability(DataInputStream dataStream) throws Exception
   {
      super();
      // The name comes before the status on the wire, the reverse of the callback's argument
      // order.
      this.name = dataStream.readUTF();
      this.status = dataStream.readInt();
   }

   @Override
   public final void handle(EdenListener listener)
   {
      listener.onLogonNameAvailability(this.name, this.status);
   }
}
