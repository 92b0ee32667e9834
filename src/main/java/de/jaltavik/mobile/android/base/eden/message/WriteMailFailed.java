/*
 * Reads a failed write-mail reply as request id, status and UTF message. handle is empty, so the
 * values are only consumed from the stream.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;

import java.io.DataInputStream;

public class WriteMailFailed extends PacketTask {

    private final static String logTag = WriteMailFailed.class.getName();

    private int requestId;
    private int status;
    private String message;

    public WriteMailFailed(DataInputStream is) throws Exception {
        // The casts have no effect on readInt's result, but the two ints still have to be read so
        // that the message starts at its length prefix.
        requestId = (int) is.readInt();  // request-id
        status = (int) is.readInt();     // status
        message = is.readUTF();          // message
        StringBuilder logMsg = new StringBuilder();
        logMsg.append("received write mail failed(");
        logMsg.append(message);
        logMsg.append(")");
    }

    @Override
    public final void handle(EdenListener handler) {
        // not handled
    }

}
