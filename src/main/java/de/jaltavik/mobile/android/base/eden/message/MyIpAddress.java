/*
 * Reads three UTF strings, joins the third and first into ipAddress, and on handle only asks the
 * listener to refresh.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class MyIpAddress extends PacketTask {

    private String ipAddress;
    private final static String TAG = MyIpAddress.class.getName();

    public MyIpAddress(final DataInputStream dis) throws Exception {
        String n = dis.readUTF();
        dis.readUTF();
        // The third string comes first in the result: a first string "x" and a third "y" give
        // "yx"; the second string is skipped.
        this.ipAddress = dis.readUTF() + n;
        new StringBuilder("received myIPAdress(").append(ipAddress).append(")");
    }

    @Override
    public final void handle(final EdenListener edenListener) {
        edenListener.requestRefresh();
    }
}
