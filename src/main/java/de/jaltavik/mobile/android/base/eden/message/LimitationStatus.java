/*
 * Decodes seven consecutive 16-bit values, fourteen bytes in all, into limitation settings, two of
 * which become booleans. handle does nothing, so the values stay inside the object.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;

import java.io.DataInputStream;

public class LimitationStatus extends PacketTask {

    private final static String logTag = LimitationStatus.class.getName();

    private boolean enabled;
    private short timeout;
    private short threshold;
    private boolean strict;
    private short count;
    private short interval;
    private short cap;

    public LimitationStatus(DataInputStream is) throws Exception {
        // Only a positive short counts as on; zero and any negative value, such as 0xFFFF read as
        // -1, give false.
        enabled = is.readShort() > 0;  // limitation status
        timeout = is.readShort();
        threshold = is.readShort();
        // The same positive-only test as for enabled applies here.
        strict = is.readShort() > 0;
        count = is.readShort();
        interval = is.readShort();
        cap = is.readShort();

        StringBuilder logMsg = new StringBuilder();
        logMsg.append("limitation is ");
        logMsg.append(enabled ? "on" : "off");
    }

    @Override
    public final void handle(EdenListener handler) {
        // not handled
    }

}
