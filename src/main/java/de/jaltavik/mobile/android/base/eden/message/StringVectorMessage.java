/*
 * Uses the same layout as StringListMessage, a 16-bit count and then that many UTF strings, but
 * sends the result to onNameListTwo.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;

import java.io.DataInputStream;
import java.util.Vector;

public class StringVectorMessage extends PacketTask {

    private final static String logTag = StringVectorMessage.class.getName();

    private Vector<String> values;

    public StringVectorMessage(DataInputStream is) throws Exception {
        values = new Vector<String>();
        // The count is signed: any value below one skips the loop and yields an empty Vector,
        // while bytes 0x00 0x03 read three strings.
        short aLength = is.readShort();
        for (int i = 0; i < aLength; i++)
            values.add(is.readUTF());
    }

    @Override
    public final void handle(EdenListener handler) {
        handler.onNameListTwo(values);
    }

}
