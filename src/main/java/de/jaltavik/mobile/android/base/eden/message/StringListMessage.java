/*
 * Reads a 16-bit count followed by that many UTF strings into a Vector, and passes the list to
 * onNameListOne.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;

import java.io.DataInputStream;
import java.util.Vector;

public class StringListMessage extends PacketTask {

    private final static String logTag = StringListMessage.class.getName();

    private Vector<String> values;

    public StringListMessage(DataInputStream is) throws Exception {
        values = new Vector<String>();
        // A count of 0x0002 reads two strings; zero or a negative short, such as 0xFFFF read as
        // -1, reads none and leaves the list empty.
        short aLength = is.readShort();
        for (int i = 0; i < aLength; i++)
            values.add(is.readUTF());
    }

    @Override
    public final void handle(EdenListener handler) {
        handler.onNameListOne(values);
    }

}
