/*
 * Reads three 4-byte ints and passes them unchanged, in the same order, to onPartyMemberChange.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class ThreeIntValues extends PacketTask {

    private int first;
    private int second;
    private int third;
    private final static String TAG = ThreeIntValues.class.getName();

    public ThreeIntValues(final DataInputStream dis) throws Exception {
        // Stream order is first, second, third, 12 bytes in all, and the listener arguments keep
        // that order.
        this.first = dis.readInt();
        this.second = dis.readInt();
        this.third = dis.readInt();
    }

    @Override
    public final void handle(final EdenListener edenListener) {
        edenListener.onPartyMemberChange(first, second, third);
    }
}
