/*
 * A body-less signal whose constructor reads nothing; handling it calls the listener's
 * onPartyFlagSet.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;

public class SignalF extends PacketTask {

    private final static String logTag = SignalF.class.getName();

    // just a signal with no data

    public SignalF() throws Exception {
    }

    @Override
    public final void handle(EdenListener handler) {
        // No data is passed, since none was read.
        handler.onPartyFlagSet();
    }

}
