/*
 * Decodes a failure reply for an accept-dating request by reading request id, status and message,
 * in that order, from the stream. handle passes nothing to the listener, so the packet only
 * consumes its bytes.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;

import java.io.DataInputStream;

public class AcceptDatingFailed extends PacketTask {

    private final static String logTag = AcceptDatingFailed.class.getName();

    private int requestId;
    private int status;
    private String message;

    public AcceptDatingFailed(DataInputStream is) throws Exception {
        // Both ints must be consumed first so that the UTF message read next starts at the right
        // byte.
        requestId = is.readInt();    // request-id
        status = is.readInt();       // status
        message = is.readUTF();      // message
        StringBuilder logMsg = new StringBuilder();
        logMsg.append("received accept dating failed(");
        logMsg.append(message);
        logMsg.append(")");
    }

    @Override
    public final void handle(EdenListener handler) {
        // not handled
    }

}
