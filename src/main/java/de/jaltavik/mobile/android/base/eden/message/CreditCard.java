/*
 * Reads a card record made of an int id, eight strings and two shorts. It passes the number,
 * holder, masked number, expiry month and expiry year to onCreditCardData.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class CreditCard extends PacketTask {
	private static final String TAG = CreditCard.class.getName();

	int cardId;
	String holderName;
	String cardNumber;
	String cardType;
	String issuer;
	String expiryDate;
	String validFrom;
	String owner;
	String maskedNumber;
	short expiryMonth;
	short expiryYear;

	public CreditCard(DataInputStream in) throws Exception {
		this.cardId = in.readInt();
		this.holderName = in.readUTF();
		this.cardNumber = in.readUTF();
		this.cardType = in.readUTF();
		this.issuer = in.readUTF();
		this.expiryDate = in.readUTF();
		this.validFrom = in.readUTF();
		this.owner = in.readUTF();
		this.maskedNumber = in.readUTF();
		this.expiryMonth = in.readShort();
		this.expiryYear = in.readShort();

		new StringBuilder().append("received credit card data(").append(this.maskedNumber).append(")");
	}

	@Override
	public final void handle(EdenListener listener) {
		// Month and year become strings, and zero or negative values become "". For example, month
		// 7 and year 0 give "7" and "".
		listener.onCreditCardData(cardNumber, holderName, maskedNumber, "" + ((expiryMonth > 0) ? expiryMonth : ""), "" + ((expiryYear > 0) ? expiryYear : ""));
	}

}
