/*
 * Reads one signed short picture index and keeps it; handling the packet makes no listener call.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class PictureDeleted extends PacketTask
{
   private static final String logTag = PictureDeleted.class.getName();

   @SuppressWarnings("unused")
   private int pictureIndex;

   public PictureDeleted(DataInputStream dataStream) throws Exception
   {
      super();
      // The short is sign-extended, so a wire value above 32767 becomes negative.
      this.pictureIndex = dataStream.readShort();
   }

   @Override
   public final void handle(EdenListener listener)
   {

   }
}
