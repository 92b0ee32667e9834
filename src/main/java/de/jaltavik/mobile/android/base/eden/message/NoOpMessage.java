/*
 * Stands for a packet with no body: the constructor takes no stream and handle does nothing, so
 * the packet has no effect.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;

public class NoOpMessage extends PacketTask {

    private final static String logTag = NoOpMessage.class.getName();

    public NoOpMessage() throws Exception {
        // nothing is read from the stream
    }

    @Override
    public final void handle(EdenListener handler) {
        // not handled
    }

}
