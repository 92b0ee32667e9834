/*
 * Decodes a user profile packet and forwards it to onUserInfo. Several values are packed: three
 * leading bytes form a 24-bit flags value, one byte holds age limit, protect type and a verified
 * bit, and level keeps only four bits of a short.
 */
package de.jaltavik.mobile.android.base.eden.message;

import de.jaltavik.mobile.android.base.eden.EdenListener;
import de.jaltavik.mobile.android.base.eden.PacketTask;
import java.io.DataInputStream;

public class InsertUser extends PacketTask {
	private static final String TAG = InsertUser.class.getName();
	
	private int userId;
	private int accountType;

	private String userName;
	private String displayName;
	
	private int gender;
	
	private int birthYear;
	private int birthMonth;
	private int birthDay;
	
	private int countryId;
	
	private String countryBanner;

	private short level;

	private int extendedFlags;

	private int ageLimit;
	private int protectType;
	private boolean verified;

	public InsertUser(DataInputStream in) throws Exception {
		// The three bytes are most significant first; 0x01, 0x02 and 0x03 combine to 0x010203
		// later in the constructor.
		int reserved1 = in.read();
		int reserved2 = in.read();
		int reserved3 = in.read();
		// userId comes from a single byte via read(), so it ranges from 0 to 255, or is -1 at end
		// of stream.
		this.userId = in.read();
		
		int bitfield = in.read();
		
		this.accountType = in.readShort();
		this.userName = in.readUTF();
		this.displayName = in.readUTF();
		this.gender = in.read();
		this.birthYear = in.readShort();
		this.birthMonth = in.readShort();
		this.birthDay = in.read();
		// A raw byte of 255 becomes -1; any other day passes through as 0 to 254.
		this.birthDay = (this.birthDay == 255) ? -1 : this.birthDay;
		this.countryId = in.readShort();
		this.countryBanner = in.readUTF().toLowerCase();
		// Masking with 0xF keeps only the low four bits, so 0x0123 yields 3.
		this.level = (short) (in.readShort() & 0xF);
		// three single bytes combined into one 24-bit value
		this.extendedFlags = (int) (((reserved1 << 16) | (reserved2 << 8) | (reserved3)) & 0xFFFFFF);

		// Bits 0-3 hold the age limit, bits 4-5 the protect type and bit 6 the verified flag. For
		// example, 0x6B gives age limit 11, protect type 2 and verified true.
		this.ageLimit = bitfield & 0xF;
		this.protectType = (bitfield >> 4) & 0x03;
		this.verified = ((bitfield >> 4) & 0x04) > 0;
	}

	@Override
	public final void handle(EdenListener listener) {
		new StringBuilder().append("insert user(").append(userName).append(") with countryBanner(").append(this.countryBanner).append(")");
		
		listener.onUserInfo(userId, accountType, userName, displayName, gender, birthYear, birthMonth, birthDay, countryId,
				countryBanner, extendedFlags, ageLimit, protectType,
				verified, level);
	}

}
