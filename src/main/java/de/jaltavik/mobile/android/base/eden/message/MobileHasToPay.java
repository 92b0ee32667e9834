/*
 * Decodes a payment-required packet of three ints and a UTF text, and passes the needed amount,
 * the extend flag and the text to setPaymentState.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class MobileHasToPay extends PacketTask {

    private boolean hasToPay;
    private int neededAmount;
    /**
     * The initial true is replaced in the constructor, which always reads this flag from the
     * stream.
     */
    private boolean canExtendAbo = true;
    private String text;

    private final static String TAG = MobileHasToPay.class.getName();

    public MobileHasToPay(final DataInputStream dis) throws Exception {
        // Each flag is an int where only values above zero mean true; hasToPay is parsed but not
        // passed to the listener.
        hasToPay = (dis.readInt() > 0);
        neededAmount = dis.readInt();
        canExtendAbo = (dis.readInt() > 0);
        text = dis.readUTF();
        new StringBuilder("received mobile has to pay(").append(hasToPay).append(") with needed amount(").append(neededAmount)
                .append("), canExtendAbo(").append(canExtendAbo).append("), text(").append(text).append(")");
    }

    @Override
    public final void handle(final EdenListener edenListener) {
        edenListener.setPaymentState(neededAmount, canExtendAbo, text);
    }
}
