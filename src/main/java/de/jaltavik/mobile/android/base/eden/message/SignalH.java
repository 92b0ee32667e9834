/*
 * A packet with no payload: the empty constructor consumes no bytes, and handle calls the
 * listener's onPartyCleared.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;

public class SignalH extends PacketTask {

    private final static String logTag = SignalH.class.getName();

    // just a signal from the server

    public SignalH() throws Exception {
    }

    @Override
    public final void handle(EdenListener handler) {
        handler.onPartyCleared();
    }

}
