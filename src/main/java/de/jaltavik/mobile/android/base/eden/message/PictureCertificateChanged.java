/*
 * Reads a picture-certificate change as an int id, a UTF user and an int status; handle makes no
 * listener call.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class PictureCertificateChanged extends PacketTask {

    private int id;
    private String user;
    private int status;
    private final static String TAG = PictureCertificateChanged.class.getName();

    public PictureCertificateChanged(final DataInputStream dis) throws Exception {
        // The UTF user sits between the two ints, so the status starts right after the string's
        // bytes.
        id = dis.readInt();
        user = dis.readUTF();
        status = dis.readInt();
new StringBuilder("received RequestPictureCertificateChanged user(").append(user).append("), status(").append(status)
        .append(")");
	}

	@Override
	public final void handle(final EdenListener edenListener) {
	}
}
