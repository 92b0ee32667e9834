/*
 * Reads the server version as a UTF string. handle does not pass it on but calls tryAutoLogon, so
 * the arrival of this packet starts the automatic logon attempt.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;

import java.io.DataInputStream;

public class ServerVersion extends PacketTask {

    private final static String logTag = ServerVersion.class.getName();

    private String serverVersion;

    public ServerVersion(DataInputStream is) throws Exception {
        // The text must be preceded by its two-byte byte count, as readUTF requires.
        serverVersion = is.readUTF();
        StringBuilder logMsg = new StringBuilder();
        logMsg.append("received server version(");
        logMsg.append(serverVersion);
        logMsg.append(")");
    }

    @Override
    public final void handle(EdenListener handler) {
        handler.tryAutoLogon();
    }

}
