/*
 * Reads two 32-bit ints, but handle forwards only the first to onPartyEnded. The second is still
 * read, so the stream advances past all eight bytes of the body.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;

import java.io.DataInputStream;

public class IntPairMessage extends PacketTask {

    private final static String logTag = IntPairMessage.class.getName();

    private int firstValue;
    private int secondValue;

    public IntPairMessage(DataInputStream is) throws Exception {
        firstValue = is.readInt();
        secondValue = is.readInt();
    }

    @Override
    public final void handle(EdenListener handler) {
        handler.onPartyEnded(firstValue);
    }

}
