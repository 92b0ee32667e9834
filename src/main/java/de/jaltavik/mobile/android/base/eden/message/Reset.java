/*
 * Carries no payload, so its constructor reads nothing; handling it only calls
 * onLogonDialogClosed.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;

public class Reset extends PacketTask {
	private static final String TAG = Reset.class.getName();

	public Reset() throws Exception {
		
	}

	@Override
	public final void handle(EdenListener listener) {
		listener.onLogonDialogClosed();
	}

}
