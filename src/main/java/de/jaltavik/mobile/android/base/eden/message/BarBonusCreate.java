/*
 * Parses a bar-bonus creation packet holding one int flag; handle makes no listener call.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class BarBonusCreate extends PacketTask {

    private boolean active;
    private final static String TAG = BarBonusCreate.class.getName();

    public BarBonusCreate(final DataInputStream dis) throws Exception {
        // Only values above zero set active, so 0 or -5 both read as disabled.
        active = (dis.readInt() > 0);
new StringBuilder("received barBonus-create ").append(active ? "activ" : "disabled");
	}

	@Override
	public final void handle(final EdenListener edenListener) {
	}
}
