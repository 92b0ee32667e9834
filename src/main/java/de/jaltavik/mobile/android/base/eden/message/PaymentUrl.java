/*
 * Reads one URL string and forwards it unchanged to onPaymentUrl; no parsing happens here, so an
 * empty string is passed on as is.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class PaymentUrl extends PacketTask {
	private static final String TAG = PaymentUrl.class.getName();

	private String url;

	public PaymentUrl(DataInputStream in) throws Exception {
		url = in.readUTF();
		new StringBuilder().append("received payment url(").append(url).append(")");
	}

	@Override
	public final void handle(EdenListener listener) {
		listener.onPaymentUrl(url);
	}

}
