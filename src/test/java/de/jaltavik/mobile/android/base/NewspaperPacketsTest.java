/*
 * Feeds the client's packet reader a byte stream built by hand and checks what reaches the
 * newspaper state and its listeners. frame writes each packet in the server's framing. The first
 * test joins four frames, runs PacketDispatcher.readPackets over them until the stream ends, and
 * compares ChatManager's fields and the listener's calls with the values written. The second test
 * checks the variable-length integer reader on its own.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.Dispatcher;
import de.jaltavik.mobile.android.base.eden.PacketDispatcher;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import de.jaltavik.mobile.android.base.newspaper.Article;

/** How the client reads the packets the newspaper and the user list rest on. */
@RunWith(RobolectricTestRunner.class)
public class NewspaperPacketsTest {

    /**
     * Collects all frames of a test in order; each test gets its own buffer, since JUnit creates a
     * new instance for every test.
     */
    private final ByteArrayOutputStream stream = new ByteArrayOutputStream();

    /** Writes one server frame: "AI", id, 0, length with the 10 header bytes, body. */
    private void frame(int id, byte[] body) throws IOException {
        DataOutputStream out = new DataOutputStream(stream);
        out.write('A');
        out.write('I');
        out.writeShort(id);
        out.writeShort(0);
        // The length counts the whole frame: the two marker bytes, two shorts and this int make
        // the 10 header bytes, so the first frame's 4-byte body gives a length of 14.
        out.writeInt(10 + body.length);
        out.write(body);
    }

    @Test
    public void pricesAnArticleAndTheEndOfARubricReachTheNewspaperAsSent() throws Exception {
        // The reader must skip exactly the 4 body bytes by the length; otherwise the frames that
        // follow would be read out of step.
        frame(29999, new byte[] {1, 2, 3, 4}); // unknown to the client: skipped by its length
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream b = new DataOutputStream(body);
        b.writeShort(7);
        b.writeShort(1);
        b.writeShort(2);
        b.writeShort(3);
        b.writeShort(40);
        b.writeShort(0);
        b.writeShort(0);
        // The seven shorts are checked below: 7 as the price, two entries, and 40 as the first
        // entry's last.
        frame(18009, body.toByteArray());
        // reset empties the buffer while b keeps writing into it, so each body starts again at
        // length zero.
        body.reset();
        b.writeInt(5); // rubric as sent: one above the client's
        b.writeInt(42);
        b.writeUTF("bernd");
        b.writeUTF("");
        b.writeUTF("");
        b.writeUTF("Selling a bike");
        b.writeUTF("");
        b.writeShort(2014);
        b.write(5); // minute, hour, month, day
        b.write(9);
        b.write(7);
        b.write(3);
        b.write(0);
        frame(18002, body.toByteArray());
        body.reset();
        b.writeInt(1);
        b.writeInt(0);
        b.writeUTF("No more articles");
        // writeShort keeps only the low 16 bits, so the negative id goes out as its
        // two's-complement short.
        frame(-18001, body.toByteArray());

        final List<Article> articles = new ArrayList<Article>();
        // A one-element array, because the anonymous listener can only capture effectively final
        // locals; it counts the onArticleFailed calls.
        final int[] ends = new int[1];
        ChatManager.getInstance().eventBus.newspaperListeners.add(new Dispatcher.NewspaperListener() {
            public void onNewspaper(Article article) {
                articles.add(article);
            }

            public void onArticleFailed() {
                ends[0]++;
            }
        });
        try {
            // readPackets ends only by throwing once the stream runs dry; reaching fail would mean
            // it returned normally.
            new PacketDispatcher(new DataInputStream(new ByteArrayInputStream(stream.toByteArray()))).readPackets();
            fail("the end of the stream ends the reading");
        } catch (Exception end) {
        }
        // Runs what the reading queued on the main looper before the assertions read the results.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(7, ChatManager.getInstance().newspaperPrice);
        assertEquals(2, ChatManager.getInstance().newspaperEntries.size());
        assertEquals(40, ChatManager.getInstance().newspaperEntries.get(0).last);
        assertEquals(1, articles.size());
        Article article = articles.get(0);
        // The 5 sent arrives as 4, one below the value on the wire.
        assertEquals(4, article.rubric);
        assertEquals(42, article.articleId);
        assertEquals("bernd", article.sender);
        assertEquals("Selling a bike", article.text);
        // The wire order minute, hour, month, day puts 7 before 3, while the formatDateTime call
        // here passes 3 before 7.
        assertEquals(ChatManager.formatDateTime(5, 9, 3, 7, 2014), article.created);
        // The frame with id -18001 led to exactly one onArticleFailed call.
        assertEquals(1, ends[0]);
    }

    @Test
    public void varIntsCarrySevenBitsAByteMostSignificantFirst() throws Exception {
        // A byte below 0x80 carries the whole number by itself.
        assertEquals(127, PacketTask.readVarInt(new DataInputStream(new ByteArrayInputStream(new byte[] {0x7f}))));
        assertEquals(128, PacketTask.readVarInt(new DataInputStream(new ByteArrayInputStream(new byte[] {(byte) 0x81, 0x00}))));
        // Each byte with the high bit set adds seven bits and goes on: 0x82 gives 2, then 0xac
        // makes 2 shifted by 7 plus 0x2c, which is 300, and the final 0x00 gives 300 shifted by 7,
        // which is 38400.
        assertEquals(38400, PacketTask.readVarInt(new DataInputStream(new ByteArrayInputStream(new byte[] {(byte) 0x82, (byte) 0xac, 0x00}))));
        try {
            // A continuation bit with no byte after it must end in EOFException, not in a partial
            // value.
            PacketTask.readVarInt(new DataInputStream(new ByteArrayInputStream(new byte[] {(byte) 0x81})));
            fail("a number cut short by the end of the stream");
        } catch (EOFException expected) {
        }
    }
}
