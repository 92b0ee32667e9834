/*
 * Decodes a user profile from a binary stream into fields, normalizing nickname, country code and
 * language along the way. handle is empty, so the parsed values reach no listener through this
 * class.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;
import java.util.ArrayList;

public class ProfileData extends PacketTask
{
   private static final String logTag = ProfileData.class.getName();

   private String nickname; // Nickname
   private int userId; // User ID
   @SuppressWarnings("unused")
   private int karma; // Karma
   @SuppressWarnings("unused")
   private int friends; // Friends
   @SuppressWarnings("unused")
   private int photos; // Photos

   private String greeting; // Greeting
   private String slogan; // Slogan
   private ArrayList<Integer> hobbies; // List of hobby id(s)

   @SuppressWarnings("unused")
   private String language; // Language
   @SuppressWarnings("unused")
   private int languageLevel; // Language level
   @SuppressWarnings("unused")
   private String countryCode; // Country code

   private int height; // Height
   private int weight; // Weight
   private int hairColor; // Color of hair
   private int eyeColor; // Color of eyes
   private int bodyType; // Body type

   private int smoking; // Smoking habit
   private int drinking; // Alcohol habit
   private int children; // Children
   private int education; // Education
   private int income; // Income

   private int pets; // Pets
   private int ambition; // Ambitiousness

   public ProfileData(DataInputStream dataStream) throws Exception
   {
      super();
      // Only the nickname is trimmed; greeting and slogan keep their whitespace.
      this.nickname = dataStream.readUTF().trim();
      this.userId = dataStream.readInt();
      this.karma = dataStream.readInt();
      this.friends = dataStream.readInt();
      this.photos = dataStream.readInt();
      this.greeting = dataStream.readUTF();
      this.slogan = dataStream.readUTF();

      // The hobby count is a signed short, so zero or a negative count gives an empty list. Each
      // hobby id is itself a signed short.
      short hobbyCount = dataStream.readShort();
      this.hobbies = new ArrayList<Integer>();
      for (int i = 0; i < hobbyCount; i++)
      {
         short hobbyId = dataStream.readShort();
         this.hobbies.add(new Integer(hobbyId));
      }

      this.language = dataStream.readUTF();
      this.languageLevel = dataStream.readShort();
      this.countryCode = dataStream.readUTF();

      // Country codes longer than two characters are cut to the first two, so "deu" becomes "de".
      // Shorter codes stay as read.
      if (this.countryCode.length() > 2)
         this.countryCode = this.countryCode.substring(0, 2);
      // The language is kept only when its level equals 2. Any other level, including 0, blanks it
      // to an empty string.
      if (this.languageLevel != 2)
         this.language = "";

      // Height through drinking are shorts, while children, education, income, pets and ambition
      // are full ints. These widths differ from ExtendedCard's, so neither layout can be copied
      // from the other.
      this.height = dataStream.readShort();
      this.weight = dataStream.readShort();
      this.hairColor = dataStream.readShort();
      this.eyeColor = dataStream.readShort();
      this.bodyType = dataStream.readShort();

      this.smoking = dataStream.readShort();
      this.drinking = dataStream.readShort();
      this.children = dataStream.readInt();
      this.education = dataStream.readInt();
      this.income = dataStream.readInt();

      this.pets = dataStream.readInt();
      this.ambition = dataStream.readInt();
   }

   @Override
   public final void handle(EdenListener listener)
   {
   }
}
