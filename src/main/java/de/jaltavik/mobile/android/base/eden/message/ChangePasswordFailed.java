/*
 * Parses a password-change failure made of two integer codes and a message string. handle passes
 * nothing on, so the values stay inside the object.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class ChangePasswordFailed extends PacketTask
{
   private static final String logTag = ChangePasswordFailed.class.getName();

   @SuppressWarnings("unused")
   private int errorCode;
   @SuppressWarnings("unused")
   private int errorDetail;
   private String message;

   public ChangePasswordFailed(DataInputStream dataStream) throws Exception
   {
      super();
      // Read in wire order: error code, then detail, then the message string.
      this.errorCode = dataStream.readInt();
      this.errorDetail = dataStream.readInt();
      this.message = dataStream.readUTF();
   }

   @Override
   public final void handle(EdenListener listener)
   {

   }
}
