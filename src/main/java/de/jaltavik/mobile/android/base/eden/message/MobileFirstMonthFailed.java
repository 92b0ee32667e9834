/*
 * Reads a first-month failure as an error code, a sub-code and an error text; handle makes no
 * listener call.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class MobileFirstMonthFailed extends PacketTask {
	
    private String errorText; 
    private int errorCode;
    private int errorSubCode;
	private final static String TAG = MobileFirstMonthFailed.class.getName();
	
	public MobileFirstMonthFailed(final DataInputStream dis) throws Exception {
        // The two ints come before the text, so the length-prefixed string starts eight bytes into
        // the payload.
        errorCode = dis.readInt();
        errorSubCode = dis.readInt();
        errorText = dis.readUTF();
new StringBuilder("received mobile first month failed(").append(errorText).append(")");
	}
	
	@Override
	public final void handle(final EdenListener edenListener) {
	}
}
