/*
 * Reads an error code, a retry count and an error text, and passes only the text to
 * onPaymentUrlFailed. The code and count must still be read first because they precede the text on
 * the wire.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class PaymentUrlFailure extends PacketTask {
	private static final String TAG = PaymentUrlFailure.class.getName();

	private int errorCode;
	private int retryCount;
	private String error;

	public PaymentUrlFailure(DataInputStream in) throws Exception {
		errorCode = in.readInt();
		retryCount = in.readInt();
		error = in.readUTF();
		new StringBuilder().append("received get payment url failed(").append(error).append(")");
	}

	@Override
	public final void handle(EdenListener listener) {
		listener.onPaymentUrlFailed(error);
	}

}
