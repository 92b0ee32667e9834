/*
 * Reads a product identifier and its price, both as strings, and forwards them in that order to
 * onProductPrice. The price stays text, with no number parsing here.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class ProductPrice extends PacketTask {
	private static final String TAG = ProductPrice.class.getName();
	
	private String identifier;
	private String price;

	public ProductPrice(DataInputStream in) throws Exception {
		identifier = in.readUTF();
		price = in.readUTF();
	}

	@Override
	public final void handle(EdenListener listener) {
		listener.onProductPrice(identifier, price);
	}
}
