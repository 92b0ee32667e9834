/*
 * Reads a short count followed by that many UTF city names into a list; handle makes no listener
 * call.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;
import java.util.ArrayList;

public class CityNames extends PacketTask {

    private ArrayList<String> cityNames;
    
    private final static String TAG = CityNames.class.getName();

    public CityNames(final DataInputStream dis) throws Exception {
        // The count is a signed short, so a wire value above 32767 reads as negative and the list
        // stays empty.
        short n = dis.readShort();
        cityNames = new ArrayList<String>();
        for (int i = 0; i < n; i++) {
            String s = dis.readUTF();
            cityNames.add(s);
new StringBuilder("received city name(").append(s).append(")");
        }
	}

	@Override
	public final void handle(final EdenListener edenListener) {
	}
}
