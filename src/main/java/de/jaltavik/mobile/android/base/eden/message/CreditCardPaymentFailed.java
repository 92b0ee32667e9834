/*
 * Parses a credit card payment failure with two integer codes and a message. It reports a failed
 * result that carries only the message.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class CreditCardPaymentFailed extends PacketTask
{
   private static final String logTag = CreditCardPaymentFailed.class.getName();

   @SuppressWarnings("unused")
   private int errorCode;
   @SuppressWarnings("unused")
   private int errorDetail;
   private String message;

   public CreditCardPaymentFailed(DataInputStream dataStream) throws Exception
   {
      super();
      // Both codes must be read before the message can be reached, even though only the message
      // goes to the listener.
      this.errorCode = dataStream.readInt();
      this.errorDetail = dataStream.readInt();
      this.message = dataStream.readUTF();
   }

   @Override
   public final void handle(EdenListener listener)
   {
      listener.onCreditCardResult(false, this.message);
   }
}
