/*
 * Reads one 32-bit flags word from the stream and, when handled, hands it unchanged to the
 * listener's setProtectedLevel.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;

import java.io.DataInputStream;

public class CommunicationFlags extends PacketTask {

    private final static String logTag = CommunicationFlags.class.getName();

    private int flags;

    public CommunicationFlags(DataInputStream is) throws Exception {
        // Four bytes are read big-endian, as DataInputStream does, so 00 00 01 02 gives 0x102,
        // which is 258.
        flags = is.readInt();
        StringBuilder logMsg = new StringBuilder();
        logMsg.append("received communication-flags(0x");
        logMsg.append(Integer.toHexString(flags));
        logMsg.append(")");
    }

    @Override
    public final void handle(EdenListener handler) {
        handler.setProtectedLevel(flags);
    }

}
