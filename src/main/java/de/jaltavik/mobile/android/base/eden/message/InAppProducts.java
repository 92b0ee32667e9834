/*
 * Reads a count-prefixed list of products, each made of title, price text and currency strings,
 * into PriceInfo objects. It hands the whole Vector to onPriceInfo, and a count of zero or less
 * still delivers an empty Vector.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.billing.PriceInfo;
import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;
import java.util.Vector;

public class InAppProducts extends PacketTask {
	private static final String TAG = InAppProducts.class.getName();
	
	/**
	 * Created at declaration so it exists before the constructor's loop adds to it. The listener
	 * receives this same instance.
	 */
	private Vector<PriceInfo> products=new Vector<PriceInfo>();

	public InAppProducts(DataInputStream in) throws Exception {
		int count = in.readInt();
		
		new StringBuilder().append("In-app billing received ").append(count).append(" ProductIdentifiers");

		for (int i = 0; i < count; ++i) {
			PriceInfo product=new PriceInfo();
			product.title = in.readUTF();

			product.priceText = in.readUTF();
			product.currency  = in.readUTF();
			
			products.add(product);
			
			new StringBuilder().append("In-app billing     ").append(product.title).append(" edenPrice: ").append(product.currency).append(" readPrice: ")
					.append(product.priceText);
		}
	}

	@Override
	public final void handle(EdenListener listener) {
		listener.onPriceInfo(products);
	}

}
