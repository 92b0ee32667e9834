/*
 * Reads a count-prefixed list of buddy entries and replays each to onBuddyUpdate in the order
 * received. Each entry is a name, an int status, a note, a two-byte picture id and one packed
 * byte; the note is read but not passed on.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;
import java.util.ArrayList;

public class BuddyList extends PacketTask {
	private static final String TAG = BuddyList.class.getName();

	private final class BuddyEntry {
		String name;
		int status;
		String note;
		int picture;
		int accessLevel;
		int protectType;
	}

	private ArrayList<BuddyEntry> buddies;

	public BuddyList(DataInputStream in) throws Exception {
		int num = in.readInt();

		new StringBuilder().append("received buddies(").append(num).append(")");

		buddies = new ArrayList<BuddyEntry>();
		
		// A count of zero or a negative count skips the loop, leaving an empty list and no
		// callbacks.
		while (num-- > 0) {
			BuddyEntry buddy = new BuddyEntry();
			buddy.name = in.readUTF();
			buddy.status = in.readInt();
			buddy.note = in.readUTF();
			// readShort is signed, so picture values above 32767 on the wire arrive as negative
			// numbers.
			buddy.picture = in.readShort();
			
			// read() yields 0 to 255, or -1 at end of stream, which would decode as access level
			// 15 and protect type 3. For example, byte 0x2A gives access level 10 and protect type
			// 2.
			int data = in.read();
			
			// low nibble: access level, bits 4-5: protect type
			buddy.accessLevel = data & 0x0F;
			buddy.protectType = (data >> 4) & 0x03;

			buddies.add(buddy);
			
			new StringBuilder().append("received buddy(").append(buddy.name).append(") with status(").append(buddy.status).append("), protectType(").append(buddy.protectType).append(")");
		}
	}

	@Override
	public final void handle(EdenListener listener) {
		for (BuddyEntry entry : buddies) {
			listener.onBuddyUpdate(entry.name, entry.status, entry.picture, entry.accessLevel, entry.protectType);
		}
	}

}
