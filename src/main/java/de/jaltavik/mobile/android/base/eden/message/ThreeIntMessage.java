/*
 * Reads three 32-bit ints, twelve bytes in all, in order into its fields. handle does nothing with
 * them, so only the bytes are consumed.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;

import java.io.DataInputStream;

public class ThreeIntMessage extends PacketTask {

    private final static String logTag = ThreeIntMessage.class.getName();

    private int first;
    private int second;
    private int third;

    public ThreeIntMessage(DataInputStream is) throws Exception {
        // The ints are kept in arrival order.
        first = is.readInt();
        second = is.readInt();
        third = is.readInt();
    }

    @Override
    public final void handle(EdenListener handler) {
        // not handled
    }

}
