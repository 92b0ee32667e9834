/*
 * Carries no body; handling it only calls onSuperSonicFlagSet on the listener.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;

/**
 * There is no explicit constructor, so the class is built with the default one and reads nothing.
 */
public class SignalD extends PacketTask {

    private final static String logTag = SignalD.class.getName();

    // just a signal from the server

    @Override
    public final void handle(EdenListener handler) {
        handler.onSuperSonicFlagSet();
    }

}
