/*
 * Parses a notice that a user's country banner changed and forwards the user id, name and banner
 * to the listener.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class CountryBannerChanged extends PacketTask
{
   private static final String logTag = CountryBannerChanged.class.getName();

   private int userId;
   private String userName;
   private String countryBanner;

   public CountryBannerChanged(DataInputStream dataStream) throws Exception
   {
      super();

      this.userId = dataStream.readInt();
      this.userName = dataStream.readUTF();
      // Lower-cased with the default locale, so the listener gets the banner in lower case
      // whatever case the stream held.
      this.countryBanner = dataStream.readUTF().toLowerCase();
   }

   @Override
   public final void handle(EdenListener listener)
   {
      listener.onCountryBannerChanged(this.userId, this.userName, this.countryBanner);
   }
}
