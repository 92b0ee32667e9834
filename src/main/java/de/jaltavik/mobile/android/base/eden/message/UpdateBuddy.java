/*
 * Decodes a buddy update from a UTF name, a 32-bit status, a 16-bit id and one packed byte. That
 * byte splits into status flags and a protect type, and handle forwards all five values to
 * onBuddyEvent.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;

import java.io.DataInputStream;

public class UpdateBuddy extends PacketTask {

    private final static String logTag = UpdateBuddy.class.getName();

    private String buddyName;
    private int status;
    private int buddyId;
    private int statusFlags;
    private int protectType;

    public UpdateBuddy(DataInputStream is) throws Exception {
        buddyName = is.readUTF();   // name
        status = is.readInt();      // status
        // readShort is signed, so ids above 32767 on the wire come out negative; 0x8000 gives
        // -32768.
        buddyId = (int) is.readShort();  // id

        // low 4 bits: status flags, bits 4-5: protect type
        int protect = is.read();
        statusFlags = (protect & 15);
        // For example, byte 0x2B (43) gives statusFlags 43 & 15 = 11 and protectType (43 >> 4) & 3
        // = 2; bits 6 and 7 are dropped.
        protectType = ((protect >> 4) & 3);

        StringBuilder logMsg = new StringBuilder();
        logMsg.append("received update buddy(");
        logMsg.append(buddyName);
        logMsg.append(") with status(");
        logMsg.append(status);
        logMsg.append("), protectType(");
        logMsg.append(protectType);
        logMsg.append(")");
    }

    @Override
    public final void handle(EdenListener handler) {
        handler.onBuddyEvent(buddyName, status, buddyId, statusFlags, protectType);
    }

}
