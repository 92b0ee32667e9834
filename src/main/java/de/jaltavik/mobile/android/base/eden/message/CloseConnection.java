/*
 * Decodes a close-connection packet of a reason int, an opcode int and a UTF text, and hands only
 * the text to onConnectionClosed.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class CloseConnection extends PacketTask {

    private int reason;
    private int opcode;
    private String text;

    private final static String TAG = CloseConnection.class.getName();

    public CloseConnection(final DataInputStream dis) throws Exception {
        reason = dis.readInt();
        opcode = dis.readInt();
        text = dis.readUTF();
        new StringBuilder("received reason(").append(reason).append(") close conn with opcode=(").append(opcode)
                .append(") and text(").append(text).append(")");
    }

    @Override
    public final void handle(final EdenListener edenListener) {
        // Only the text reaches the listener; reason and opcode remain on this object and are not
        // passed on.
        edenListener.onConnectionClosed(text);
    }
}
