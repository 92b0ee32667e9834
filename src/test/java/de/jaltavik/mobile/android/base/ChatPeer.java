package de.jaltavik.mobile.android.base;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.ChatServer;

/**
 * A second user on the chat-server stand-in, logged on over its own socket: it writes requests as the
 * client does and keeps every packet the server sends it.
 */
final class ChatPeer {

    /** One packet from the server: its id and body. */
    static final class Packet {
        final int id;
        final byte[] body;

        Packet(int id, byte[] body) {
            this.id = id;
            this.body = body;
        }

        DataInputStream in() {
            return new DataInputStream(new ByteArrayInputStream(body));
        }
    }

    /**
     * The reader thread adds to this list while await iterates over it and tests clear it, so a
     * copy-on-write list lets these happen without a ConcurrentModificationException.
     */
    final List<Packet> received = new CopyOnWriteArrayList<Packet>();
    private final Socket socket;
    private final DataOutputStream out;

    ChatPeer(String name, String password) throws IOException {
        socket = new Socket("chat.example", ChatServer.PORT);
        out = new DataOutputStream(socket.getOutputStream());
        final DataInputStream in = new DataInputStream(socket.getInputStream());
        Thread reader = new Thread(() -> {
            try {
                while (true) {
                    // Each incoming frame has a 10-byte header: an unsigned short that is skipped,
                    // a short holding the id, another short that is skipped, and an int length.
                    // Only the id is kept.
                    in.readUnsignedShort();
                    int id = in.readShort();
                    in.readShort();
                    // The length includes the ten header bytes, so a length of 18 leaves an 8-byte
                    // body.
                    byte[] body = new byte[in.readInt() - 10];
                    in.readFully(body);
                    // The loop ends only when a read throws an IOException, for example once close
                    // has shut the socket.
                    received.add(new Packet(id, body));
                }
            } catch (IOException e) {
                // closed
            }
        }, "chat-peer");
        // As a daemon, the reader never keeps the JVM alive after the tests finish.
        reader.setDaemon(true);
        reader.start();
        // Nothing is flushed until the logon body has also been written, so the client info and
        // the logon reach the server together, in that order.
        start(10054); // client info as the app sends it, with its version
        out.writeInt(959);
        out.writeInt(3);
        out.writeUTF("b150904_0 v3.218");
        for (int i = 0; i < 6; i++) out.writeUTF("");
        out.writeInt(0);
        start(10000);
        out.writeUTF(name);
        out.writeUTF(password);
        out.writeUTF("eden");
        out.writeUTF("");
        out.writeInt(33);
        out.writeInt(0);
        out.flush();
    }

    /** Starts a request frame; the caller writes the body and flushes. */
    DataOutputStream start(int id) throws IOException {
        // A request frame is just the marker 0x4149 and the id with no length field. The body
        // follows straight after on the same stream.
        out.writeShort(0x4149);
        out.writeShort(id);
        return out;
    }

    /** 13005: a chat message of the given type with the two thread references. */
    void sendMessage(String to, int type, int senderRef, int receiverRef, String text) throws IOException {
        start(13005);
        out.writeInt(-1);
        out.writeUTF(to);
        out.writeInt(type);
        out.writeInt(senderRef);
        out.writeInt(receiverRef);
        out.writeUTF(text);
        out.flush();
    }

    /** The first packet of that id received, waiting up to ten seconds; null if none came. */
    Packet await(int id) throws InterruptedException {
        // This allows 400 rounds of 25 ms, ten seconds in all. Packets that came earlier match
        // too, which is why tests clear received before waiting for a repeated id.
        for (int i = 0; i < 400; i++) {
            for (Packet p : received) {
                if (p.id == id) return p;
            }
            Thread.sleep(25);
        }
        return null;
    }

    void close() throws IOException {
        socket.close();
    }
}
