/*
 * A packet with no payload: the constructor reads nothing from any stream and handle does nothing,
 * so receiving it has no effect here.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;

public class EmptyPacket extends PacketTask {

    private final static String TAG = EmptyPacket.class.getName();

    public EmptyPacket() throws Exception {
    }

    @Override
    public final void handle(final EdenListener edenListener) {
    }
}
