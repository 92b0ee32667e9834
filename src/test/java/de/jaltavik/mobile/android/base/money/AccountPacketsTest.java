/*
 * Feeds hand-built account and transaction packets through AccountData and BankTransactions into
 * the ChatManager singleton and checks what they leave there. The helpers share one byte buffer:
 * fields are written to out, and packet() turns them into an input stream and empties the buffer.
 * Each packet must therefore be fully written before packet() is called, and the next one starts
 * from nothing. The transaction list is sent twice, the second time repeating one entry, and the
 * assertions show entries are kept once each.
 */
package de.jaltavik.mobile.android.base.money;

import static org.junit.Assert.assertEquals;

import de.jaltavik.mobile.android.base.application.BankTransaction;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.eden.message.AccountData;
import de.jaltavik.mobile.android.base.eden.message.BankTransactions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The account data and bank transactions as the server sends them: the balance the payment checks
 * compare with, and the three tabs of the transactions screen with their running balances.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountPacketsTest {

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    /**
     * Flushing first makes sure nothing written through out is still buffered. toByteArray copies
     * the bytes, so resetting afterwards clears the buffer for the next packet and leaves the
     * returned stream intact.
     */
    private DataInputStream packet() throws IOException {
        out.flush();
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        bytes.reset();
        return in;
    }

    /**
     * Writes one entry in the order BankTransactions reads it: id, amount, sender, receiver, a
     * short, five bytes of 1 and two texts. The amount is always written positive, so the sign
     * seen later comes from the direction of the transfer.
     */
    private void transaction(int id, int amount, String sender, String receiver) throws IOException {
        out.writeInt(id);
        out.writeInt(amount);
        out.writeUTF(sender);
        out.writeUTF(receiver);
        out.writeShort(2026);
        for (int i = 0; i < 5; i++) out.write(1);
        out.writeUTF("");
        out.writeUTF("transfer " + id);
    }

    private static List<Integer> ids(List<BankTransaction> list) {
        List<Integer> ids = new ArrayList<Integer>();
        for (BankTransaction t : list) ids.add(t.id);
        return ids;
    }

    @Test
    public void balanceAndTransactionsOfTheAccount() throws Exception {
        ChatManager chat = ChatManager.getInstance();
        // account data: id, two texts, short, short, int, short, byte, saldo, dispo, int, short, int, int, money to play
        out.writeUTF("anna");
        out.writeUTF("");
        out.writeUTF("");
        out.writeShort(0);
        out.writeShort(0);
        out.writeInt(0);
        out.writeShort(0);
        out.write(0);
        // Saldo 1500 and, next, dispo 500; every other field is zero, so the 2000 asserted below
        // can only come from these two.
        out.writeInt(1500);
        out.writeInt(500);
        out.writeInt(0);
        out.writeShort(0);
        out.writeInt(0);
        out.writeInt(0);
        out.writeInt(0);
        new AccountData(packet()).handle(chat.cardStore);
        assertEquals(2000, chat.getTotalCount()); // saldo and credit line

        out.writeShort(3);
        transaction(1, 1000, "EDEN-BANK", "anna");
        transaction(3, 300, "anna", "bernd");
        transaction(2, 200, "bernd", "anna");
        new BankTransactions(packet()).handle(chat.cardStore);
        out.writeShort(1);
        transaction(3, 300, "anna", "bernd"); // sent again
        // Id 3 arrives a second time, yet the lists below still hold it once.
        new BankTransactions(packet()).handle(chat.cardStore);

        assertEquals(List.of(3, 2, 1), ids(chat.availableUsers)); // newest first, once each
        assertEquals(List.of(2, 1), ids(chat.activeUsers)); // received
        assertEquals(List.of(3), ids(chat.waitingUsers)); // sent to others
        // Id 3 went from anna to bernd with 300, so from anna's side it is stored as -300.
        assertEquals(-300, chat.availableUsers.get(0).amount);
        // The sender EDEN-BANK written in the packet comes back as Town-Treasury.
        assertEquals("Town-Treasury", chat.availableUsers.get(2).sender);
        // balance after each transfer, back from the account balance
        assertEquals(2000, chat.availableUsers.get(0).balance);
        assertEquals(2300, chat.availableUsers.get(1).balance);
        assertEquals(2100, chat.availableUsers.get(2).balance);
    }
}
