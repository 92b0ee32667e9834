/*
 * Reads a 32-bit session id and hands it to the listener's onSessionId.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;

import java.io.DataInputStream;

public class SessionId extends PacketTask {

    private final static String logTag = SessionId.class.getName();

    /**
     * This field has package access rather than private, so any class in this package can read it
     * directly.
     */
    int sessionId;

    public SessionId(DataInputStream is) throws Exception {
        sessionId = is.readInt();
        StringBuilder logMsg = new StringBuilder();
        logMsg.append("received sessionId(");
        logMsg.append(sessionId);
        logMsg.append(")");
    }

    @Override
    public final void handle(EdenListener handler) {
        handler.onSessionId(sessionId);
    }

}
