/*
 * Reads a user id, a session id, an int code and a reason string, and passes only the code and
 * reason to onKillLogout. All four fields are still read in order, because the reason follows the
 * three ints on the wire.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class KillLogout extends PacketTask {
	private static final String TAG = KillLogout.class.getName();

	private int userId;
	private int sessionId;
	private int code;
	private String reason;

	public KillLogout(DataInputStream in) throws Exception {
		userId = in.readInt();
		sessionId = in.readInt();
		code = in.readInt();
		reason = in.readUTF();
		
		new StringBuilder().append("received kill logout with reason(").append(reason).append(")");
	}

	@Override
	public final void handle(EdenListener listener) {
		listener.onKillLogout(code, reason);
	}
	
}
