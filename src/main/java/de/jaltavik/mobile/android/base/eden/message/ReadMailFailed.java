/*
 * Reads an id, an error code and an error text; handle passes only the id to onNoMoreMails.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class ReadMailFailed extends PacketTask {

    private int id;
    private String errorText;
    private int errorCode;

    private final static String TAG = ReadMailFailed.class.getName();

    public ReadMailFailed(final DataInputStream dis) throws Exception {
        this.id = dis.readInt();
        this.errorCode = dis.readInt();
        this.errorText = dis.readUTF();
        new StringBuilder("received read mail failed(").append(errorText).append(")");
    }

    @Override
    public final void handle(final EdenListener edenListener) {
        // The error code and text are not used here, so every read-mail failure is reported the
        // same way for its id.
        edenListener.onNoMoreMails(id);
    }
}
