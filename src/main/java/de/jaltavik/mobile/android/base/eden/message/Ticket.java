/*
 * Reads three ints (ticket id, code and version) and reports only the ticket id through
 * onMailListEvent.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class Ticket extends PacketTask {
	private static final String TAG = Ticket.class.getName();

	private int ticketId;
	private int code;
	private int version;

	public Ticket(DataInputStream in) throws Exception {
		this.ticketId = in.readInt();
		this.code = in.readInt();
		this.version = in.readInt();
	}

	@Override
	public final void handle(EdenListener listener) {
		listener.onMailListEvent(this.ticketId);
	}
}
