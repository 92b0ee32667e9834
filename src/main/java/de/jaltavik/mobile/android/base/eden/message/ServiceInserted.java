/*
 * Reads one UTF service name and reports it to the listener through onServiceInserted. It mirrors
 * ServiceRemoved, which reads the same layout but calls onServiceRemoved.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;

import java.io.DataInputStream;

public class ServiceInserted extends PacketTask {

    private final static String logTag = ServiceInserted.class.getName();

    private String serviceName;

    public ServiceInserted(DataInputStream is) throws Exception {
        serviceName = is.readUTF();
        StringBuilder logMsg = new StringBuilder();
        logMsg.append("service(");
        logMsg.append(serviceName);
        logMsg.append(") inserted");
    }

    @Override
    public final void handle(EdenListener handler) {
        // Only the name reaches the listener, and nothing else is read from the stream.
        handler.onServiceInserted(serviceName);
    }

}
