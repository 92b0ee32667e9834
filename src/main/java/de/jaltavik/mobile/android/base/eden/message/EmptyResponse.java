/*
 * Represents a response packet with no body: nothing is read, and handling it calls nothing on the
 * listener.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;

public class EmptyResponse extends PacketTask
{
   private static final String logTag = EmptyResponse.class.getName();

   public EmptyResponse() throws Exception
   {
      super();
   }

   @Override
   public final void handle(EdenListener listener)
   {
   }
}
