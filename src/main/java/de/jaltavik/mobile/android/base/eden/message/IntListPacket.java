/*
 * Reads an int value and an int-counted list of ids, then hands both to onPartyUsers.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;
import java.util.Vector;

public class IntListPacket extends PacketTask {

    private Vector<Integer> ids = new Vector<Integer>();
    private int value;

    private final static String TAG = IntListPacket.class.getName();

    public IntListPacket(final DataInputStream dis) throws Exception {
        value = dis.readInt();
        // A count of zero or less leaves the id list empty.
        int n = dis.readInt();
        for (int i = 0; i < n; i++) {
            int id = dis.readInt();
            // Each entry carries a short after its id; it is read and dropped so the next id
            // starts at the right offset.
            dis.readShort();
            ids.add(id);
        }
    }

    @Override
    public final void handle(final EdenListener edenListener) {
        edenListener.onPartyUsers(value, ids);
    }
}
