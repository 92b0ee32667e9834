/*
 * Reads one message string and reports it to the listener as a failed credit card result.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class CreditCardInvalid extends PacketTask
{
   private static final String logTag = CreditCardInvalid.class.getName();

   private String message;

   public CreditCardInvalid(DataInputStream dataStream) throws Exception
   {
      super();
      this.message = dataStream.readUTF();
   }

   @Override
   public final void handle(EdenListener listener)
   {
      // false marks failure; the message is passed on unchanged.
      listener.onCreditCardResult(false, this.message);
   }
}
