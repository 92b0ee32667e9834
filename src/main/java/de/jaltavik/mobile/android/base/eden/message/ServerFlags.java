/*
 * Reads one 32-bit flags value and hands it whole to setSuperSonicEnabled; no bits are tested
 * here.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;

import java.io.DataInputStream;

public class ServerFlags extends PacketTask {

    private final static String logTag = ServerFlags.class.getName();

    private int flags;

    public ServerFlags(DataInputStream is) throws Exception {
        // Every value, including zero and negatives, is passed on unchanged.
        flags = is.readInt();
        StringBuilder logMsg = new StringBuilder();
        logMsg.append("received server flags(");
        logMsg.append(flags);
        logMsg.append(")");
    }

    @Override
    public final void handle(EdenListener handler) {
        handler.setSuperSonicEnabled(flags);
    }

}
