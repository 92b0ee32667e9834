/*
 * Reads a single int and forwards it to setSuperSonicInfo when handled.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class IntValue extends PacketTask {

    private int value;
    private final static String TAG = IntValue.class.getName();

    public IntValue(final DataInputStream dis) throws Exception {
        // Four bytes, read big-endian as DataInputStream always does.
        value = dis.readInt();
    }

    @Override
    public final void handle(final EdenListener edenListener) {
        edenListener.setSuperSonicInfo(value);
    }
}
