/*
 * Reads an error code, an attempt count and an error text. onLogonFailed receives only the code
 * and the text, but the attempt count must still be read because the text follows it.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class LogonFailure extends PacketTask {
	private static final String TAG = LogonFailure.class.getName();

	private int code;
	private int attempts;
	private String error;

	public LogonFailure(DataInputStream in) throws Exception {
		code = in.readInt();
		attempts = in.readInt();
		error = in.readUTF();
		new StringBuilder().append("received logon failed(").append(error).append(")");
	}

	@Override
	public final void handle(EdenListener listener) {
		listener.onLogonFailed(code, error);
	}

}
