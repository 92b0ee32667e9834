/*
 * Decodes a dating-status update: a UTF name, a 32-bit user id and a 16-bit age. A packed byte is
 * split into flags and protect type the same way as in UpdateBuddy, and a 32-bit mask becomes a
 * list of bit indexes. handle forwards all six values to onDatingStatus.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;

import java.io.DataInputStream;
import java.util.ArrayList;

public class UpdateDatingStatus extends PacketTask {

    private final static String logTag = UpdateDatingStatus.class.getName();

    private String userName;
    private int userId;
    private int age;
    private int flags;
    private int protectType;
    private ArrayList<Integer> interests;

    public UpdateDatingStatus(DataInputStream is) throws Exception {
        userName = is.readUTF();     // user name
        userId = is.readInt();       // user id
        age = (int) is.readShort();  // age

        int protect = is.read();
        flags = (protect & 15);
        // For example, 0x1F gives flags 15 and protectType 1.
        protectType = ((protect >> 4) & 3);

        // each set bit stands for the index of one entry
        int res = is.readInt();
        interests = new ArrayList<Integer>(5);
        // Indexes are added in ascending order: mask 10 (binary 1010) yields [1, 3], and a mask of
        // zero yields an empty list. The capacity of 5 is only an initial sizing hint.
        for (int i = 0; i < 32; i++) {
            if (((1 << i) & res) > 0) {
                interests.add(new Integer(i));
            }
        }
        StringBuilder logMsg = new StringBuilder();
        logMsg.append("received update dating status for user(");
        logMsg.append(userName);
        logMsg.append(")");
    }

    @Override
    public final void handle(EdenListener handler) {
        handler.onDatingStatus(userName, userId, age, flags, protectType, interests);
    }

}
