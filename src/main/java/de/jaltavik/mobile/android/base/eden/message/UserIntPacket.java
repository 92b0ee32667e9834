/*
 * Reads a user id, a name and an int value and passes all three to onPlayerOut when handled.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class UserIntPacket extends PacketTask {

    private int userId;
    private String userName;
    private int value;

    private final static String TAG = UserIntPacket.class.getName();

    public UserIntPacket(final DataInputStream dis) throws Exception {
        // Id and value come from readVarInt around the UTF name, so the reads must keep this order
        // to stay aligned.
        userId = readVarInt(dis);
        userName = dis.readUTF();
        value = readVarInt(dis);
    }

    @Override
    public final void handle(final EdenListener edenListener) {
        edenListener.onPlayerOut(userId, userName, value);
    }
}
