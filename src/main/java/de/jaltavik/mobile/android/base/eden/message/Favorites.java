/*
 * Decodes a list of favorite contacts from a binary stream. It reports each one's name, mood and
 * color to the listener, in stream order.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;
import java.util.ArrayList;

public class Favorites extends PacketTask
{
   private static final String logTag = Favorites.class.getName();

   private ArrayList<Favorite> favorites;

   public Favorites(DataInputStream dataStream) throws Exception
   {
      super();
      int count = dataStream.readInt();
      this.favorites = new ArrayList<Favorite>();

      // A count of zero or less yields no favorites, because the loop tests the count before
      // decrementing it.
      while (count-- > 0)
      {
         Favorite favorite = new Favorite();

         favorite.name = dataStream.readUTF();
         favorite.comment = dataStream.readUTF();

         favorite.mood = dataStream.readShort();

         // One byte packs color in bits 0–3 and flags in bits 4–5. For example, 0x37 gives color 7
         // and flags 3.
         int value = dataStream.read();
         favorite.color = (value & 0x0f);
         favorite.flags = (value >> 4) & 0x03;

         this.favorites.add(favorite);
      }
   }

   @Override
   public final void handle(EdenListener listener)
   {
      for (Favorite favorite : this.favorites)
         listener.onFavorite(favorite.name, favorite.mood, favorite.color);
   }

   private final class Favorite
   {
      String name;
      String comment;
      int mood;
      int color;
      int flags;
   }
}
