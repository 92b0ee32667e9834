/*
 * Fills a Slot from an int index, a UTF label, an int status and two more UTF strings, and passes
 * it with a leading int id to onPartyMessage.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.application.Slot;
import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class UserInfoPacket extends PacketTask {

    private Slot info = new Slot();
    private int id;

    private final static String TAG = UserInfoPacket.class.getName();

    public UserInfoPacket(final DataInputStream dis) throws Exception {
        // The id is kept apart from the Slot; Slot.index is the second int on the stream, not this
        // one.
        id = dis.readInt();
        info.index = dis.readInt();
        info.label = dis.readUTF();
        info.status = dis.readInt();
        info.caption = dis.readUTF();
        info.hint = dis.readUTF();
    }

    @Override
    public final void handle(final EdenListener edenListener) {
        edenListener.onPartyMessage(id, info);
    }
}
