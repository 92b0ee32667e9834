/*
 * Decodes a location packet of two signed 16-bit values in its constructor, latitude first and
 * then longitude, and hands both to the listener's updateLocation when handled.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class LocationUpdate extends PacketTask {

    /**
     * Holds the raw short widened to int, so a read of -2 stays -2; it is set once in the
     * constructor.
     */
    private int latitude;
    private int longitude;
    private final static String TAG = LocationUpdate.class.getName();

    /**
     * Coordinates come as signed 16-bit shorts, so each one lies in -32768..32767 before it is
     * widened to int.
     */
    public LocationUpdate(final DataInputStream dis) throws Exception {
        // The stream carries no field markers, so swapping these two reads would swap the
        // coordinates.
        latitude = dis.readShort();
        longitude = dis.readShort();
        new StringBuilder("received latitude(").append(latitude).append("), longitude(").append(longitude).append(")");
    }

    @Override
    public final void handle(final EdenListener edenListener) {
        // The values are passed on unscaled, exactly as they were read.
        edenListener.updateLocation(latitude, longitude);
    }
}
