/*
 * Base for every dispatched packet: run fetches the shared ChatManager and passes its cardStore to
 * the subclass's handle. readVarInt is a shared helper for parsing packet bodies.
 */
package de.jaltavik.mobile.android.base.eden;

import de.jaltavik.mobile.android.base.application.ChatManager;

import java.io.DataInputStream;
import java.io.EOFException;

public abstract class PacketTask implements Runnable {
	@Override
	public void run() {
		ChatManager chatManager = ChatManager.getInstance();
		handle(chatManager.cardStore);

	}
	// Reads a variable-length integer, 7 bits per byte, most significant group first
	public static int readVarInt(DataInputStream stream) throws Exception {
		int result = 0;

		int read;
		do {
			read = stream.read();
			if (read < 0)
				throw new EOFException();
			// For example, the bytes 0x81 0x05 give (1 << 7) + 5 = 133. A set high bit means more
			// bytes follow.
			result = (result << 7) + (read & 127);
		} while((read & 128) != 0);

		return result;
	}
	public abstract void handle(EdenListener listener);
}
