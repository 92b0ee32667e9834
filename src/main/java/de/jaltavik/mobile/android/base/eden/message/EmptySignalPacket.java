/*
 * A payload-free packet: the constructor takes no stream and handle is empty, so its arrival
 * triggers no listener call in this class.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;

public class EmptySignalPacket extends PacketTask {

    private final static String TAG = EmptySignalPacket.class.getName();

    public EmptySignalPacket() throws Exception {
    }

    @Override
    public final void handle(final EdenListener edenListener) {
    }
}
