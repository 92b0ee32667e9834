/*
 * Reads a password-reset failure as an error code, a sub-code and an error text, and shows only
 * the text.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class PasswordForgottenFailed extends PacketTask {

    private String errorText;
    private int errorCode;
    private int errorSubCode;

    private final static String TAG = PasswordForgottenFailed.class.getName();

    public PasswordForgottenFailed(final DataInputStream dis) throws Exception {
        // The two ints precede the text on the stream and are kept on the object without being
        // passed on.
        errorCode = dis.readInt();
        errorSubCode = dis.readInt();
        errorText = dis.readUTF();
        new StringBuilder("received password forgotten failed(").append(errorText).append(")");
    }

    @Override
    public final void handle(final EdenListener edenListener) {
        // Uses showDialog here, whereas the success packet PasswordForgotten uses
        // showMessageDialog.
        edenListener.showDialog(errorText);
    }
}
