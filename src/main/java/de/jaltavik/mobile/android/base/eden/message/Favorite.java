/*
 * Consumes one user name string from the stream. handle notifies no listener, so the only effect
 * of this packet is advancing the stream past the name.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class Favorite extends PacketTask {
	private static final String TAG = Favorite.class.getName();

	private String userName;

	public Favorite(DataInputStream in) throws Exception {
		userName = in.readUTF();
		new StringBuilder().append("received favorite(").append(userName).append(")");
	}

	@Override
	public final void handle(EdenListener listener) {
		
	}

}
