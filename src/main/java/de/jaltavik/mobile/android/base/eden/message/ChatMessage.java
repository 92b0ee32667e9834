/*
 * Decodes a chat message and forwards every decoded field to deliverMessage. The message starts
 * with a fixed header of six ints, the sender, the trimmed text and a send time in seconds,
 * followed by extra fields whose layout depends on type. The constructor must consume every extra
 * field of a type, even the ones it discards, so the next packet starts at the right byte.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;
import java.util.Date;

public class ChatMessage extends PacketTask {
	private static final String TAG = ChatMessage.class.getName();

	private int messageId;
	private int channel;
	private int type;
	private int flags;
	private int priority;
	private int count;
	private String sender;
	private String text;
	/**
	 * These defaults mean the listener receives "" rather than null when the type carries no extra
	 * user or attachment.
	 */
	private String extraUser = "";
	private Date sentDate;
	private int firstValue;
	private int secondValue;
	private String attachment = "";
	private int amount;

	public ChatMessage(DataInputStream in) throws Exception {
		this.messageId = in.readInt();
		this.channel = in.readInt();
		this.type = in.readInt();
		this.flags = in.readInt();
		this.priority = in.readInt();
		this.count = in.readInt();
		this.sender = in.readUTF();
		this.text = in.readUTF().trim();

		int secondsSince1970 = in.readInt();
		// Multiplying by 1000L widens to long before the product is formed. For example,
		// 2000000000 seconds become 2000000000000 ms instead of overflowing an int.
		long mm = secondsSince1970 * 1000L;

		this.sentDate = new Date(mm);

		new StringBuilder().append("secondsSince1970: ").append(mm).append(", curr: ").append(System.currentTimeMillis());
		new StringBuilder().append("received message with type(").append(type).append(") from user(").append(sender).append(") with text(").append(text)
				.append("), ");
		
		// type specific extra fields; some are only read to skip them
		if (26 == type) {
			in.readUTF();
		} else if (36 == type) {
			// Type 36 carries eleven extra fields, all discarded; the sequence of UTF and int
			// reads must match the wire exactly.
			in.readUTF();
			in.readInt();
			in.readInt();
			in.readInt();
			in.readUTF();
			in.readUTF();
			in.readUTF();
			in.readInt();
			in.readInt();
			in.readUTF();
			in.readInt();
		} else if (27 == type) {
			this.attachment = in.readUTF();
		} else if (31 == type) {
			in.readUTF();
		} else if (5 == type) {
			// Only type 5 sets firstValue and secondValue; for every other type they stay 0 when
			// sent to the listener.
			this.firstValue = in.readInt();
			this.secondValue = in.readInt();
		} else if ((8 == type) || (9 == type)) {
			in.readInt();
		} else if ((17 == type) || (23 == type) || (21 == type)) {
			// Types 17, 21 and 23 share the amount field; any type not listed in this chain reads
			// no extra fields.
			this.amount = in.readInt();
		} else if (41 == type) {
			this.extraUser = in.readUTF();
		}
	}

	@Override
	public final void handle(EdenListener listener) {
		listener.deliverMessage(messageId, channel, type, flags, priority, count, sender, text, amount, firstValue, secondValue, extraUser, sentDate, attachment);
	}

}
