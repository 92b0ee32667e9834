/*
 * Decodes a list of dating candidates from a binary stream. Age and gender are unpacked from one
 * byte and interests from a 32-bit mask. Each candidate is reported to the listener, followed by
 * one list-changed call.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;
import java.util.ArrayList;

public class DatingUsers extends PacketTask
{
   private static final String logTag = DatingUsers.class.getName();

   private ArrayList<DatingCandidate> candidates;

   public DatingUsers(DataInputStream dataStream) throws Exception
   {
      super();

      int count = dataStream.readInt();
      this.candidates = new ArrayList<DatingCandidate>();

      for (int i = 0; i < count; i++)
      {
         DatingCandidate candidate = new DatingCandidate();

         candidate.name = dataStream.readUTF();

         int value = dataStream.read();
         // The low four bits hold age (0–15) and bits 4–5 hold gender (0–3). For example, byte
         // 0x2A gives age 10 and gender 2.
         candidate.age = value & 0x0f;
         candidate.gender = value >> 4 & 0x03;

         candidate.status = dataStream.read();

         value = dataStream.readInt();

         // Each set bit of the mask is one interest id
         candidate.interests = new ArrayList<Integer>(5);
         // The bits are scanned from 0 upward, so mask 0x05 yields interests [0, 2] in ascending
         // order.
         for (int i2 = 0; i2 < 32; i2++)
         {
            if ((value & 1 << i2) > 0)
               candidate.interests.add(new Integer(i2));
         }

         this.candidates.add(candidate);
      }
   }

   @Override
   public final void handle(EdenListener listener)
   {
      for (DatingCandidate candidate : this.candidates)
         listener.onDatingCandidate(candidate.name, candidate.age, candidate.gender, candidate.status, candidate.interests);

      // Called once after all candidates have been reported, even when the list is empty.
      listener.onDatingListChanged();
   }

   private final class DatingCandidate
   {
      String name;
      int age;
      int gender;
      int status;
      ArrayList<Integer> interests;
   }
}
