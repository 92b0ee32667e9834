/*
 * Reads a single URL string from a binary stream and hands it to the listener's credit card
 * authentication callback.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class CreditCardAuthentication extends PacketTask
{
   private static final String logTag = CreditCardAuthentication.class.getName();

   private String url;

   public CreditCardAuthentication(DataInputStream dataStream) throws Exception
   {
      super();
      // The whole packet body is this one UTF string with its two-byte length prefix.
      this.url = dataStream.readUTF();
   }

   @Override
   public final void handle(EdenListener listener)
   {
      listener.onCreditCardAuthentication(this.url);
   }
}
