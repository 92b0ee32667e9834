/*
 * Reads a named binary blob with two offsets from the stream and delivers it through
 * onServiceResponse. The byte count is a four-byte int, and a count of zero or less leaves data as
 * an empty array rather than null.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class BinaryPayload extends PacketTask {
	private static final String TAG = BinaryPayload.class.getName();

	private String name;
	private int offsetX;
	private int offsetY;
	private byte[] data;

	public BinaryPayload(DataInputStream in) throws Exception {
		name = in.readUTF();
		
		offsetX = readVarInt(in);
		offsetY = readVarInt(in);
		
		int len = in.readInt();

		data = new byte[0];

		if (len > 0) {
			data = readBytes(in, len);
		}
	}

	/**
	 * Copies exactly len bytes in chunks of at most 8192, so the scratch buffer stays small even
	 * for large payloads; len 20000 is read as 8192, 8192 and 3616. readFully throws EOFException
	 * if the stream ends early.
	 */
	private static byte[] readBytes(DataInputStream in, int len) throws IOException {
		byte[] buffer = new byte[Math.min(len, 8192)];
		ByteArrayOutputStream out = new ByteArrayOutputStream(buffer.length);
		int remaining = len;
		while (remaining > 0) {
			int chunk = Math.min(remaining, buffer.length);
			in.readFully(buffer, 0, chunk);
			out.write(buffer, 0, chunk);
			remaining -= chunk;
		}
		return out.toByteArray();
	}

	@Override
	public final void handle(EdenListener listener) {
		listener.onServiceResponse(offsetX, offsetY, data, name);
		// The reference is dropped after delivery so the array can be collected; a second call to
		// handle passes null to the listener.
		data = null;
	}

}
