/*
 * Decodes a failure reply of two ints and two UTF strings, then on handle reports id, status and
 * user name through onProfileLoaded.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class ReadExtendedCardFailed extends PacketTask {

    private int id;
    private int status;
    private String userName;
    private String errorText;

    private final static String TAG = ReadExtendedCardFailed.class.getName();

    public ReadExtendedCardFailed(final DataInputStream dis) throws Exception {
        // Both ints are read before the strings; reordering any read misaligns every field after
        // it.
        id = dis.readInt();
        status = dis.readInt();
        // On the wire the error text comes before the user name; the text itself is not forwarded.
        errorText = dis.readUTF();
        userName = dis.readUTF();
        new StringBuilder("received read extended card 2 for user(").append(userName).append(") failed(").append(errorText).append(")");
    }

    @Override
    public final void handle(final EdenListener edenListener) {
        edenListener.onProfileLoaded(id, status, userName);
    }
}
