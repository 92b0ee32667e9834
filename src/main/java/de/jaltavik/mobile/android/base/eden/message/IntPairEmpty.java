/*
 * Consumes two 4-byte ints from the stream into fields; handle makes no listener call, so reading
 * eight bytes is the packet's only effect.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class IntPairEmpty extends PacketTask {

    private int first;
    private int second;
    private final static String TAG = IntPairEmpty.class.getName();

    public IntPairEmpty(final DataInputStream dis) throws Exception {
        first = dis.readInt();
        second = dis.readInt();
    }

    @Override
    public final void handle(final EdenListener edenListener) {
    }
}
