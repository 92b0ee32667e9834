/*
 * Reads two 32-bit counts of seconds in a fixed order and forwards both to
 * onSpecialActionToBecomeInhabitant, the general count first and the count until an ad second.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;

import java.io.DataInputStream;

public class SpecialActionToBecomeInhabitant extends PacketTask {

    private final static String logTag = SpecialActionToBecomeInhabitant.class.getName();

    private int seconds;
    private int secondsUntilAd;

    public SpecialActionToBecomeInhabitant(DataInputStream is) throws Exception {
        // The order matters: both values are plain ints with no tag, so swapping these reads would
        // swap the two values the listener receives.
        seconds = is.readInt();         // showSpecialActionToBecomeInhabitant-seconds
        secondsUntilAd = is.readInt();  // showSpecialActionToBecomeInhabitant-seconds-until-ad
        StringBuilder logMsg = new StringBuilder();
        logMsg.append("received showSpecialActionToBecomeInhabitant: seconds(");
        logMsg.append(seconds);
        logMsg.append("), secondsUntilAd(");
        logMsg.append(secondsUntilAd);
        logMsg.append(")");
    }

    @Override
    public final void handle(EdenListener handler) {
        handler.onSpecialActionToBecomeInhabitant(seconds, secondsUntilAd);
    }

}
