/*
 * Builds SKAT replies for the tests. Each typed method appends values in DataOutputStream's
 * big-endian format and returns the builder so calls chain. to() hands the bytes to
 * SkatClient.handleServiceRequest as message 26004 of service SKAT. A fresh builder comes from
 * reply(), and its buffer is never cleared, so one builder makes one reply.
 */
package de.jaltavik.mobile.android.base.skat;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Builds SKAT service replies field by field, big-endian, as the client's DataInputStream reads them. */
final class SkatServer {

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    SkatServer i(int... values) throws IOException {
        for (int value : values) out.writeInt(value);
        return this;
    }

    SkatServer s(String... values) throws IOException {
        for (String value : values) out.writeUTF(value);
        return this;
    }

    SkatServer z(boolean value) throws IOException {
        out.writeBoolean(value);
        return this;
    }

    SkatServer b(int value) throws IOException {
        // Writes only the low 8 bits of the int, as one byte.
        out.write(value);
        return this;
    }

    SkatServer f(float value) throws IOException {
        out.writeFloat(value);
        return this;
    }

    SkatServer l(long value) throws IOException {
        out.writeLong(value);
        return this;
    }

    /** A date as the statistics send it: year - 2000 as a short, then month (from 0), day, hour, minute, second as bytes. */
    SkatServer date(int year, int month, int day, int hour, int minute, int second) throws IOException {
        out.writeShort(year - 2000);
        for (int value : new int[] {month, day, hour, minute, second}) out.write(value);
        return this;
    }

    /** A card as the client reads it: game type (212 = jack), suit 1..4, index 0..31, text. */
    SkatServer card(int index) throws IOException {
        // Each group of four indices shares a type. For 15, 15 / 4 = 3 gives type 212 with suit 15
        // % 4 + 1 = 4; 25 gives type 6 and suit 2.
        return i(index / 4 == 3 ? 212 : index / 4, index % 4 + 1, index).s("card " + index);
    }

    /** Hands the reply to the client as the connection does: message a, value b. */
    void to(SkatClient client, int a, int b) {
        client.handleServiceRequest(26004, a, b, bytes.toByteArray(), "SKAT");
    }

    static SkatServer reply() {
        return new SkatServer();
    }
}
