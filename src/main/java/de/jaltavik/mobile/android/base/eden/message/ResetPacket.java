/*
 * Carries no payload; handling it calls clearBlocked on the listener, so its whole effect comes
 * from that call.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;

public class ResetPacket extends PacketTask {

    private final static String TAG = ResetPacket.class.getName();

    public ResetPacket() throws Exception {
    }

    @Override
    public final void handle(final EdenListener edenListener) {
        edenListener.clearBlocked();
    }
}
