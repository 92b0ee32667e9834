/*
 * Reads a success reply for terminating or removing a user; handle does nothing, so the packet
 * only consumes its bytes.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;

import java.io.DataInputStream;

public class TerminateUserSucceeded extends PacketTask {

    private final static String logTag = TerminateUserSucceeded.class.getName();

    public TerminateUserSucceeded(DataInputStream is) throws Exception {
        // Unlike the failure reply, this layout has no status int: only the request id, then the
        // UTF message.
        int requestId = is.readInt();    // request-id
        String message = is.readUTF();   // message

        StringBuilder logMsg = new StringBuilder();
        logMsg.append("received terminate or remove user success(");
        logMsg.append(message);
        logMsg.append(")");
    }

    @Override
    public final void handle(EdenListener handler) {
        // not handled
    }
}
