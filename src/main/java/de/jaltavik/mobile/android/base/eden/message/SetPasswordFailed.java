/*
 * Reads a failed set-password reply as request id, status and UTF message; handle hands only the
 * message to onSetPasswordFailed.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;

import java.io.DataInputStream;

public class SetPasswordFailed extends PacketTask {

    private final static String logTag = SetPasswordFailed.class.getName();

    private int requestId;
    private int status;
    private String message;

    public SetPasswordFailed(DataInputStream is) throws Exception {
        // Reading both ints first keeps the stream aligned, because readUTF expects its length
        // prefix at the current position.
        requestId = is.readInt();      // request-id
        status = is.readInt();         // status
        message = is.readUTF();        // message

        StringBuilder logMsg = new StringBuilder();
        logMsg.append("received set password failed: ");
        logMsg.append(message);
    }

    @Override
    public final void handle(EdenListener handler) {
        handler.onSetPasswordFailed(message);
    }

}
