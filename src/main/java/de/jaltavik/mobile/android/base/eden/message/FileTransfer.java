/*
 * Decodes a file payload: a UTF file name, then width and height through the inherited readVarInt,
 * then a two-byte length and that many bytes. handle delivers all of them to onServiceResponse and
 * then drops the byte array.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;

import java.io.DataInputStream;

public class FileTransfer extends PacketTask {

    private final static String logTag = FileTransfer.class.getName();

    private String fileName;
    private int width;
    private int height;
    private byte data[];

    public FileTransfer(DataInputStream is) throws Exception {
        fileName = is.readUTF();  // fileName

        width = readVarInt(is);   // width
        height = readVarInt(is);  // height

        // two-byte big-endian length
        int length = (is.read() << 8) + (is.read() << 0);
        // A zero length leaves data as an empty array rather than null.
        data = new byte[0];

        if (length > 0) {
            data = new byte[length];
            // readFully fills the whole array or throws EOFException; bytes 0x01 and 0x2C give 256
            // + 44 = 300, so it waits for all 300 bytes.
            is.readFully(data, 0, data.length);
        }
    }

    @Override
    public final void handle(EdenListener handler) {
        // This is meant for one call: afterwards data is null, so a second handle would pass null.
        handler.onServiceResponse(width, height, data, fileName);

        // drop the reference so the data can be freed
        data = null;
    }
}
