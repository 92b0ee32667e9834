/*
 * Reads a 32-bit id followed by a UTF string and, when handled, forwards both in that order to the
 * listener's onMailWritten.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;

import java.io.DataInputStream;

public class IdAndTextMessage extends PacketTask {

    private final static String logTag = IdAndTextMessage.class.getName();

    private int id;
    private String text;

    public IdAndTextMessage(DataInputStream is) throws Exception {
        id = is.readInt();
        // readUTF expects a two-byte length prefix followed by modified UTF-8.
        text = is.readUTF();
    }

    @Override
    public final void handle(EdenListener handler) {
        handler.onMailWritten(id, text);
    }
}
