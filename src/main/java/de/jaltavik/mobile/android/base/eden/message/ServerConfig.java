/*
 * Reads message limits that are present only when a leading int equals 1. Otherwise both limits
 * stay 0 and are still passed to setMessageLimits.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class ServerConfig extends PacketTask {
	private static final String TAG = ServerConfig.class.getName();

	private int disconnectAmount;
	private int terminateAmount;

	public ServerConfig(DataInputStream in) throws Exception {
		// This short is discarded but must be consumed before the flag int is read.
		in.readShort();
		
		if (1 == in.readInt()) {
			disconnectAmount = in.readShort();
			terminateAmount = in.readShort();
			new StringBuilder().append("RequestDeliverServerConfig: received disconnectAmount: ").append(disconnectAmount).append(" and teminateAmount: ").append(terminateAmount);
		}
	}

	@Override
	public final void handle(EdenListener listener) {
		listener.setMessageLimits(disconnectAmount, terminateAmount);
	}

}
