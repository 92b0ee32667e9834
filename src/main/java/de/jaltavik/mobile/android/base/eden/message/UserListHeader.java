/*
 * Reads two 32-bit ints, the number of user-list entries followed by the number of packets
 * carrying them, and hands both in that order to beginUserlist.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;

import java.io.DataInputStream;

public class UserListHeader extends PacketTask {

    private final static String logTag = UserListHeader.class.getName();

    private int entryCount;
    private int packetCount;

    public UserListHeader(DataInputStream is) throws Exception {
        entryCount = is.readInt();
        packetCount = is.readInt();
        StringBuilder logMsg = new StringBuilder();
        logMsg.append("reiceived header with ");
        logMsg.append(entryCount);
        logMsg.append(" user-list entries in ");
        logMsg.append(packetCount);
        logMsg.append(" packets");
    }

    @Override
    public final void handle(EdenListener handler) {
        // The listener receives the counts as given; no check for zero or negative values is made
        // here.
        handler.beginUserlist(entryCount, packetCount);
    }

}
