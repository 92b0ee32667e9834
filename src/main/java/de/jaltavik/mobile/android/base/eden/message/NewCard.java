/*
 * Decodes a new-card packet and passes the card id, name, flags, coordinates and country code to
 * onUserFlags; the trailing card type byte is read but not forwarded.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class NewCard extends PacketTask {

    private int cardId;
    private String userName;
    private int flags;
    private int latitude;
    private int longitude;
    private String countryCode;
    private int cardType;

    private final static String TAG = NewCard.class.getName();

    public NewCard(final DataInputStream dis) throws Exception {
        // The id uses the inherited readVarInt, unlike the fixed-width fields that follow it.
        cardId = readVarInt(dis);
        userName = dis.readUTF();
        flags = dis.readShort();
        // Latitude and longitude arrive as signed 2-byte shorts, so each lies in -32768..32767.
        latitude = dis.readShort();
        longitude = dis.readShort();
        countryCode = dis.readUTF();
        // read() yields 0..255, or -1 at end of stream.
        cardType = dis.read();
    }

    @Override
    public final void handle(final EdenListener edenListener) {
        new StringBuilder("received new card for user(").append(userName).append("), flags(").append(flags).append("), lat(")
                .append(latitude).append("), long(").append(longitude).append(", countryCode(").append(countryCode).append(")");
        edenListener.onUserFlags(cardId, userName, flags, latitude, longitude, countryCode);
    }
}
