/*
 * Represents a payment success that carries no data, so its constructor reads nothing from any
 * stream.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;

public class CreditCardPaymentSucceeded extends PacketTask
{
   private static final String logTag = CreditCardPaymentSucceeded.class.getName();

   public CreditCardPaymentSucceeded() throws Exception
   {
      super();
   }

   @Override
   public final void handle(EdenListener listener)
   {
      // An empty message goes with the true flag.
      listener.onCreditCardResult(true, "");
   }
}
