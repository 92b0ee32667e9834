/*
 * Consumes one 4-byte big-endian int into value; handle makes no listener call, so the packet only
 * reads its payload.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class SingleIntPacket extends PacketTask {

    private int value;
    private final static String TAG = SingleIntPacket.class.getName();

    public SingleIntPacket(final DataInputStream dis) throws Exception {
        value = dis.readInt();
    }

    @Override
    public final void handle(final EdenListener edenListener) {
    }
}
