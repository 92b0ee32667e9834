/*
 * Reads a country name and a country code as two UTF strings and passes both to setUserCountry
 * when handled.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class CountryName extends PacketTask {

    private String countryName;
    private String countryCode;

    private final static String TAG = CountryName.class.getName();

    public CountryName(final DataInputStream dis) throws Exception {
        countryName = dis.readUTF();
        // The code is lowercased with the default locale, so "DE" arrives as "de"; the name keeps
        // its case.
        countryCode = dis.readUTF().toLowerCase();
        new StringBuilder("received countryCode(").append(countryCode).append("), countryName(").append(countryName).append(")");
    }

    @Override
    public final void handle(final EdenListener edenListener) {
        edenListener.setUserCountry(countryName, countryCode);
    }
}
