/*
 * Reads one 32-bit int, turns it into a flag and forwards it to onShowAsVisitor.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;

import java.io.DataInputStream;

public class ShowAsVisitor extends PacketTask {

    private final static String logTag = ShowAsVisitor.class.getName();

    private boolean showAsVisitor;

    public ShowAsVisitor(DataInputStream is) throws Exception {
        // Only a positive int gives true; 0 and negatives, such as 0xFFFFFFFF read as -1, give
        // false.
        showAsVisitor = is.readInt() > 0;
        StringBuilder logMsg = new StringBuilder();
        logMsg.append("received showAsVisitor(");
        logMsg.append(showAsVisitor);
        logMsg.append(")");
    }

    @Override
    public final void handle(EdenListener handler) {
        handler.onShowAsVisitor(showAsVisitor);
    }

}
