/*
 * Decodes an account status packet into fields in the constructor, then hands a subset of them to
 * the listener's onLogon callback when handle runs. The constructor must read fields in exactly
 * the wire order, because each read moves the stream position; adding, removing or reordering one
 * read shifts every later field.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class AccountStatus extends PacketTask {
	private static final String TAG = AccountStatus.class.getName();
	private int userId;
	private String name;
	private int level;
	private int rank;
	private int coins;
	private int points;
	private String email;
	private int role;
	private int group;

	private boolean verified;

	private boolean premium;
	private int balance;
	private boolean newsletter;
	private int cash;
	private int limit;
	private boolean hidden;
	private boolean active;

	/**
	 * Most flags arrive as four-byte ints where any positive value means true, but the last two
	 * are single bytes read with read(). read() returns -1 at end of stream, so a truncated packet
	 * turns those two into false instead of throwing.
	 */
	public AccountStatus(DataInputStream in) throws Exception {
		this.userId = in.readInt();
		this.name = in.readUTF();
		this.level = in.readInt();
		this.rank = in.readInt();
		this.coins = in.readInt();
		this.points = in.readInt();
		this.email = in.readUTF();
		this.role = in.readInt();
		this.group = in.readInt();
		this.verified = in.readInt() > 0;
		this.premium = in.readInt() > 0;
		this.balance = in.readInt();
		this.newsletter = in.readInt() > 0;
		this.cash = in.readInt();
		this.limit = in.readInt();
		this.hidden = in.read() > 0;
		this.active = in.read() > 0;
	}

	@Override
	public final void handle(EdenListener listener) {
		// Level, rank, email, role, verified, newsletter and cash are decoded but not passed to
		// the listener here.
		listener.onLogon(userId, name, coins, points, group, premium, balance, limit, hidden, active);
	}

}
