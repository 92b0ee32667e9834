/*
 * Reads one string and passes it unchanged to onInAppPayload. readUTF takes a two-byte length
 * prefix, so the encoded payload is at most 65535 bytes.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class InAppPayload extends PacketTask {
	private static final String TAG = InAppPayload.class.getName();

	private String payload;

	public InAppPayload(DataInputStream in) throws Exception {
		payload = in.readUTF();
		new StringBuilder().append("In-app billing got payload: ").append(payload);
	}

	@Override
	public final void handle(EdenListener listener) {
		listener.onInAppPayload(payload);
	}
}
