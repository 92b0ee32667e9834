/*
 * Reads request id, status and a UTF message, keeps only the message, and passes it to
 * onSuperSonicUseFailed when handled.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;

import java.io.DataInputStream;

public class SuperSonicUseFailed extends PacketTask {

    private final static String logTag = SuperSonicUseFailed.class.getName();

    private String message;

    public SuperSonicUseFailed(DataInputStream is) throws Exception {
        // The ints are read into locals only to move the stream past them before readUTF.
        int requestId = is.readInt();  // request-id
        int status = is.readInt();     // status
        message = is.readUTF();        // message
        StringBuilder logMsg = new StringBuilder();
        logMsg.append("received superSonicUseFailed(");
        logMsg.append(message);
        logMsg.append(")");
    }

    @Override
    public final void handle(EdenListener handler) {
        handler.onSuperSonicUseFailed(message);
    }

}
