/*
 * Reads the client's TCP id and a numeric server version, each a 32-bit int. handle ignores both
 * and only asks the listener to sendClientInfo, so receiving this packet triggers that step.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;

import java.io.DataInputStream;

public class MyTcpIdAndVersion extends PacketTask {

    private final static String logTag = MyTcpIdAndVersion.class.getName();

    private int tcpId;

    private int serverVersion;

    public MyTcpIdAndVersion(DataInputStream is) throws Exception {
        tcpId = is.readInt();         // TCP-ID
        serverVersion = is.readInt(); // server-version
        StringBuilder logMsg = new StringBuilder();
        logMsg.append("received myTcpId(");
        logMsg.append(tcpId);
        logMsg.append(") and serverVersion(");
        logMsg.append(serverVersion);
        logMsg.append(")");
    }

    @Override
    public final void handle(EdenListener handler) {
        // Neither field is passed along; the call itself is the whole reaction.
        handler.sendClientInfo();
    }
}
