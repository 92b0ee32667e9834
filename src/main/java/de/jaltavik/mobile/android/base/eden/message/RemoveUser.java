/*
 * Reads a user id through the inherited readVarInt and then a UTF name; handle passes both to
 * onUserRemoved.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;

import java.io.DataInputStream;

public class RemoveUser extends PacketTask {

    private final static String logTag = RemoveUser.class.getName();

    private int userId;
    private String userName;

    public RemoveUser(DataInputStream is) throws Exception {
        // The id comes first and must be read before the name, because readUTF expects its own
        // length prefix at the next byte.
        userId = readVarInt(is);
        userName = is.readUTF();    // name
    }

    @Override
    public final void handle(EdenListener handler) {
        StringBuilder logMsg = new StringBuilder();
        logMsg.append("remove user(");
        logMsg.append(userName);
        logMsg.append(")");
        handler.onUserRemoved(userId,userName);
    }

}
