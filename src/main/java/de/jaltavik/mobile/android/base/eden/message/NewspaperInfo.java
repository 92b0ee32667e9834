package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import de.jaltavik.mobile.android.base.newspaper.Article;
import java.io.DataInputStream;

public class NewspaperInfo extends PacketTask {

    private Article newspaper = new Article();

    private final static String TAG = NewspaperInfo.class.getName();

    public NewspaperInfo(final DataInputStream dis) throws Exception {
        // The wire rubric is one-based; subtracting 1 makes it zero-based, so a wire value of 3
        // becomes 2.
        newspaper.rubric = dis.readInt() - 1;
        newspaper.articleId = dis.readInt();
        newspaper.sender = dis.readUTF();
        // Three UTF strings here are skipped only to keep the stream aligned.
        dis.readUTF();
        dis.readUTF();
        newspaper.text = dis.readUTF();
        dis.readUTF();
        short year = dis.readShort();
        // The time bytes arrive as minute, hour, month, day, then one extra byte that is skipped;
        // formatDateTime takes them as minute, hour, day, month, year.
        int min = dis.read();
        int h = dis.read();
        int m = dis.read();
        int d = dis.read();
        dis.read();
        newspaper.created = ChatManager.getInstance().formatDateTime(min, h, d, m, year);
    }

    @Override
    public final void handle(final EdenListener edenListener) {
        edenListener.onNewspaper(newspaper);
    }
}
