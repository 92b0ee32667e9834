/*
 * Parses an accept-dating packet: the constructor reads a UTF user string and then a 4-byte int
 * status, and handle makes no listener call.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class AcceptDating extends PacketTask {

    private String user;
    private int status;
    private final static String TAG = AcceptDating.class.getName();

    public AcceptDating(final DataInputStream dis) throws Exception {
        // The user string is read before the status int, so the status occupies the four bytes
        // after the string's length-prefixed text.
        user = dis.readUTF();
        status = dis.readInt();
new StringBuilder("received accept dating for user(").append(user).append(") with status(").append(status).append(")");
	}
	
	@Override
	public final void handle(final EdenListener edenListener) {
	}
}
