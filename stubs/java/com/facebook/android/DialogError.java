// Stand-in for the Facebook Android SDK (old com.facebook.android API): DialogError, a failure of the sign-in dialog.
package com.facebook.android;

public class DialogError extends Throwable {

    public DialogError(String message) {
        super(message);
    }
}
