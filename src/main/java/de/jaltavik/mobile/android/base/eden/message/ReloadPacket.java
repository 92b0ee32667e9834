/*
 * Reads one int and, when handled, calls setPartyActive without passing it.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class ReloadPacket extends PacketTask {

    private int value;
    private final static String TAG = ReloadPacket.class.getName();

    public ReloadPacket(final DataInputStream dis) throws Exception {
        // The value is consumed from the stream but not passed on, since setPartyActive takes no
        // argument here.
        value = dis.readInt();
    }

    @Override
    public final void handle(final EdenListener edenListener) {
        edenListener.setPartyActive();
    }
}
