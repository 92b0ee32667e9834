/*
 * Reads a length-prefixed block of user-list bytes and passes the length and the bytes to
 * onUserListChunk. The constructor rejects a negative length, then readBytes pulls exactly that
 * many bytes in pieces of at most 8192.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

public class UserListChunk extends PacketTask {

    private final static String logTag = UserListChunk.class.getName();

    private int length;
    private byte[] data;

    public UserListChunk(DataInputStream is) throws Exception {
        length = is.readInt();
        // A negative length would give a negative buffer size, so it is refused with an
        // IOException before anything is allocated.
        if (length < 0) {
            throw new IOException("invalid userlist-chunk length: " + length);
        }
        data = readBytes(is, length);
        StringBuilder logMsg = new StringBuilder();
        logMsg.append("received ");
        logMsg.append(length);
        logMsg.append(" bytes in userlist-chunk");
    }

    /**
     * Loops because one read may return fewer bytes than asked for. A length of 20000 arrives as
     * reads of up to 8192, 8192 and 3616, and a length of 0 skips the loop and returns an empty
     * array. If the stream ends first, EOFException is thrown.
     */
    private static byte[] readBytes(DataInputStream is, int length) throws IOException {
        byte[] buffer = new byte[Math.min(length, 8192)];
        ByteArrayOutputStream out = new ByteArrayOutputStream(buffer.length);
        int remaining = length;
        while (remaining > 0) {
            int n = is.read(buffer, 0, Math.min(buffer.length, remaining));
            if (n < 0) {
                throw new EOFException();
            }
            out.write(buffer, 0, n);
            remaining -= n;
        }
        return out.toByteArray();
    }

    @Override
    public final void handle(EdenListener handler) {
        handler.onUserListChunk(length, data);
    }

}
