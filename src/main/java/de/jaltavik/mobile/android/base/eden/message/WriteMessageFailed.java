/*
 * Reads a failed write-message reply as request id, status, a UTF message and then the recipient's
 * UTF name. handle is empty, so nothing reaches the listener.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;

import java.io.DataInputStream;

public class WriteMessageFailed extends PacketTask {

    private final static String logTag = WriteMessageFailed.class.getName();

    private int requestId;
    private int status;
    private String message;
    private String recipient;

    public WriteMessageFailed(DataInputStream is) throws Exception {
        requestId = is.readInt();
        status = is.readInt();
        // The message comes before the recipient on the wire, so swapping these two reads would
        // swap their contents without any error.
        message = is.readUTF();
        recipient = is.readUTF();
        StringBuilder logMsg = new StringBuilder();
        logMsg.append("received write message failed to user(");
        logMsg.append(recipient);
        logMsg.append("): ");
        logMsg.append(message);
    }

    @Override
    public final void handle(EdenListener handler) {
        // not handled
    }

}
