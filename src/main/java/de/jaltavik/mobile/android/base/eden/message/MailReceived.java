/*
 * Parses a received mail header from a binary stream. It keeps sender, subject, profile bytes,
 * time and size, and derives a folder number from the mail type before forwarding everything to
 * the listener.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class MailReceived extends PacketTask
{
   private static final String logTag = MailReceived.class.getName();
   
   int mailId;
   String senderName;
   String senderHandle;
   String subject;
   int age;
   int gender;
   int status;
   int relation;
   int mood;
   int senderId;
   int sentAt;
   int size;
   int priority;
   int type;
   int folder;

   public MailReceived(DataInputStream dataStream) throws Exception
   {
      this.mailId = dataStream.readInt();
      this.senderName = dataStream.readUTF();
      // Unnamed reads between kept fields consume values that are dropped. Each must keep its
      // width, or every later field shifts.
      dataStream.readUTF();
      this.senderHandle = dataStream.readUTF();
      this.subject = dataStream.readUTF();
      dataStream.readUTF();

      this.age = dataStream.readShort();
      // Gender, status, relation and mood are single unsigned bytes (0–255), or -1 if the stream
      // has ended.
      this.gender = dataStream.read();
      this.status = dataStream.read();
      this.relation = dataStream.read();
      this.mood = dataStream.read();
      dataStream.read();

      this.senderId = dataStream.readInt();
      this.sentAt = dataStream.readInt();
      dataStream.readShort();
      dataStream.read();
      dataStream.read();
      dataStream.read();
      dataStream.read();

      this.size = dataStream.readInt();
      this.priority = dataStream.readShort();
      this.type = dataStream.read();
      // Type 7 maps to folder 2. Every other type, including -1 from an ended stream, maps to
      // folder 1.
      this.folder = (this.type == 7) ? 2 : 1;
   }

   @Override
   public final void handle(EdenListener listener)
   {
      listener.onMailReceived(this.mailId, this.senderName, this.senderHandle, this.subject, this.age, this.gender, this.status, this.relation, this.mood, this.senderId, this.sentAt, this.size, this.priority, this.type, this.folder);
   }
}
