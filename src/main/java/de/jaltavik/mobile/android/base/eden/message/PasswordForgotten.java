/*
 * Reads one UTF text and shows it through showMessageDialog when handled.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class PasswordForgotten extends PacketTask {

    private String text;
    private final static String TAG = PasswordForgotten.class.getName();

    public PasswordForgotten(final DataInputStream dis) throws Exception {
        // readUTF takes a 2-byte length prefix then modified UTF-8, so the text is limited to
        // 65535 encoded bytes.
        text = dis.readUTF();
        new StringBuilder("received password forgotten(").append(text).append(")");
    }

    @Override
    public final void handle(final EdenListener edenListener) {
        edenListener.showMessageDialog(text);
    }
}
