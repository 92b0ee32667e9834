/*
 * Reads two ints, id then value, and passes only the value to setProtectedUntil.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class IntPair extends PacketTask {

    private int id;
    private int value;
    private final static String TAG = IntPair.class.getName();

    public IntPair(final DataInputStream dis) throws Exception {
        // The id must still be read first because the value follows it on the stream.
        id = dis.readInt();
        value = dis.readInt();
    }

    @Override
    public final void handle(final EdenListener edenListener) {
        edenListener.setProtectedUntil(value);
    }
}
