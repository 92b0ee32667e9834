/*
 * Reads a single 32-bit int and passes it unchanged to the listener's setAudioFlags when the
 * packet is handled.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;

import java.io.DataInputStream;

public class IntValueMessage extends PacketTask {

    private final static String logTag = IntValueMessage.class.getName();

    private int value;

    public IntValueMessage(DataInputStream is) throws Exception {
        // This consumes exactly four bytes; a stream that ends sooner makes the constructor throw
        // EOFException.
        value = is.readInt();
    }

    @Override
    public final void handle(EdenListener handler) {
        handler.setAudioFlags(value);
    }
}
