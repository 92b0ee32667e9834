/*
 * Reads a buddy-accept failure made of an error code, a sub-code and an error text; handle
 * forwards none of it to the listener.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class BuddyAcceptFailed extends PacketTask {

    private String errorText;
    private int errorCode;
    private int errorSubCode;
    private final static String TAG = BuddyAcceptFailed.class.getName();

    public BuddyAcceptFailed(final DataInputStream dis) throws Exception {
        // Order on the stream is code, sub-code, text, so the two ints take the first eight bytes
        // of the payload.
        errorCode = dis.readInt();
        errorSubCode = dis.readInt();
        errorText = dis.readUTF();
        new StringBuilder("received accept buddy new failed(").append(errorText).append(")");
    }

    @Override
    public final void handle(final EdenListener edenListener) {
    }
}
