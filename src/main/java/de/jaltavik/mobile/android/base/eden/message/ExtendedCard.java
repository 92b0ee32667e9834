/*
 * Decodes a full user profile card from a binary stream and passes it to the listener's profile
 * callback in one call. The constructor reads every field in a fixed wire order. Along the way it
 * unpacks gender, orientation and online state from one byte, collects image ids from a counted
 * list, and fills in a default location mode. handle only forwards the values.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;
import java.util.ArrayList;

public class ExtendedCard extends PacketTask
{
   private static final String logTag = ExtendedCard.class.getName();

   private int userId;                // User ID
   private String userName;           // User name

   @SuppressWarnings("unused")
   private int gender;                // User gender
   @SuppressWarnings("unused")
   private int orientation;           // User sexual orientation
   @SuppressWarnings("unused")
   private boolean online;

   private String description;        // Self description
   private int visits;                // Profile visits
   private int friends;               // Friends
   private int photos;                // Number of pictures
   private int gifts;                 // Received gifts

   private String headline;           // Headline
   private String slogan;             // Slogan
   private ArrayList<Integer> imageIds;      // Image (Resource) id(s)

   private String city;               // Used location: City
   private String countryCode;        // Used location: Country code

   private short locationMode;

   private int height;                // User height
   private int weight;                // User weight
   @SuppressWarnings("unused")
   private int income;                // User income
   private int hairColor;             // Hair color
   private int eyeColor;              // Eye color
   private int smoker;                // Smoking habits
   private int drinker;               // Drinking habits
   private int children;              // Children
   private int religion;              // Religion
   private int education;             // Education

   private int profileViews;          // Visits until now
   private int messagesSent;          // Sent mails
   private int messagesReceived;      // Received mails
   private int lastLogin;             // Last login
   private short daysSinceCreated;       // User created
   private int points;                // Points
   private int ranking;               // Ranking

   public ExtendedCard(DataInputStream dataStream) throws Exception
   {
      super();
      this.userId = dataStream.readInt();
      this.userName = dataStream.readUTF();
      // Bits 0–3 give gender, bits 4–5 orientation, and bit 6 the online flag. For example, 0x52
      // gives gender 2, orientation 1 and online true.
      int value = dataStream.read();
      this.gender = value & 0x0f;
      this.orientation = value >> 4 & 0x03;
      this.online = (value >> 4 & 0x04) > 0;

      // Only the self description is trimmed; headline and slogan are kept as read.
      this.description = dataStream.readUTF().trim();
      this.visits = dataStream.readInt();
      this.friends = dataStream.readInt();
      this.photos = dataStream.readInt();
      this.gifts = dataStream.readInt();
      this.headline = dataStream.readUTF();
      this.slogan = dataStream.readUTF();

      // The count is a signed short, so zero or a negative count gives an empty image list. Each
      // id is also a signed short, so wire values above 32767 arrive negative.
      short numImages = dataStream.readShort();
      this.imageIds = new ArrayList<Integer>();
      for (int i = 0; i < numImages; i++)
      {
         short imageId = dataStream.readShort();
         this.imageIds.add(new Integer(imageId));
      }

      this.city = dataStream.readUTF();
      // Lower-cased with the default locale before the location check below tests its length.
      this.countryCode = dataStream.readUTF().toLowerCase();

      this.locationMode = dataStream.readShort();
      // Unset location mode becomes 2 when city and country code are given
      if (userId >> 15 != 4 && this.locationMode == 0 && this.city.length() > 0 && this.countryCode.length() > 0)
         this.locationMode = 2;

      // Height through education are signed shorts widened to int. Income alone is a full int,
      // read between weight and hair color.
      this.height = dataStream.readShort();
      this.weight = dataStream.readShort();
      this.income = dataStream.readInt();
      this.hairColor = dataStream.readShort();
      this.eyeColor = dataStream.readShort();
      this.smoker = dataStream.readShort();
      this.drinker = dataStream.readShort();
      this.children = dataStream.readShort();
      this.religion = dataStream.readShort();
      this.education = dataStream.readShort();

      // Nothing marks field boundaries, so these widths must match the sender exactly: four ints,
      // one short for daysSinceCreated, then two ints.
      this.profileViews = dataStream.readInt();
      this.messagesSent = dataStream.readInt();
      this.messagesReceived = dataStream.readInt();
      this.lastLogin = dataStream.readInt();
      this.daysSinceCreated = dataStream.readShort();

      this.points = dataStream.readInt();
      this.ranking = dataStream.readInt();
   }

   @Override
   public final void handle(EdenListener listener)
   {
      // The argument order differs from the field order: ranking comes before gender, and points
      // comes last. Check it against the listener signature when editing.
      listener.onUserProfile(this.userId, this.userName, this.description, this.visits, this.friends, this.photos, this.gifts, this.headline, this.slogan, this.imageIds, this.city, this.countryCode, this.locationMode, this.hairColor, this.eyeColor, this.smoker, this.drinker, this.children, this.religion, this.education, this.profileViews, this.messagesSent, this.messagesReceived, this.lastLogin, this.daysSinceCreated, this.ranking, this.gender, this.orientation, this.online, this.points);
   }
}
