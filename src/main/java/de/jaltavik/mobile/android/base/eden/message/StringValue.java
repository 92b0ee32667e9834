/*
 * Reads one UTF string and adds it through addIgnoredName when handled.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class StringValue extends PacketTask {

    private String value;
    private final static String TAG = StringValue.class.getName();

    public StringValue(final DataInputStream dis) throws Exception {
        // readUTF reads a 2-byte length and then that many bytes; an empty string is passed on as
        // is.
        value = dis.readUTF();
    }

    @Override
    public final void handle(final EdenListener edenListener) {
        edenListener.addIgnoredName(value);
    }
}
