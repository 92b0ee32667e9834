/*
 * Reads request id, status and a UTF message, and passes only the message to onSetPasswordError.
 * The layout is the same as SetPasswordFailed, which reports to onSetPasswordFailed instead.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;

import java.io.DataInputStream;

public class SetPasswordError extends PacketTask {
    private final static String logTag = SetPasswordError.class.getName();

    private int requestId;
    private int status;
    private String message;

    public SetPasswordError(DataInputStream is) throws Exception {
        // The two ints must be consumed before the message can be read.
        requestId = is.readInt();    // request-id
        status = is.readInt();       // status
        message = is.readUTF();      // message

        StringBuilder logMsg = new StringBuilder();
        logMsg.append("received set password failed: ");
        logMsg.append(message);
    }

    @Override
    public final void handle(EdenListener handler) {
        handler.onSetPasswordError(message);
    }

}
