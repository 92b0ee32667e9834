/*
 * Reads an index and a server timestamp split into seconds and microseconds, and computes how far
 * the local clock runs ahead of that timestamp. It reports all of this, with the local receive
 * time, to onPollRequest.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class LastEvent extends PacketTask {
	private static final String TAG = LastEvent.class.getName();

	/**
	 * Field initializers run before the constructor body, so this marks local decode time, not the
	 * moment handle runs.
	 */
	private long receivedAt = System.currentTimeMillis();
	
	private int indexNumber;
	private int secondsSince1970;
	private int microSecondsSince1970;

	private String attachment;

	private int differenceInSeconds;

	public LastEvent(DataInputStream in) throws Exception {
		this.indexNumber = in.readInt();
		this.secondsSince1970 = in.readInt();
		this.microSecondsSince1970 = in.readInt();

		this.attachment = in.readUTF();
		
		// The result is positive when the local clock is ahead; local 1000 s against server 990 s
		// gives 10. The division result is cast to int before the subtraction.
		this.differenceInSeconds = (int) (System.currentTimeMillis() / 1000) - secondsSince1970;

		new StringBuilder().append("received last-event with indexNumber: ").append(indexNumber).append(", attachement: ").append(attachment).append(", secondsSince1970: ")
				.append(secondsSince1970).append(", microSecondsSince1970: ").append(microSecondsSince1970).append(", differenceInSeconds: ")
				.append(differenceInSeconds);
	}

	@Override
	public final void handle(EdenListener listener) {
		listener.onPollRequest(receivedAt, indexNumber, secondsSince1970, microSecondsSince1970, differenceInSeconds);
	}

}
