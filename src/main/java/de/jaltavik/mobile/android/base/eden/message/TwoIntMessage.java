/*
 * Reads two consecutive 32-bit ints, eight bytes in all, into its fields. handle is empty, so the
 * values go nowhere beyond this object.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;

import java.io.DataInputStream;

public class TwoIntMessage extends PacketTask {

    private final static String logTag = TwoIntMessage.class.getName();

    private int first;
    private int second;

    public TwoIntMessage(DataInputStream is) throws Exception {
        first = is.readInt();
        second = is.readInt();
    }

    @Override
    public final void handle(EdenListener handler) {
        // not handled
    }

}
