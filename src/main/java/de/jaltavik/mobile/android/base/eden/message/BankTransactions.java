/*
 * Decodes a list of bank transactions from a binary stream and delivers the whole list to the
 * listener in a single callback.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.application.BankTransaction;
import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;
import java.util.ArrayList;

public class BankTransactions extends PacketTask
{
   private static final String logTag = BankTransactions.class.getName();

   private ArrayList<BankTransaction> transactions;

   public BankTransactions(DataInputStream dataStream) throws Exception
   {
      super();
      this.transactions = new ArrayList<BankTransaction>();

      // The count is a signed 16-bit value, so zero or a negative count yields an empty list
      // rather than an error.
      int count = dataStream.readShort();

      for (int i = 0; i < count; i++)
      {
         BankTransaction transaction = new BankTransaction();
         transaction.id = dataStream.readInt();
         transaction.amount = dataStream.readInt();

         transaction.sender = dataStream.readUTF();
         transaction.receiver = dataStream.readUTF();

         transaction.year = dataStream.readShort();

         // Month, day, hour and minute are each one unsigned byte (0–255). read() returns -1
         // instead of throwing if the stream ends here.
         transaction.month = dataStream.read();
         transaction.day = dataStream.read();
         transaction.hour = dataStream.read();
         transaction.minute = dataStream.read();
         dataStream.read(); // Dummy

         // One string before the text is read and dropped so that the text is taken from the right
         // bytes.
         dataStream.readUTF();
         transaction.text = dataStream.readUTF();

         this.transactions.add(transaction);
      }
   }

   @Override
   public final void handle(EdenListener listener)
   {
      listener.onBankTransactions(this.transactions);
   }
}
