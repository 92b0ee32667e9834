/*
 * Parses a bar-bonus packet holding one int flag; handle makes no listener call.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class BarBonus extends PacketTask {

    private boolean active;
    private final static String TAG = BarBonus.class.getName();

    public BarBonus(final DataInputStream dis) throws Exception {
        // Only a strictly positive int counts as active; zero and negative values such as -1 give
        // false.
        active = (dis.readInt() > 0);
new StringBuilder("received barBonus ").append(active ? "activ" : "disabled");
	}

	@Override
	public final void handle(final EdenListener edenListener) {
	}
}
