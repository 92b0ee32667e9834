/*
 * Reads two values with the inherited readVarInt; handle makes no listener call.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class TwoIntValues extends PacketTask {

    private int first;
    private int second;
    private final static String TAG = TwoIntValues.class.getName();

    public TwoIntValues(final DataInputStream dis) throws Exception {
        // first must be read before second, since each readVarInt call starts where the previous
        // one stopped.
        this.first = readVarInt(dis);
        this.second = readVarInt(dis);
    }

    @Override
    public final void handle(final EdenListener edenListener) {
    }
}
