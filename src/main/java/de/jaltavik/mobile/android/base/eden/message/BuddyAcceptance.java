/*
 * Consumes a buddy name and an int status from the stream; a status of 1 is labelled accepted and
 * any other value rejected. handle is empty, so the packet only advances the stream and notifies
 * no listener.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class BuddyAcceptance extends PacketTask {
	private static final String TAG = BuddyAcceptance.class.getName();

	private String buddyName;
	
	private int accepted;

	public BuddyAcceptance(DataInputStream in) throws Exception {
		buddyName = in.readUTF();
		accepted = in.readInt();
		String acceptanceStatus = (1 == accepted) ? "accepted in" : "rejected from";

		new StringBuilder().append("buddy(").append(buddyName).append(") is ").append(acceptanceStatus).append(" buddylist.");
	}

	@Override
	public final void handle(EdenListener listener) {
		
	}

}
