/*
 * Reads a single 16-bit id and, when handled, passes it to the listener's removeServerUsers.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;

import java.io.DataInputStream;

public class RemoveUsersFromServer extends PacketTask {

    private final static String logTag = RemoveUsersFromServer.class.getName();

    private int userId;

    public RemoveUsersFromServer(DataInputStream is) throws Exception {
        // readShort is signed, so the widened int ranges from -32768 to 32767; bytes 0xFF 0xFE
        // become -2, not 65534.
        userId = (int) is.readShort();

        StringBuilder logMsg = new StringBuilder();
        logMsg.append("received remove users from server(");
        logMsg.append(userId);
        logMsg.append(")");
    }

    @Override
    public final void handle(EdenListener handler) {
        handler.removeServerUsers(userId);
    }

}
