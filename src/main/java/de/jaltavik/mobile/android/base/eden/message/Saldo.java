/*
 * Reads six balance values and passes saldo, dispo and total to onSaldo. The active flag is a
 * two-byte short, not an int, so it must be read with readShort for limit, pending and total to
 * line up.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class Saldo extends PacketTask {
	private static final String TAG = Saldo.class.getName();

	int saldo;
	int dispo;
	boolean active;
	int limit;
	int pending;
	int total;

	public Saldo(DataInputStream in) throws Exception {
		this.saldo = in.readInt();
		this.dispo = in.readInt();
		this.active = in.readShort() > 0;
		this.limit = in.readInt();
		this.pending = in.readInt();
		this.total = in.readInt();
		new StringBuilder().append("received user saldo(").append(this.saldo).append("), dispo(").append(this.dispo).append(")");
	}

	@Override
	public final void handle(EdenListener listener) {
		listener.onSaldo(saldo, dispo, total);
	}

}
