/*
 * Reads an error code, a retry count and an error text, but notifies the listener only through the
 * argument-less onNewPaperArticleFailed. None of the decoded values reach the listener; the reads
 * still keep the stream aligned.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class NewPaperFailure extends PacketTask {
	private static final String TAG = NewPaperFailure.class.getName();

	private int errorCode;
	private int retryCount;
	private String error;

	public NewPaperFailure(DataInputStream in) throws Exception {
		errorCode = in.readInt();
		retryCount = in.readInt();
		error = in.readUTF();
		
		new StringBuilder().append("fetch newPaper article failed(").append(error).append(")");
	}

	@Override
	public final void handle(EdenListener listener) {
		listener.onNewPaperArticleFailed();
	}

}
