/*
 * Parses an account packet from a binary stream. It keeps the account id and three balance
 * integers, skips every other field, and hands those four values to the listener's account
 * callback.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class AccountData extends PacketTask
{
   private static final String logTag = AccountData.class.getName();

   private String accountId;
   private int userSaldo;
   private int userDispo;
   private int moneyToPlay;

   public AccountData(DataInputStream dataStream) throws Exception
   {
      super();
      this.accountId = dataStream.readUTF();

      // Each skipped read advances the stream past one field. Their order and widths must stay
      // exactly as they are, or userSaldo, userDispo and moneyToPlay are read from the wrong
      // bytes.
      dataStream.readUTF();
      dataStream.readUTF();
      dataStream.readShort();

      dataStream.readShort();
      dataStream.readInt();
      dataStream.readShort();
      dataStream.read();

      this.userSaldo = dataStream.readInt();
      this.userDispo = dataStream.readInt();

      dataStream.readInt();
      dataStream.readShort();

      dataStream.readInt();
      dataStream.readInt();

      this.moneyToPlay = dataStream.readInt();
   }

   @Override
   public final void handle(EdenListener listener)
   {
      listener.onAccountData(this.userSaldo, this.userDispo, this.accountId, this.moneyToPlay);
   }
}
