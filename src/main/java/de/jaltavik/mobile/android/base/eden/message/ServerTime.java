/*
 * Reads the server date and time as a short year and five single bytes, then a keep-alive counter
 * int. It passes everything except seconds to setServerTime.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class ServerTime extends PacketTask {
	private static final String TAG = ServerTime.class.getName();

	private int year;
	private int month;
	private int day;
	private int hour;
	private int minute;
	private int second;

	private int keepAliveCounter;

	public ServerTime(DataInputStream in) throws Exception {
		this.year = in.readShort();
		// Unlike readShort and readInt, read() does not throw at end of stream but returns -1; the
		// readInt that follows would then throw EOFException.
		this.month = in.read();
		this.day = in.read();
		this.hour = in.read();
		this.minute = in.read();
		this.second = in.read();

		this.keepAliveCounter = in.readInt();

		new StringBuilder().append("server time is ").append(hour).append(":").append((minute < 10) ? "0" : "").append(minute).append(", keepAliveServerCounter is ")
				.append(keepAliveCounter);
	}

	@Override
	public final void handle(EdenListener listener) {
		listener.setServerTime(year, month, day, hour, minute, keepAliveCounter);
	}

}
