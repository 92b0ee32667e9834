/*
 * Parses a failure from setting dating data: two integer codes, then a message string. handle is
 * empty, so none of it reaches the listener.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class DatingSetUserFailed extends PacketTask
{
   private static final String logTag = DatingSetUserFailed.class.getName();

   @SuppressWarnings("unused")
   private int errorCode;
   @SuppressWarnings("unused")
   private int errorDetail;
   private String message;

   public DatingSetUserFailed(DataInputStream dataStream) throws Exception
   {
      super();
      // All three reads run even though nothing is forwarded, so exactly these fields are
      // consumed.
      this.errorCode = dataStream.readInt();
      this.errorDetail = dataStream.readInt();
      this.message = dataStream.readUTF();
   }

   @Override
   public final void handle(EdenListener listener)
   {

   }
}
