/*
 * Reads a user id, a name and a color and reports all three to onUserStatus when handled.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class UserColor extends PacketTask {

    private int userId;
    private String userName;
    private int color;

    private final static String TAG = UserColor.class.getName();

    public UserColor(final DataInputStream dis) throws Exception {
        // Id and color use readVarInt while the name between them is a length-prefixed UTF string,
        // so the three reads must stay in this order.
        userId = readVarInt(dis);
        userName = dis.readUTF();
        color = readVarInt(dis);
    }

    @Override
    public final void handle(final EdenListener edenListener) {
        new StringBuilder("user(").append(userName).append(") has new color(").append(color).append(")");
        edenListener.onUserStatus(userId, userName, color);
    }
}
