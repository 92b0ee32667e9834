/*
 * Reads a failed terminate-or-remove-user reply as request id, status and UTF message, then passes
 * the message to the listener's showToast.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;

import java.io.DataInputStream;

public class TerminateUserFailed extends PacketTask {

    private final static String logTag = TerminateUserFailed.class.getName();

    private int requestId;
    private int status;
    private String message;

    public TerminateUserFailed(DataInputStream is) throws Exception {
        // Both ints are consumed first so that readUTF starts at the message's length prefix.
        requestId = is.readInt();    // request-id
        status = is.readInt();       // status
        message = is.readUTF();      // message

        StringBuilder logMsg = new StringBuilder();
        logMsg.append("received terminate or remove user failed(");
        logMsg.append(message);
        logMsg.append(")");
    }

    @Override
    public final void handle(EdenListener handler) {
        handler.showToast(message);
    }
}
