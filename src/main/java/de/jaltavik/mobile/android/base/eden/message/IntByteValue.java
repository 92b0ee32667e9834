/*
 * Reads an int id and a single byte state, then passes both to onCommunicationFlags.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class IntByteValue extends PacketTask {

    private int id;
    private int state;
    private final static String TAG = IntByteValue.class.getName();

    public IntByteValue(final DataInputStream dis) throws Exception {
        id = dis.readInt();
        // read() returns the byte as 0..255, or -1 when the stream has ended, so state is negative
        // only at end of stream.
        state = dis.read();
    }

    @Override
    public final void handle(final EdenListener edenListener) {
        edenListener.onCommunicationFlags(id, state);
    }
}
