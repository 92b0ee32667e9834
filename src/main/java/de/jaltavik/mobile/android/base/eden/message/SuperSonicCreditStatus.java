/*
 * Reads an amount as a 32-bit int followed by a UTF text, and hands both, amount first, to
 * onSuperSonicCreditStatus.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;

import java.io.DataInputStream;

public class SuperSonicCreditStatus extends PacketTask {

    private final static String logTag = SuperSonicCreditStatus.class.getName();

    private int amount;
    private String text;

    public SuperSonicCreditStatus(DataInputStream is) throws Exception {
        // The int must be read before the text; in the other order, readUTF would take the first
        // two bytes of the amount as its length.
        amount = is.readInt();  // superSonicCreditStatus-amount
        text = is.readUTF();    // superSonicCreditStatus-text
        StringBuilder logMsg = new StringBuilder();
        logMsg.append("received superSonicCreditStatus with amount(");
        logMsg.append(amount);
        logMsg.append("), text(");
        logMsg.append(text);
        logMsg.append(")");
    }

    @Override
    public final void handle(EdenListener handler) {
        handler.onSuperSonicCreditStatus(amount, text);
    }

}
