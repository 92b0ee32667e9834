/*
 * Reads a modulus and an exponent as UTF strings and passes them, in that order, to
 * handleKeyExchange.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class RsaKeys extends PacketTask {

    private String modulus;
    private String exponent;

    private final static String TAG = RsaKeys.class.getName();

    public RsaKeys(final DataInputStream dis) throws Exception {
        // Both values stay as text here, with any numeric parsing left to the listener; the
        // modulus precedes the exponent on the stream.
        modulus = dis.readUTF();
        exponent = dis.readUTF();
        new StringBuilder("received rsa-keys n: ").append(modulus);
        new StringBuilder("received rsa-keys e: ").append(exponent);
    }

    @Override
    public final void handle(final EdenListener edenListener) {
        edenListener.handleKeyExchange(modulus, exponent);
    }
}
