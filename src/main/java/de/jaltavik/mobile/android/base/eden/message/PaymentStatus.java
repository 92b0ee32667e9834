/*
 * Reads a short status and reports it to onPaymentFailed when handled.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class PaymentStatus extends PacketTask {

    private int status;
    private final static String TAG = PaymentStatus.class.getName();
	
	public PaymentStatus(final DataInputStream dis) throws Exception {
        // The signed short is widened to int, so a wire value of 0xFFFF becomes -1.
        status = dis.readShort();
new StringBuilder("received payment status ").append(status);
	}
	
	@Override
	public final void handle(final EdenListener edenListener) {
		edenListener.onPaymentFailed(status);
	}
}
