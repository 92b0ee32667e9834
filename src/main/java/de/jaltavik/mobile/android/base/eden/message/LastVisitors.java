/*
 * Reads a count-prefixed list of visitor records and reports each to onLastVisitor, then signals
 * completion with onLastVisitorsReceived, even for an empty list. Each record is a name followed
 * by a fixed 10-byte block: a short status, five signed bytes, a short lastSeen and a signed photo
 * type byte. flagsA is read but not forwarded.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;
import java.util.ArrayList;

public class LastVisitors extends PacketTask {
	private static final String TAG = LastVisitors.class.getName();

	private final class Visitor {
		String name;
		int status;
		int gender;
		int countryCode;
		int region;
		int zone;
		int flagsA;
		int lastSeen;
		int photoType;
	}

	private ArrayList<Visitor> visitors;

	public LastVisitors(DataInputStream in) throws Exception {
		int num = in.readInt();
		
		visitors = new ArrayList<Visitor>();
		
		for (int i = 0; i < num; ++i) {
			Visitor visitor = new Visitor();
			visitor.name = in.readUTF();
			visitor.status = in.readShort();
			// readByte is signed, so wire values 128 to 255 arrive as -128 to -1.
			visitor.gender = in.readByte();
			visitor.countryCode = in.readByte();
			visitor.region = in.readByte();
			visitor.zone = in.readByte();
			visitor.flagsA = in.readByte();
			visitor.lastSeen = in.readShort();
			visitor.photoType = in.readByte();
			
			new StringBuilder().append("received last visitor(").append(visitor.name).append(")");
			
			visitors.add(visitor);
		}
	}

	@Override
	public final void handle(EdenListener listener) {
		for (Visitor visitor : visitors) {
			listener.onLastVisitor(visitor.name, visitor.status,
					visitor.gender, visitor.countryCode, visitor.region, visitor.zone, visitor.lastSeen, visitor.photoType);
		}

		// Called after the loop, so listeners see every visitor before the completion signal.
		listener.onLastVisitorsReceived();
	}

}
