/*
 * Reads an int id, two shorts and an int value, then reports all four to onPictureStatus in the
 * same order.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class FourValues extends PacketTask {

    private int id;
    private int first;
    private int second;
    private int value;
    private final static String TAG = FourValues.class.getName();

    public FourValues(final DataInputStream dis) throws Exception {
        id = dis.readInt();
        // The two middle fields are 2-byte signed shorts widened to int, unlike the 4-byte id and
        // value, so the payload totals 12 bytes.
        first = dis.readShort();
        second = dis.readShort();
        value = dis.readInt();
    }

    @Override
    public final void handle(final EdenListener edenListener) {
        edenListener.onPictureStatus(id, first, second, value);
    }
}
