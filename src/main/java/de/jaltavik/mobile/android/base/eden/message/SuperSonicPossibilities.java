/*
 * Builds two lists of SuperSonicButtonEntry from the stream: first a count and that many
 * inhabitant entries, then a count and that many guest entries. Each list has its own 32-bit count
 * prefix, and a count of zero or less leaves that list empty. handle passes both lists, inhabitant
 * first, to onSuperSonicPossibilities.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.application.SuperSonicButtonEntry;
import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;

import java.io.DataInputStream;
import java.util.Vector;

public class SuperSonicPossibilities extends PacketTask {

    private final static String logTag = SuperSonicPossibilities.class.getName();

    private Vector<SuperSonicButtonEntry> inhabitantEntries;
    private Vector<SuperSonicButtonEntry> guestEntries;

    public SuperSonicPossibilities(DataInputStream is) throws Exception {
        inhabitantEntries = new Vector<SuperSonicButtonEntry>();
        guestEntries = new Vector<SuperSonicButtonEntry>();

        int length = is.readInt();
        for (int i = 0; i < length; i++) {
            SuperSonicButtonEntry ssbe = new SuperSonicButtonEntry();
            // order is the index within this list, so each list starts again at 0.
            ssbe.order = i;
            ssbe.text = is.readUTF();
            // Inhabitant entries get priority 0 and read only their text; enabled and count are
            // not read from the stream for them.
            ssbe.priority = 0;
            inhabitantEntries.add(ssbe);
        }

        length = is.readInt();
        for (int i = 0; i < length; i++) {
            SuperSonicButtonEntry ssbe = new SuperSonicButtonEntry();
            ssbe.order = i;
            ssbe.text = is.readUTF();
            ssbe.priority = 1;
            // Each guest entry is a UTF text followed by two ints: enabled is true only for a
            // positive value, and count is taken as it is.
            ssbe.enabled = is.readInt() > 0;
            ssbe.count = is.readInt();
            guestEntries.add(ssbe);
        }

        StringBuilder logMsg = new StringBuilder();
        logMsg.append("SUPERSONIC_POSSIBILITIES: got ");
        logMsg.append(inhabitantEntries.size());
        logMsg.append(" entries for inhabitants and ");
        logMsg.append(guestEntries.size());
        logMsg.append(" entries for guests");
    }

    @Override
    public final void handle(EdenListener handler) {
        handler.onSuperSonicPossibilities(inhabitantEntries, guestEntries);
    }
}
