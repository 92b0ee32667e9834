/*
 * Reads a two-byte signed type, widened to int with its sign kept, and a message string. handle is
 * empty, so the packet only consumes its bytes and triggers no listener callback.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class DisplayMessage extends PacketTask {
	private static final String TAG = DisplayMessage.class.getName();

	int type;
	String message;

	public DisplayMessage(DataInputStream in) throws Exception {
		this.type = in.readShort();
		this.message = in.readUTF();
		new StringBuilder().append("received display message event(").append(this.message).append("), type(").append(this.type).append(")");
	}

	@Override
	public final void handle(EdenListener listener) {

	}

}
