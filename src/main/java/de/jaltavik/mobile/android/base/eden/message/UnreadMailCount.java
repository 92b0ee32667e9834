/*
 * Reads one four-byte count. handle is empty, so this packet only advances the stream and does not
 * pass the count to the listener.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class UnreadMailCount extends PacketTask {
	private static final String TAG = UnreadMailCount.class.getName();
	
	private int count;

	public UnreadMailCount(DataInputStream in) throws Exception {
		count = in.readInt();
		new StringBuilder().append("received unread mail count(").append(count).append(")");
	}

	@Override
	public final void handle(EdenListener listener) {
		
	}

}
