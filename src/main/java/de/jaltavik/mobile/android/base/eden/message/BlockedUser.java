/*
 * Reads a single user name, lowercases it with German locale rules and reports it through
 * onBlockedUser, so the listener only receives lowercase names from this packet.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;
import java.util.Locale;

public class BlockedUser extends PacketTask {
	private static final String TAG = BlockedUser.class.getName();

	private String userName;

	public BlockedUser(DataInputStream in) throws Exception {
		userName = in.readUTF().toLowerCase(Locale.GERMANY);
		new StringBuilder().append("received blocked user(").append(userName).append(")");
	}

	@Override
	public final void handle(EdenListener listener) {
		listener.onBlockedUser(userName);
	}

}
