/*
 * Builds a Notifier from five ints and six UTF strings, skips a run of trailing fields, and passes
 * the Notifier with a final int count to onPartyUpdate.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.application.Notifier;
import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class UserProfileUpdate extends PacketTask {

    private Notifier profile = new Notifier();
    private int count;

    private final static String TAG = UserProfileUpdate.class.getName();

    public UserProfileUpdate(final DataInputStream dis) throws Exception {
        // The five ints are read as minCount, count, sum, offset, limit; profile.count is separate
        // from the class field count, which is read last.
        profile.minCount = dis.readInt();
        profile.count = dis.readInt();
        profile.sum = dis.readInt();
        profile.offset = dis.readInt();
        profile.limit = dis.readInt();
        profile.title = dis.readUTF();
        profile.subtitle = dis.readUTF();
        profile.url = dis.readUTF();
        profile.author = dis.readUTF();
        profile.source = dis.readUTF();
        profile.email = dis.readUTF();
        // unused fields, read only to advance the stream
        dis.readShort();
        dis.read();
        dis.read();
        dis.readShort();
        dis.read();
        dis.read();
        // The skipped run is 2+1+1+2+1+1 = 8 bytes, so this int starts 8 bytes after the email
        // string ends.
        count = dis.readInt();
    }

    @Override
    public final void handle(final EdenListener edenListener) {
        edenListener.onPartyUpdate(profile, count);
    }
}
