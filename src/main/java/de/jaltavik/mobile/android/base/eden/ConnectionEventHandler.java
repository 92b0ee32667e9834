/*
 * Receives the server's decoded events through the EdenListener callbacks and applies them to
 * shared ChatManager state, answering through the connection's keepAliveSender. A connect runs
 * sendClientInfo, then key exchange, logon and onLogon. Depending on the logon flags, the user
 * list either arrives as compressed chunks collected between beginUserlist and onUserListChunk, or
 * is marked loaded at once. The handler's own loggedOn flag holds back incremental user updates
 * and some message types until that point. The mail, party, dating and bank callbacks keep their
 * lists ordered, and most changes end by notifying Dispatcher listeners or refreshing the widget.
 */
package de.jaltavik.mobile.android.base.eden;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.widget.Toast;

import de.jaltavik.mobile.android.base.LogonActivity;
import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.application.BankTransaction;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.application.Dispatcher;
import de.jaltavik.mobile.android.base.application.MainApplication;
import de.jaltavik.mobile.android.base.application.SuperSonicButtonEntry;
import de.jaltavik.mobile.android.base.application.Notifier;
import de.jaltavik.mobile.android.base.application.Record;
import de.jaltavik.mobile.android.base.application.Slot;
import de.jaltavik.mobile.android.base.application.Profile;
import de.jaltavik.mobile.android.base.newspaper.Article;
import de.jaltavik.mobile.android.base.newspaper.ArticleRange;
import de.jaltavik.mobile.android.base.billing.PriceInfo;
import de.jaltavik.mobile.android.gcm.RegistrationIntentService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;
import java.util.zip.InflaterInputStream;

/**
 * One instance keeps the per-connection progress of logon, user-list download and mail fetching in
 * its fields. The methods reach the manager both through the dataManager field and through the
 * static ChatManager.getInstance(), mixing the two freely.
 */
public class ConnectionEventHandler implements EdenListener {
    private static final String TAG = ConnectionEventHandler.class.getName();
    /**
     * Shared application state that nearly every callback reads and updates; it is set once by the
     * constructor and never replaced.
     */
    private ChatManager dataManager;
    /**
     * onMailReceived skips any mail whose id is not above this value. A session reset sets it to
     * -1, so every id is accepted. It catches up to greatestMailId when a mail chain ends, when an
     * older id arrives, or before a new-mail notice starts a fresh chain.
     */
    private int lastMailId;
    /**
     * Loading dialog shown by beginUserlist; it stays open until the next beginUserlist or
     * onLogonDialogClosed dismisses it.
     */
    private ProgressDialog progressDialog;
    /**
     * Number of records announced by beginUserlist; the parser reads exactly this many records
     * from the inflated stream.
     */
    private int userCount;
    /**
     * Becomes true once a user list has been parsed (or parsing failed), or when a logon arrives
     * without bit 4 in its flags. Until then, incremental user updates and messages of types 1, 3
     * and 16 are ignored. It also decides whether tryAutoLogon sends a relogon or a fresh logon,
     * and onLogon's bit 1 path sets it back to false.
     */
    private boolean loggedOn = false;
    /**
     * Set by onKillLogout so that the next tryAutoLogon sends nothing. tryAutoLogon clears it on
     * every call, so it suppresses exactly one attempt.
     */
    private boolean skipAutoLogon = false;
    /**
     * Lets sendClientInfo open the logon screen only on the first connect handled by this
     * instance.
     */
    private boolean firstConnect = true;
    /**
     * Collects raw chunk bytes between beginUserlist and the last chunk; it is null until the
     * first beginUserlist.
     */
    private ByteArrayOutputStream userlistBuffer = null;
    /**
     * Chunk total announced by beginUserlist; parsing starts only when chunkIndex equals it
     * exactly.
     */
    private int chunkCount = 0;
    /**
     * Chunks received so far in the current transfer; beginUserlist resets it to 0.
     */
    private int chunkIndex = 0;
    /**
     * Set by onLogon when the logon flags have bits 4 and 8. The party list is then requested only
     * after the user list has been loaded, and the flag is cleared at that moment.
     */
    private boolean relogonToParty = false;

    /**
     * The given manager becomes the target of every state update made through the dataManager
     * field.
     */
    public ConnectionEventHandler(ChatManager chatManager) {
        this.dataManager = chatManager;
    }

    /**
     * Runs after a socket connect. It sends language, client descriptor, event mask, device info,
     * app start, a time request, an initial poll and a heartbeat, in that order. It then moves the
     * connection to LOGGED_IN and sends a session request last, after the status change below has
     * been applied.
     */
    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void sendClientInfo() {
        // Only the very first connect opens the logon screen; later reconnects leave the current
        // screen in place.
        if (this.firstConnect) {
            ChatManager.getInstance().openLogon();
            this.firstConnect = false;
        }
        ConnectionService.getInstance().keepAliveSender.sendPreferredLanguage(this.dataManager.getCountryCode());
        // The client descriptor joins the platform release, a fixed build label and the store name
        // into one string.
        ConnectionService.getInstance().keepAliveSender.sendFromUrl("android " + Build.VERSION.RELEASE + ", version: b150904_0 v3.218, " + ChatManager.getStoreName());
        ConnectionService.getInstance().keepAliveSender.sendEventMask("b150904_0 v3.218", this.dataManager.clientId, ChatManager.getDeviceHash(), this.dataManager.getAppType());
        ConnectionService.getInstance().keepAliveSender.sendDeviceInfo();
        ConnectionService.getInstance().keepAliveSender.sendAppStart();
        ConnectionService.getInstance().keepAliveSender.sendTimeRequest();
        // First poll, with a count of 10 and zeroed position values. Later polls come from
        // onPollRequest with a count of 100 and the server's own values.
        ConnectionService.getInstance().keepAliveSender.sendPollPackets(10, 0L, -1, 0, 0, 0);
        ConnectionService.getInstance().keepAliveSender.sendHeartbeat();
        EdenConnection connectionService = ConnectionService.getInstance();
        // Only a CONNECTED connection switches to LOGGED_IN. Only then is the retry counter reset
        // and a connection change announced, so a second call with any other status changes
        // nothing here.
        if (connectionService.status == connectionService.CONNECTED) {
            connectionService.status = connectionService.LOGGED_IN;
            connectionService.retryCount = 0;
            ChatManager.getInstance().eventBus.notifyConnectionChanged(true);
        }
        ConnectionService.getInstance().keepAliveSender.sendSessionRequest();
    }

    /**
     * Answers the server's refresh request with a card status message.
     */
    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void requestRefresh() {
        ConnectionService.getInstance().keepAliveSender.sendCardStatus();
    }

    /**
     * Parses both decimal strings into the modulus and exponent kept on the manager. A string that
     * is not a decimal number makes the BigInteger constructor throw NumberFormatException out of
     * this callback before anything is sent. When parsing succeeds, the SuperSonic status for the
     * current SuperSonic user id follows.
     */
    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void handleKeyExchange(String str, String str2) {
        this.dataManager.modulus = new BigInteger(str);
        this.dataManager.exponent = new BigInteger(str2);
        ConnectionService.getInstance().keepAliveSender.sendSuperSonicStatus(ChatManager.getInstance().getSuperSonicUserId());
    }

    /**
     * Decodes three independent bits of the flag word: 8 enables audio messages, 16 audio calls
     * and 128 recording; all other bits are ignored. Example: 152 (128+16+8) turns all three on,
     * 24 turns on messages and calls, and 0 turns everything off.
     */
    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void setAudioFlags(int i) {
        ChatManager chatManager = this.dataManager;
        chatManager.audioMessagesEnabled = (i & 8) > 0;
        new StringBuilder("audioMessagesEnabled: ").append(chatManager.audioMessagesEnabled);
        this.dataManager.audioCallsEnabled = (i & 16) > 0;
        this.dataManager.audioRecordingEnabled = (i & 128) > 0;
    }

    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onSessionId(int i) {
        this.dataManager.sessionId = i;
    }

    /**
     * Only bit 0x1000000 (bit 24) counts. Example: 0x1000001 enables SuperSonic, while 0x0FFFFFF,
     * with every lower bit set, leaves it disabled.
     */
    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void setSuperSonicEnabled(int i) {
        ChatManager chatManager = ChatManager.getInstance();
        boolean z = (i & 0x1000000) > 0;
        new StringBuilder("SuperSonic: DataManager.setSuperSonicEnabled(").append(z).append(")");
        chatManager.superSonicEnabled = z;
    }

    /**
     * Sends a logon only when a stored name of 1 to 14 characters and a password both exist and
     * auto logon is not suppressed. If a user list was already loaded on this handler (loggedOn),
     * it sends a relogon with true and 128; otherwise it sends a fresh logon with false and 64. A
     * 15-character name or an empty one sends nothing.
     */
    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void tryAutoLogon() {
        String str = this.dataManager.logonName;
        String str2 = this.dataManager.logonPassword;
        if (str != null && str2 != null && str.length() > 0 && str.length() < 15 && !this.skipAutoLogon) {
            if (this.loggedOn) {
                new StringBuilder("trying Relogon with name(").append(str).append(") ...");
                ConnectionService.getInstance().keepAliveSender.sendLogon(str, str2, this.dataManager.getAppType(), true, 128);
            } else {
                new StringBuilder("trying auto fresh logon with name(").append(str).append(") ...");
                ConnectionService.getInstance().keepAliveSender.sendLogon(str, str2, this.dataManager.getAppType(), false, 64);
            }
        }
        // Cleared on every call, whether or not a logon went out, so a kill-logout blocks exactly
        // one attempt.
        this.skipAutoLogon = false;
    }

    /**
     * Service insertion, removal and responses all go through handleServiceRequest and differ only
     * in the first code passed; insertion and removal pass -1 for both ids and no data.
     */
    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onServiceInserted(String str) {
        this.dataManager.handleServiceRequest(26005, -1, -1, null, str);
    }

    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onServiceRemoved(String str) {
        this.dataManager.handleServiceRequest(26006, -1, -1, null, str);
    }

    /**
     * Creates or refreshes one profile from an incremental update, and only after the initial list
     * is in place. Coordinates arrive in hundredths, so 5250 becomes 52.5. A user who is already
     * known is first removed from the lists and added back afterwards, so addUser receives the
     * profile with its changed fields.
     */
    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onUserInfo(int i, int i2, String str, String str2, int i3, int i4, int i5, int i6, int i7, String str3, int i8, int i9, int i10, boolean z, short s) {
        if (this.loggedOn) {
            this.dataManager.eventBus.checkUserListListeners();
            Profile findUserByName = this.dataManager.findUserByName(str);
            if (findUserByName == null) {
                findUserByName = this.dataManager.createUser(str);
            } else {
                // The same remove-then-add pattern is used by onUserStatus, onUserFlags and
                // onCountryBannerChanged.
                this.dataManager.removeUser(i8, str, true);
                findUserByName.setName(str);
            }
            findUserByName.permissions = i;
            findUserByName.kind = s;
            findUserByName.role = i2;
            findUserByName.thumbUrl = str2;
            // A non-empty thumbnail url is also passed to playerOut together with the id value,
            // the name and the role.
            if (str2.length() > 0) {
                this.dataManager.playerOut(i8, str, str2, i2);
            }
            findUserByName.flags = i3;
            findUserByName.latitude = i4 / 100.0d;
            findUserByName.longitude = i5 / 100.0d;
            findUserByName.maxAge = i6;
            findUserByName.index = i7;
            findUserByName.countryBanner = str3;
            findUserByName.balance = i8;
            // A profile that is already in state 4 or 3 keeps that state; the update's state is
            // dropped.
            if (findUserByName.state != 4 && findUserByName.state != 3) {
                findUserByName.setState(i9);
            }
            findUserByName.mode = i10;
            findUserByName.online = z;
            // The own profile, found by comparing lowercase names, gets distance 0. Every other
            // profile gets its distance from getDistanceDeg.
            findUserByName.distance = findUserByName.lowerName.equalsIgnoreCase(this.dataManager.lowerNickname) ? 0 : this.dataManager.getDistanceDeg(findUserByName);
            ChatManager.getInstance().addUser(findUserByName, true);
            this.dataManager.eventBus.notifyUsersChanged();
            this.dataManager.updateWidget();
        }
    }

    /**
     * Answers each poll request with a batch of 100, passing the server's values through
     * unchanged.
     */
    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onPollRequest(long j, int i, int i2, int i3, int i4) {
        ConnectionService.getInstance().keepAliveSender.sendPollPackets(100, j, i, i2, i3, i4);
    }

    /**
     * Removes the user from the lists and from the block and player-out lists. On the removed
     * profile, balance is set to -1, the same value removeServerUsers writes; a name not found in
     * the lists still goes through the block-list and player-out clean-up.
     */
    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onUserRemoved(int i, String str) {
        this.dataManager.eventBus.checkUserListListeners();
        Profile removeUser = this.dataManager.removeUser(i, str, false);
        if (removeUser != null) {
            removeUser.balance = -1;
        }
        this.dataManager.removeFromBlockList(str);
        this.dataManager.removeFromPlayerOutLists(str);
        this.dataManager.eventBus.notifyUsersChanged();
        this.dataManager.updateWidget();
    }

    /**
     * Stores the server's date, time and counter. onLastVisitor and onMailReceived compare
     * timestamps against these fields to decide whether they fall on the server's current day.
     */
    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void setServerTime(int i, int i2, int i3, int i4, int i5, int i6) {
        this.dataManager.serverYear = i;
        this.dataManager.serverMonth = i2;
        this.dataManager.serverDay = i3;
        this.dataManager.currentHour = i4;
        this.dataManager.currentMinute = i5;
        this.dataManager.keepAliveServerCounter = i6;
        Runtime.getRuntime().gc();
    }

    /**
     * Starts a new chunked user-list transfer. Resetting the buffer and chunkIndex drops any
     * chunks left over from an earlier transfer that never completed.
     */
    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void beginUserlist(int i, int i2) {
        this.userCount = i;
        this.chunkCount = i2;
        this.userlistBuffer = new ByteArrayOutputStream();
        this.chunkIndex = 0;
        try {
            // A dialog still open from a previous transfer is dismissed first. Exceptions from
            // dismissing or from showing the new dialog are caught and ignored, so the transfer
            // continues without a dialog.
            if (this.progressDialog != null) {
                try {
                    this.progressDialog.dismiss();
                } catch (Exception e) {
                }
            }
            // No dialog is shown while progressDisabled is set; onLogon sets it for sessions that
            // are not hidden.
            if (!ChatManager.getInstance().progressDisabled) {
                this.progressDialog = ProgressDialog.show(this.dataManager.getContext(), "", this.dataManager.getContext().getString(R.string.loading), true);
            }
        } catch (Exception e2) {
        }
    }

    /**
     * Appends each chunk to the buffer. When the count reaches the announced total, the whole
     * buffer is inflated and parsed. The parse runs only on an exact match, so beginUserlist must
     * reset chunkIndex before the next list.
     */
    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onUserListChunk(int i, byte[] bArr) {
        new StringBuilder("received userlist chunk #").append(this.chunkIndex).append(" size=").append(i);
        this.chunkIndex++;
        try {
            // A failed write is ignored, and the chunk still counts toward the total.
            this.userlistBuffer.write(bArr);
        } catch (Exception e) {
        }
        // Example: after beginUserlist(500, 3), the third chunk triggers the parse of 500 records.
        if (this.chunkIndex == this.chunkCount) {
            new StringBuilder("received all userlist-packets, extracting ").append(this.userCount).append(" user ...");
            // Lists are reset before parsing, so the new records replace the old ones rather than
            // add to them.
            this.dataManager.resetUserLists(false);
            try {
                // the collected chunks form one deflate-compressed stream of fixed-layout user records
                DataInputStream dataInputStream = new DataInputStream(new InflaterInputStream(new ByteArrayInputStream(this.userlistBuffer.toByteArray())));
                // Reused buffers for the 16-byte name, the length-prefixed thumbnail url and the
                // two-letter country code.
                StringBuffer stringBuffer = new StringBuffer(16);
                StringBuffer stringBuffer2 = new StringBuffer(16);
                StringBuffer stringBuffer3 = new StringBuffer(2);
                long currentTimeMillis = System.currentTimeMillis();
                int i2 = 0;
                // Each record is 38 bytes plus its url length: an int kept as balance, a
                // permission byte, a state byte, a role short, 16 name bytes, a length byte and
                // the url, a flag byte, two coordinate shorts, an age byte, an index short, two
                // country bytes, one skipped byte and a final short.
                while (i2 < this.userCount) {
                    int readInt = dataInputStream.readInt();
                    int readUnsignedByte = dataInputStream.readUnsignedByte();
                    int readUnsignedByte2 = dataInputStream.readUnsignedByte();
                    short readShort = dataInputStream.readShort();
                    synchronized (stringBuffer) {
                        stringBuffer.setLength(0);
                        boolean z = true;
                        // The name is a fixed 16-byte field. All 16 bytes are always consumed, but
                        // every character from the first zero byte onward is dropped. Example:
                        // "abc" followed by thirteen zero bytes yields "abc".
                        for (int i3 = 0; i3 < 16; i3++) {
                            int read = dataInputStream.read();
                            if (read == 0 || !z) {
                                z = false;
                            } else {
                                stringBuffer.append((char) read);
                            }
                        }
                    }
                    Profile findUserByName = ChatManager.getInstance().findUserByName(stringBuffer.toString());
                    if (findUserByName == null) {
                        findUserByName = ChatManager.getInstance().createUser(stringBuffer.toString());
                    } else {
                        findUserByName.setName(stringBuffer.toString());
                    }
                    findUserByName.balance = readInt;
                    findUserByName.permissions = readUnsignedByte;
                    // The low four bits of the state byte are the state. A profile already in
                    // state 4 or 3 keeps that state and only records the new value in
                    // previousState.
                    if (findUserByName.state != 4 && findUserByName.state != 3) {
                        findUserByName.setState(readUnsignedByte2 & 15);
                    } else {
                        findUserByName.previousState = readUnsignedByte2 & 15;
                    }
                    findUserByName.role = readShort;
                    // Bits 4 and 5 of the state byte give the mode and bit 6 the online flag.
                    // Example: 0x53 gives state 3, mode 1 and online true; 0x0A gives state 10,
                    // mode 0 and online false.
                    findUserByName.mode = (byte) ((readUnsignedByte2 >> 4) & 3);
                    findUserByName.online = ((readUnsignedByte2 >> 4) & 4) > 0;
                    // A decoded state of 9 is stored as 7.
                    if (findUserByName.state == 9) {
                        findUserByName.setState(7);
                        new StringBuilder("compressed user(").append((Object) stringBuffer).append(") has pending-color");
                    }
                    // The url is length-prefixed. Exactly as many bytes as the length byte says
                    // are consumed, and characters from the first zero byte onward are dropped.
                    int read2 = dataInputStream.read();
                    synchronized (stringBuffer2) {
                        stringBuffer2.setLength(0);
                        boolean z2 = true;
                        for (int i4 = 0; i4 < read2; i4++) {
                            int read3 = dataInputStream.read();
                            if (read3 == 0 || !z2) {
                                z2 = false;
                            } else {
                                stringBuffer2.append((char) read3);
                            }
                        }
                    }
                    findUserByName.flags = dataInputStream.read();
                    // Coordinates are signed shorts in hundredths: -1234 becomes -12.34.
                    findUserByName.latitude = dataInputStream.readShort() / 100.0d;
                    findUserByName.longitude = dataInputStream.readShort() / 100.0d;
                    findUserByName.maxAge = dataInputStream.read();
                    // An age byte of 255 is stored as -1; every other byte value, 0 to 254, is
                    // kept as it is.
                    if (findUserByName.maxAge == 255) {
                        findUserByName.maxAge = -1;
                    }
                    findUserByName.index = dataInputStream.readShort();
                    // The country code occupies two bytes. When the first byte is zero, the second
                    // is still read and discarded so the record stays aligned. A zero second byte
                    // leaves a one-letter code.
                    synchronized (stringBuffer3) {
                        stringBuffer3.setLength(0);
                        int read4 = dataInputStream.read();
                        if (read4 != 0) {
                            stringBuffer3.append((char) read4);
                            int read5 = dataInputStream.read();
                            if (read5 != 0) {
                                stringBuffer3.append((char) read5);
                            }
                        } else {
                            dataInputStream.read();
                        }
                    }
                    // One more byte follows the country code and is skipped.
                    dataInputStream.read();
                    // The code is lowercased with the German locale. The code "01" is replaced by
                    // the name "kosovo", the same name that setUserCountry accepts.
                    String lowerCase = stringBuffer3.toString().toLowerCase(Locale.GERMANY);
                    if (lowerCase.equals("01")) {
                        lowerCase = "kosovo";
                    }
                    findUserByName.countryBanner = lowerCase;
                    String stringBuffer4 = stringBuffer2.toString();
                    findUserByName.thumbUrl = stringBuffer4;
                    if (stringBuffer4.length() > 0) {
                        this.dataManager.playerOut(readInt, findUserByName.name, stringBuffer4, readShort);
                    }
                    // Only the low four bits of the final short are kept as the kind.
                    findUserByName.kind = (short) (dataInputStream.readShort() & 15);
                    findUserByName.distance = findUserByName.lowerName.equalsIgnoreCase(this.dataManager.lowerNickname) ? 0 : this.dataManager.getDistanceDeg(findUserByName);
                    // Added with false here, while incremental updates pass true. Distances are
                    // recomputed once for the whole list after the loop, not per record.
                    this.dataManager.addUser(findUserByName, false);
                    i2++;
                }
                long currentTimeMillis2 = System.currentTimeMillis();
                new StringBuilder("needed ").append((currentTimeMillis2 - currentTimeMillis) / 1000).append(" seconds to extract userlist");
                this.dataManager.refreshDistances();
                new StringBuilder("needed ").append((System.currentTimeMillis() - currentTimeMillis2) / 1000).append(" seconds to sort userlist");
                this.dataManager.userListLoaded = true;
                // For a session that is not hidden, the own visiting card is restored from the
                // "vksettings" preferences and sent to the server along with its location.
                if (!this.dataManager.isHidden()) {
                    ChatManager chatManager = this.dataManager;
                    if (!chatManager.isHidden()) {
                        Profile profile = new Profile(chatManager.myNickname);
                        SharedPreferences sharedPreferences = chatManager.getContext().getSharedPreferences("vksettings", Context.MODE_PRIVATE);
                        String string = sharedPreferences.getString("name", "");
                        // Stored card data is used only when the saved name equals the current
                        // nickname, ignoring case, and is not empty. Otherwise nothing is sent,
                        // and in card games guests are marked as VIP.
                        if (string.equalsIgnoreCase(profile.name) && string.length() > 0) {
                            profile.bio = sharedPreferences.getString("text", "");
                            profile.minAge = sharedPreferences.getInt("gender", 0);
                            profile.maxAge = sharedPreferences.getInt("age", 0);
                            profile.setDisplayName(sharedPreferences.getString("location", ""));
                            profile.locationMode = sharedPreferences.getInt("locationmode", 2);
                            profile.setCountryCode(sharedPreferences.getString("countrycode", ""));
                            profile.selectedIndex = sharedPreferences.getInt("family", 0);
                            profile.hoversIndex = sharedPreferences.getInt("height", 0);
                            profile.lastIndex = sharedPreferences.getInt("weight", 0);
                            profile.friendCount = sharedPreferences.getInt("eyecolor", 0);
                            profile.focusIndex = sharedPreferences.getInt("haircolor", 0);
                            profile.dragIndex = sharedPreferences.getInt("search", 0);
                            profile.dropIndex = sharedPreferences.getInt("searchfor", 0);
                            profile.anchorIndex = sharedPreferences.getInt("hobbies", 0);
                            // Stored coordinates are also copied into the manager. They are kept
                            // in radians and converted back to degrees below by dividing by π and
                            // multiplying by 180. Example: 0.9163 becomes about 52.5.
                            profile.latitude = sharedPreferences.getFloat("latitude", 0.0f);
                            profile.longitude = sharedPreferences.getFloat("longitude", 0.0f);
                            ChatManager.getInstance().latitude = profile.latitude;
                            ChatManager.getInstance().longitude = profile.longitude;
                            if (ChatManager.getInstance().isCardGame()) {
                                // The preference defaults to 1, so without a stored choice guests
                                // are marked as VIP.
                                chatManager.setMarkGuestAsVip(sharedPreferences.getInt("markguestasvip", 1) > 0);
                            }
                            ConnectionService.getInstance().keepAliveSender.sendVkData(profile);
                            // Mode 2 sends the location with true; any other stored mode is forced
                            // to 3 and sent with false.
                            if (profile.locationMode == 2) {
                                ConnectionService.getInstance().keepAliveSender.setMobileLocation(true, (profile.latitude / 3.141592653589793d) * 180.0d, (profile.longitude / 3.141592653589793d) * 180.0d, profile.countryCode, profile.getDisplayName());
                            } else {
                                profile.locationMode = 3;
                                ConnectionService.getInstance().keepAliveSender.setMobileLocation(false, (profile.latitude / 3.141592653589793d) * 180.0d, (profile.longitude / 3.141592653589793d) * 180.0d, profile.countryCode, profile.getDisplayName());
                            }
                            new StringBuilder("loaded visitincard for user:").append(profile.name).append(" with locationMode: ").append(profile.locationMode);
                        } else if (ChatManager.getInstance().isCardGame()) {
                            chatManager.setMarkGuestAsVip(true);
                        }
                    }
                }
                this.dataManager.eventBus.notifyUserListLoaded();
                this.dataManager.eventBus.notifyUsersChanged();
                this.dataManager.updateWidget();
                // Once the list is in place, a party refresh is requested and loggedOn becomes
                // true. A party rejoin deferred by onLogon then requests the party list and clears
                // its flag.
                ConnectionService.getInstance().keepAliveSender.sendPartyRefresh();
                this.loggedOn = true;
                if (this.relogonToParty) {
                    new StringBuilder("relogonToParty: ").append(this.relogonToParty);
                    this.relogonToParty = false;
                    ConnectionService.getInstance().keepAliveSender.requestPartyList();
                }
                dataInputStream.close();
            } catch (Exception e2) {
                this.dataManager.resetUserLists(false);
                this.dataManager.userListLoaded = true;
                this.dataManager.eventBus.notifyUserListLoaded();
                this.dataManager.eventBus.notifyUsersChanged();
                this.dataManager.updateWidget();
                this.loggedOn = true;
            }
        }
    }

    /**
     * Changes only the state of a known user, and only after the initial list. When removeUser
     * returns null, nothing is re-added or announced.
     */
    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onUserStatus(int i, String str, int i2) {
        if (this.loggedOn) {
            this.dataManager.eventBus.checkUserListListeners();
            Profile removeUser = this.dataManager.removeUser(i, str, true);
            if (removeUser != null) {
                removeUser.setState(i2);
                this.dataManager.addUser(removeUser, true);
                this.dataManager.eventBus.notifyUsersChanged();
            }
        }
    }

    /**
     * Dismisses the loading dialog. If none was ever shown, the resulting exception is caught; the
     * closed flag is set in either case.
     */
    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onLogonDialogClosed() {
        try {
            this.progressDialog.dismiss();
        } catch (Exception e) {
        }
        this.dataManager.logonDialogClosed = true;
    }

    /**
     * Handles a successful logon, with bits of the flags word choosing the path. Bit 1 resets the
     * session, logs out and sends a sync request. Otherwise, when bit 4 is clear, the user list
     * counts as loaded at once and the party list is requested; when bits 4 and 8 are both set,
     * the party rejoin waits for the user list. With bit 4 set and bit 8 clear, only the common
     * steps below run.
     */
    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onLogon(int i, String str, int i2, int i3, int i4, boolean z, int i5, int i6, boolean z2, boolean z3) {
        new StringBuilder("logonFlags are 0x").append(Integer.toHexString(i6)).append(", hasInhabitantRights is ").append(z2).append(", freeMonthRegistrationAvaible is ").append(z3);
        EdenConnection edenConnection = ConnectionService.getInstance();
        this.dataManager.getContext();
        edenConnection.connectRecognized = true;
        // Cleared first, so a rejoin left over from an earlier logon cannot fire.
        this.relogonToParty = false;
        if ((i6 & 1) == 1) {
            // Setting lastMailId to -1 lets the next mail chain accept every mail.
            this.lastMailId = -1;
            this.dataManager.resetSession();
            this.loggedOn = false;
            ConnectionService.getInstance().keepAliveSender.sendLogout();
            ConnectionService.getInstance().keepAliveSender.sendSyncRequest();
        } else if ((i6 & 4) == 0) {
            this.loggedOn = true;
            this.dataManager.userListLoaded = true;
            this.dataManager.eventBus.notifyUserListLoaded();
            this.dataManager.eventBus.notifyUsersChanged();
            ChatManager.getInstance().partyActive = false;
            ChatManager.getInstance().clearUserGroup(4);
            ConnectionService.getInstance().keepAliveSender.requestPartyList();
        } else if ((i6 & 8) > 0) {
            ChatManager.getInstance().partyActive = false;
            ChatManager.getInstance().clearUserGroup(4);
            this.relogonToParty = true;
        }
        this.dataManager.myId = i;
        ChatManager chatManager = this.dataManager;
        chatManager.myNickname = str;
        // The lowercase nickname lets the user-info and list parsers recognise the own profile and
        // give it distance 0.
        chatManager.lowerNickname = str.toLowerCase(Locale.GERMANY);
        chatManager.originalNickname = str;
        chatManager.userFlags = i3;
        chatManager.userType = i2;
        chatManager.accountFlags = i5;
        chatManager.isTestUser = z;
        chatManager.isPremium = z2;
        // packed date: year in the upper 16 bits, then month and day
        chatManager.calendar = new GregorianCalendar((i4 >> 16) & 0xffff, ((i4 >> 8) & 0xff) - 1, i4 & 0xff);
        // The registration service starts only when Google Play services report success, the value
        // 0.
        if (com.google.android.gms.common.GooglePlayServicesUtil.isGooglePlayServicesAvailable(chatManager.getContext()) == 0) {
            Intent intent = new Intent(chatManager.getContext(), RegistrationIntentService.class);
            chatManager.getContext().startService(intent);
        }
        // Hidden sessions send a ping and, unless the logon carried bit 4, start the mail chain
        // with requestLastMessage(-1); they also re-enable the loading dialog. All other sessions
        // turn sound on and suppress the dialog in beginUserlist.
        if (this.dataManager.isHidden()) {
            ConnectionService.getInstance().keepAliveSender.sendPingRequest();
            if ((i6 & 4) == 0) {
                ConnectionService.getInstance().keepAliveSender.requestLastMessage(-1);
            }
            ChatManager.getInstance().progressDisabled = false;
        } else {
            this.dataManager.setSoundEnabled(true);
            ChatManager.getInstance().progressDisabled = true;
        }
        // The general settings default to true when they have never been saved.
        SharedPreferences sharedPreferences = chatManager.getContext().getSharedPreferences("generalsettings", Context.MODE_PRIVATE);
        chatManager.partyLogsEnabled = sharedPreferences.getBoolean("chatjoinleavelog", true);
        chatManager.soundInGames = sharedPreferences.getBoolean("soundingames", true);
        chatManager.setCountryMatch(sharedPreferences.getBoolean("countrymatch", true));
        new StringBuilder("loaded general settings partyLogs: ").append(chatManager.partyLogsEnabled).append(", soundInGames: ").append(chatManager.soundInGames).append(", countryMatchEnabled: ").append(chatManager.countryMatchEnabled);
        new StringBuilder("logon ok for username=").append(str).append(", userid is=").append(i);
        // stopSessionAndNotify receives true unless bit 1 forced the session reset above.
        this.dataManager.stopSessionAndNotify((i6 & 1) == 0);
        // These three requests follow every logon, whatever the flags say.
        ConnectionService.getInstance().keepAliveSender.sendGooglePlayRequest();
        ConnectionService.getInstance().keepAliveSender.sendServerConfigRequest();
        ConnectionService.getInstance().keepAliveSender.sendArticleListRequest();
    }

    /**
     * Unpacks the same date layout as onLogon: the year sits in bits 16–31, the 1-based month in
     * bits 8–15 (converted to 0-based for GregorianCalendar) and the day in bits 0–7. It
     * overwrites the calendar that onLogon set.
     */
    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void setProtectedUntil(int i) {
        int i2 = (i >> 16) & 0xffff;
        int i3 = ((i >> 8) & 0xff) - 1;
        int i4 = i & 0xff;
        this.dataManager.calendar = new GregorianCalendar(i2, i3, i4);
        new StringBuilder("protected until ").append(i4).append(".").append(i3).append(".").append(i2);
    }

    /**
     * Replaces the whole account flag word set at logon with the new value.
     */
    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void setProtectedLevel(int i) {
        ChatManager.getInstance().accountFlags = i;
    }

    /**
     * Stores the payment fields, then calls every request-id listener. Listeners named in
     * removedRequestIdListeners are taken out only after the loop, and that removal list is then
     * emptied, so the list being iterated does not change while the callbacks run.
     */
    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void setPaymentState(int i, boolean z, String str) {
        ChatManager chatManager = this.dataManager;
        chatManager.canExtendAbo = z;
        chatManager.goldCount = i;
        chatManager.inhabitantHasToPayText = str;
        Dispatcher dispatcher = chatManager.eventBus;
        for (Dispatcher.UpdateListener listener : dispatcher.requestIdListeners) {
            listener.onUpdate();
        }
        for (Dispatcher.UpdateListener listener : dispatcher.removedRequestIdListeners) {
            dispatcher.requestIdListeners.remove(listener);
        }
        dispatcher.removedRequestIdListeners.clear();
        new StringBuilder("hasToPay: ").append(chatManager.goldCount).append(", canExtendAbo: ").append(z).append(", inhabitantHasToPayText: ").append(chatManager.inhabitantHasToPayText);
    }

    /**
     * Clears the stored credentials with empty strings and opens the logon screen unless a
     * LogonActivity is already current. The failure code and text then go to every result
     * listener.
     */
    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onLogonFailed(int i, String str) {
        ChatManager chatManager = this.dataManager;
        ChatManager.getInstance().setCredentials("", "");
        if (chatManager.currentActivity == null || !(chatManager.currentActivity instanceof LogonActivity)) {
            ChatManager.getInstance().openLogon();
        }
        Iterator<Dispatcher.ResultListener> it = ChatManager.instance.eventBus.resultListeners.iterator();
        while (it.hasNext()) {
            it.next().onResultCode(i, str);
        }
    }

    /**
     * Shows the text in a plain dialog on the current activity. Any exception while building or
     * showing it falls back to a long toast on the application context.
     */
    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void showDialog(String str) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(ChatManager.getInstance().currentActivity);
            builder.setMessage(str);
            builder.create().show();
        } catch (Exception e) {
            Toast.makeText(ChatManager.getInstance().getContext(), str, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same dialog-or-toast handling as showDialog.
     */
    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void showMessageDialog(String str) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(ChatManager.getInstance().currentActivity);
            builder.setMessage(str);
            builder.create().show();
        } catch (Exception e) {
            Toast.makeText(ChatManager.getInstance().getContext(), str, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Server coordinates arrive as hundredths of degrees and are stored in radians. Example: 5250
     * gives 52.5° and about 0.9163 rad. The distances of all users are recomputed after both
     * values change.
     */
    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void updateLocation(int i, int i2) {
        this.dataManager.latitude = ((i / 100.0d) * 3.141592653589793d) / 180.0d;
        this.dataManager.longitude = ((i2 / 100.0d) * 3.141592653589793d) / 180.0d;
        this.dataManager.refreshDistances();
    }

    /**
     * Type 0 adds a friend with the three values, type 1 records a pending name, and any other
     * type is ignored.
     */
    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onBuddyUpdate(String str, int i, int i2, int i3, int i4) {
        if (i == 0) {
            this.dataManager.addFriend(str, i2, i3, i4);
        } else if (i == 1) {
            this.dataManager.pendingNames.add(str);
        }
    }

    /**
     * -1 removes the friend and any pending entry, 0 turns the name into a friend and drops it
     * from pending, and 1 adds a pending name; other values are ignored.
     */
    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onBuddyEvent(String str, int i, int i2, int i3, int i4) {
        if (i == -1) {
            this.dataManager.removeFriend(str);
            this.dataManager.pendingNames.remove(str);
        } else if (i == 0) {
            this.dataManager.addFriend(str, i2, i3, i4);
            this.dataManager.pendingNames.remove(str);
        } else if (i == 1) {
            this.dataManager.pendingNames.add(str);
        }
    }

    /**
     * Drops every user whose balance, shifted right by 15 bits plus one, equals the given number,
     * from each of the six lists. Example: a balance of 98304 becomes 3 after the shift, so it is
     * removed when the number is 4.
     */
    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void removeServerUsers(int i) {
        this.dataManager.eventBus.checkUserListListeners();
        ChatManager chatManager = this.dataManager;
        // The lists are walked from the end, so removing an entry does not shift any entry that
        // is still to be visited.
        for (int i2 = chatManager.nearbyUsers.size() - 1; i2 >= 0; i2--) {
            Profile profile = chatManager.nearbyUsers.get(i2);
            if (((profile.balance >> 15) + 1) == i) {
                chatManager.removeUserFromList(profile, chatManager.nearbyUsers);
            }
        }
        for (int i3 = chatManager.cardUsers.size() - 1; i3 >= 0; i3--) {
            Profile profile2 = chatManager.cardUsers.get(i3);
            if (((profile2.balance >> 15) + 1) == i) {
                chatManager.removeUserFromList(profile2, chatManager.cardUsers);
            }
        }
        for (int i4 = chatManager.teamUsers.size() - 1; i4 >= 0; i4--) {
            Profile profile3 = chatManager.teamUsers.get(i4);
            if (((profile3.balance >> 15) + 1) == i) {
                chatManager.removeUserFromList(profile3, chatManager.teamUsers);
            }
        }
        for (int i5 = chatManager.distanceUsers.size() - 1; i5 >= 0; i5--) {
            Profile profile4 = chatManager.distanceUsers.get(i5);
            if (((profile4.balance >> 15) + 1) == i) {
                chatManager.removeUserFromList(profile4, chatManager.distanceUsers);
            }
        }
        for (int i6 = chatManager.friendUsers.size() - 1; i6 >= 0; i6--) {
            Profile profile5 = chatManager.friendUsers.get(i6);
            if (((profile5.balance >> 15) + 1) == i) {
                chatManager.removeUserFromList(profile5, chatManager.friendUsers);
            }
        }
        // Only the all-users pass marks the profile with balance -1, clears its block and
        // player-out entries and adjusts the special-user counter, so this happens once per match
        // in allUsers.
        for (int i7 = chatManager.allUsers.size() - 1; i7 >= 0; i7--) {
            Profile profile6 = chatManager.allUsers.get(i7);
            if (((profile6.balance >> 15) + 1) == i) {
                chatManager.removeUserFromList(profile6, chatManager.allUsers);
                profile6.balance = -1;
                chatManager.removeFromBlockList(profile6.name);
                chatManager.removeFromPlayerOutLists(profile6.name);
                new StringBuilder("removed server user: ").append(profile6.name);
                // The counter drops only while it is above zero, so it never goes negative.
                if (profile6.isSpecial() && chatManager.onlineUserCount > 0) {
                    chatManager.onlineUserCount--;
                }
            }
        }
        this.dataManager.eventBus.notifyUsersChanged();
        this.dataManager.updateWidget();
    }

    /**
     * Routes a message by type. Types 1, 3 and 16 are stored only after logon. Type 7 is shown as
     * a dialog and type 6 starts a new mail chain. Types 17, 21 and 23 are stored and reset the
     * user type to 0. Types 39, 41, 27 and 5 are stored, and every other type is dropped.
     */
    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void deliverMessage(int i, int i2, int i3, int i4, int i5, int i6, String str, String str2, int i7, int i8, int i9, String str3, Date date, String str4) {
        new StringBuilder("deliverTypesMessage: msgID: ").append(i).append(", type: ").append(i3).append(" from ").append(str).append(", senderRef ").append(i5).append(" and receiverRef ").append(i4).append(", text: ").append(str2).append(", gameId: ").append(i8).append(", tableId: ").append(i9).append(", audioId: ").append(str3).append(", attachmentId: ").append(str4);
        // Messages of these types that arrive before loggedOn is set are dropped, not queued.
        if (i3 == 1 || i3 == 3 || i3 == 16) {
            if (this.loggedOn) {
                this.dataManager.insertMessage(i, i2, i3, i4, i5, i6, str, 7, str2, str4, "", 0, 1, i7, 0, 0, "", date, true);
                return;
            }
            return;
        }
        if (i3 == 7) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(ChatManager.getInstance().currentActivity);
                builder.setMessage(str2);
                builder.create().show();
            } catch (Exception e) {
                Toast.makeText(ChatManager.getInstance().getContext(), str2, Toast.LENGTH_LONG).show();
            }
        } else if (i3 == 6) {
            // lastMailId jumps to the greatest known id before the request, so the new chain
            // inserts only newer mails.
            this.lastMailId = this.dataManager.greatestMailId;
            ConnectionService.getInstance().keepAliveSender.requestLastMessage(-1);
        } else if (i3 != 17 && i3 != 23 && i3 != 21) {
            if (i3 == 39) {
                this.dataManager.insertMessage(i, i2, i3, i4, i5, i6, str, 7, str2, str4, "", 0, 1, i7, 0, 0, "", date, true);
            } else if (i3 == 5) {
                // For country codes other than "de", a fixed German invitation sentence is
                // replaced by its English text. Only this type keeps the game and table ids.
                if (!ChatManager.getInstance().getCountryCode().equalsIgnoreCase("de") && str2.indexOf("hat Sie zu einem Spiel eingeladen.") >= 0) {
                    str2 = str2.replace("hat Sie zu einem Spiel eingeladen.", "sent you a game invitation.");
                }
                this.dataManager.insertMessage(i, i2, i3, i4, i5, i6, str, 7, str2, str4, "", 0, 1, i7, i8, i9, "", date, false);
            } else if (i3 == 41 || i3 == 27) {
                // Only these types keep the audio id.
                this.dataManager.insertMessage(i, i2, i3, i4, i5, i6, str, 7, str2, str4, "", 0, 1, i7, 0, 0, str3, date, true);
            }
        } else {
            this.dataManager.insertMessage(i, i2, i3, i4, i5, i6, str, 7, str2, str4, "", 0, 1, i7, 0, 0, "", date, false);
            this.dataManager.userType = 0;
        }
    }

    /**
     * Passes no name; the id, text and role go straight to playerOut.
     */
    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onPlayerOut(int i, String str, int i2) {
        this.dataManager.playerOut(i, null, str, i2);
    }

    /**
     * Stores the page on a known user. For the own id, the toggle listener also receives the index
     * and whether the flags are positive.
     */
    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onPictureStatus(int i, int i2, int i3, int i4) {
        new StringBuilder("pictureStatusChanged for userId: ").append(i).append(", index: ").append(i2).append(", flags: ").append(i3);
        Profile findUserById = this.dataManager.findUserById(i);
        if (findUserById != null) {
            findUserById.page = i4;
        }
        if (i == this.dataManager.myId) {
            Dispatcher dispatcher = this.dataManager.eventBus;
            boolean z = i3 > 0;
            if (dispatcher.toggleListener != null) {
                dispatcher.toggleListener.onToggle(i2, z);
            }
        }
    }

    /**
     * Ends the session at the server's request. It clears the session flags, credentials and own
     * id, closes the socket, brings the logon screen forward, stops the connection service and
     * shows the reason as a toast. skipAutoLogon stops the next auto logon from sending
     * credentials.
     */
    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onKillLogout(int i, String str) {
        this.skipAutoLogon = true;
        ChatManager chatManager = this.dataManager;
        new StringBuilder("killLogout(").append(i).append("): ").append(str).append(" - closing own connection...");
        ChatManager.getInstance().sessionActive = false;
        ChatManager.getInstance().loggedOn = false;
        ChatManager.getInstance().setCredentials("", "");
        ChatManager.getInstance().myId = 0;
        ChatManager.getInstance().logonDialogClosed = false;
        ChatManager.getInstance().updateWidget();
        ConnectionService.getInstance().closeSocket();
        Intent intent = new Intent(chatManager.getContext(), LogonActivity.class);
        // REORDER_TO_FRONT brings an existing logon activity to the top instead of stacking a new
        // one.
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        chatManager.getContext().startActivity(intent);
        chatManager.getContext().stopService(new Intent(chatManager.getContext(), ConnectionService.class));
        Toast.makeText(ChatManager.getInstance().getContext(), str, Toast.LENGTH_LONG).show();
    }

    /**
     * Rebuilds permission bits from the update's flag word, each flag setting or clearing one bit.
     * Bit 1 works in reverse: when present, it clears permission 16. Example: flags 0x42 applied
     * to permissions 0 give 16 | 1 | 2 = 19. Only known users after the initial list are changed.
     */
    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onUserFlags(int i, String str, int i2, int i3, int i4, String str2) {
        if (this.loggedOn) {
            this.dataManager.eventBus.checkUserListListeners();
            Profile removeUser = this.dataManager.removeUser(i, str, true);
            if (removeUser != null) {
                removeUser.latitude = i3 / 100.0d;
                removeUser.longitude = i4 / 100.0d;
                removeUser.setCountryCode(str2);
                // The location mode is 2 when a country code is present and 3 when it is not.
                removeUser.locationMode = str2.length() > 0 ? 2 : 3;
                // Masks such as -17 clear exactly one bit, because -17 equals ~16.
                if ((i2 & 1) != 0) {
                    removeUser.permissions &= -17;
                } else {
                    removeUser.permissions |= 16;
                }
                if ((i2 & 2) != 0) {
                    removeUser.permissions |= 1;
                } else {
                    removeUser.permissions &= -2;
                }
                if ((i2 & 4) != 0) {
                    removeUser.permissions |= 128;
                } else {
                    removeUser.permissions &= -129;
                }
                if ((i2 & 8) != 0) {
                    removeUser.permissions |= 8;
                } else {
                    removeUser.permissions &= -9;
                }
                if ((i2 & 16) != 0) {
                    removeUser.permissions |= 32;
                } else {
                    removeUser.permissions &= -33;
                }
                if ((i2 & 256) != 0) {
                    removeUser.permissions |= 64;
                } else {
                    removeUser.permissions &= -65;
                }
                removeUser.locked = (i2 & 32) != 0;
                // Bits 64 and 128 map to permissions 2 and 4. When both are set, both bits are set
                // together, which gives the same result as the separate branches.
                if ((i2 & 64) != 0 && (i2 & 128) != 0) {
                    removeUser.permissions |= 6;
                } else {
                    if ((i2 & 64) != 0) {
                        removeUser.permissions |= 2;
                    } else {
                        removeUser.permissions &= -3;
                    }
                    if ((i2 & 128) != 0) {
                        removeUser.permissions |= 4;
                    } else {
                        removeUser.permissions &= -5;
                    }
                }
                this.dataManager.addUser(removeUser, true);
                this.dataManager.eventBus.notifyUsersChanged();
            }
        }
    }

    /**
     * Applies a full profile only to a user already known by name; unknown names are ignored. The
     * user is removed from the lists and added back after the update only if the removal found it.
     */
    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onUserProfile(int i, String str, String str2, int i2, int i3, int i4, int i5, String str3, String str4, ArrayList<Integer> arrayList, String str5, String str6, short s, int i6, int i7, int i8, int i9, int i10, int i11, int i12, int i13, int i14, int i15, int i16, short s2, int i17, int i18, int i19, boolean z, int i20) {
        boolean z2;
        Profile findUserByName = this.dataManager.findUserByName(str);
        if (findUserByName != null) {
            this.dataManager.eventBus.checkUserListListeners();
            Profile removeUser = this.dataManager.removeUser(i, str, true);
            boolean z3 = true;
            if (i15 > 0) {
                z2 = true;
            } else {
                z2 = false;
            }
            if (i16 <= 0) {
                z3 = false;
            }
            findUserByName.balance = i;
            findUserByName.bio = str2;
            findUserByName.minAge = i2;
            findUserByName.maxAge = i3;
            findUserByName.score = i4;
            findUserByName.rank = i5;
            findUserByName.signature = str3;
            findUserByName.thumbUrl = str4;
            findUserByName.favouriteIds = arrayList;
            findUserByName.setDisplayName(str5);
            findUserByName.setCountryCode(str6);
            findUserByName.locationMode = s;
            // Permission 1 mirrors whether the favourite id list has any entries.
            if (arrayList.size() > 0) {
                findUserByName.permissions |= 1;
            } else {
                findUserByName.permissions &= -2;
            }
            // The value stored as minAge drives permissions 2 and 4: 0 keeps only 2, 1 keeps only
            // 4, and 2 sets both. Any other value leaves both bits unchanged.
            if (i2 == 0) {
                findUserByName.permissions &= -7;
                findUserByName.permissions |= 2;
            } else if (i2 == 1) {
                findUserByName.permissions &= -7;
                findUserByName.permissions |= 4;
            } else if (i2 == 2) {
                findUserByName.permissions |= 6;
            }
            findUserByName.selectedIndex = i6;
            findUserByName.hoversIndex = i7;
            findUserByName.lastIndex = i8;
            findUserByName.friendCount = i9;
            findUserByName.focusIndex = i10;
            findUserByName.dragIndex = i11;
            findUserByName.dropIndex = i12;
            findUserByName.anchorIndex = i13;
            findUserByName.cursor = i14;
            findUserByName.locked = z2;
            findUserByName.matched = z3;
            findUserByName.category = s2;
            findUserByName.role = i17;
            findUserByName.setState(i18);
            findUserByName.mode = i19;
            findUserByName.online = z;
            findUserByName.page = i20;
            // The own profile's distance is left as it is.
            if (i != ChatManager.getInstance().myId) {
                findUserByName.distance = ChatManager.getInstance().getDistanceDeg(findUserByName);
            }
            if (removeUser != null) {
                this.dataManager.addUser(findUserByName, true);
            }
            this.dataManager.eventBus.notifyUsersChanged();
            // Profile listeners fire once and are then cleared, so a listener has to register
            // again to hear the next update.
            Iterator<Profile.ProfileListener> it = findUserByName.listeners.iterator();
            while (it.hasNext()) {
                it.next().onUpdated(findUserByName);
            }
            findUserByName.listeners.clear();
        }
    }

    /**
     * Notifies the listeners of a known profile that loading finished. Type 2 also removes the
     * user from the lists, even when the name was not known.
     */
    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onProfileLoaded(int i, int i2, String str) {
        Profile findUserByName = this.dataManager.findUserByName(str);
        if (findUserByName != null) {
            findUserByName.notifyListenersLoaded();
        }
        if (i == 2) {
            this.dataManager.eventBus.checkUserListListeners();
            this.dataManager.removeUser(i2, str, false);
            this.dataManager.eventBus.notifyUsersChanged();
        }
    }

    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onMailListEvent(int i) {
        if (i == 1) {
            for (Object listener : this.dataManager.eventBus.userListListeners) {
            }
        } else if (i == 2) {
            // Event 2 asks every user-list listener to restore its scroll position and then
            // refreshes the widget.
            Iterator it2 = this.dataManager.eventBus.userListListeners.iterator();
            while (it2.hasNext()) {
                ((Dispatcher.UserListListener) it2.next()).onRestoreScrollPosition();
            }
            this.dataManager.updateWidget();
        }
    }

    /**
     * Overwrites the communication flags of a known user; unknown ids are ignored.
     */
    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onCommunicationFlags(int i, int i2) {
        Profile findUserById = this.dataManager.findUserById(i);
        if (findUserById != null) {
            findUserById.flags = i2;
            new StringBuilder("user(").append(findUserById.name).append(") got communicationFlags(").append(i2).append(")");
        }
    }

    /**
     * Passes the name and both values straight to addBlocked.
     */
    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onFavorite(String str, int i, int i2) {
        this.dataManager.addBlocked(str, i, i2);
    }

    /**
     * Closes the socket; the reason string is not shown to the user.
     */
    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onConnectionClosed(String str) {
        new StringBuilder("reasonCloseConn: (").append(str).append(")");
        ConnectionService.getInstance().closeSocket();
    }

    /**
     * Formats a visit time relative to the server's current time and stores it with a numeric sort
     * key. On the server's current day, the minute difference j chooses the wording: at most 1 is
     * "right now", under 60 is minutes, under 1440 is rounded hours. Example: server at 14:30 and
     * a visit at 12:05 give j = 145, which rounds to 2 hours. Other days show day.month.year and
     * the time.
     */
    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onLastVisitor(String str, int i, int i2, int i3, int i4, int i5, int i6, int i7) {
        DecimalFormat decimalFormat = new DecimalFormat();
        // A minimum of two integer digits pads hours and minutes, so 5 becomes "05".
        decimalFormat.setMinimumIntegerDigits(2);
        String str2 = i3 + "." + i2 + "." + i;
        String str3 = decimalFormat.format(i4) + ":" + decimalFormat.format(i5);
        long j = ((this.dataManager.currentHour * 60) + this.dataManager.currentMinute) - ((i4 * 60) + i5);
        if (i3 == this.dataManager.serverDay && i2 == this.dataManager.serverMonth && i == this.dataManager.serverYear) {
            // A visit later in the day than the server clock gives a negative j, which also counts
            // as right now.
            if (j <= 1) {
                str2 = this.dataManager.getContext().getString(R.string.right_now);
            } else if (j > 1 && j < 60) {
                str2 = this.dataManager.getContext().getString(R.string.x_minutes_ago, Long.valueOf(j));
            } else if (j >= 60 && j < 1440) {
                str2 = this.dataManager.getContext().getString(R.string.x_hours_ago, Long.valueOf(Math.round(j / 60.0d)));
            } else {
                str2 = "heute um " + str3;
            }
        } else {
            str2 = str2 + " um " + str3;
        }
        // sortable key in the form yyyyMMddHHmm00
        ChatManager.getInstance().insertLastVisitor(str, i6, i7, str2, (i * 1000000000000L) + (i2 * 100000000L) + (i3 * 1000000L) + (i4 * 10000L) + (i5 * 100L));
    }

    /**
     * Tells every tick listener that the visitor list is complete.
     */
    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onLastVisitorsReceived() {
        Iterator it = ChatManager.getInstance().eventBus.tickListeners.iterator();
        while (it.hasNext()) {
            ((Dispatcher.TickListener) it.next()).onTick();
        }
    }

    /**
     * Stores the same three counters that onAccountData sets.
     */
    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onSaldo(int i, int i2, int i3) {
        this.dataManager.freeCount = i;
        this.dataManager.paidCount = i2;
        this.dataManager.otherCount = i3;
    }

    /**
     * Sets user flag bits 4 and 256, then notifies the login listeners.
     */
    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onPartyCleared() {
        ChatManager chatManager = this.dataManager;
        chatManager.userFlags = chatManager.userFlags | 4 | 256;
        this.dataManager.eventBus.notifyLogin();
    }

    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onSetPasswordError(String str) {
        // The error text goes to the login listener only when one is attached.
        if (this.dataManager.eventBus.loginListener != null) {
            this.dataManager.eventBus.loginListener.onLoginError(str);
        }
    }

    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onAccountData(int i, int i2, String str, int i3) {
        this.dataManager.freeCount = i;
        this.dataManager.paidCount = i2;
        this.dataManager.accountName = str;
        this.dataManager.otherCount = i3;
    }

    /**
     * Names are stored lowercased with the German locale and at most once each. onPartyMessage
     * lowercases senders the same way before checking them against this set.
     */
    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onBlockedUser(String str) {
        String lowerCase = str.toLowerCase(Locale.GERMANY);
        if (!this.dataManager.ignoredNames.contains(lowerCase)) {
            ChatManager chatManager = this.dataManager;
            chatManager.ignoredNames.add(lowerCase);
        }
    }

    /**
     * Handles one mail of the chain started by requestLastMessage; only kind 0 is handled. A mail
     * whose id exceeds lastMailId is inserted unless its status is 2, greatestMailId is raised,
     * and the next mail is requested with this id. An id that is not newer ends the chain, and
     * lastMailId catches up to greatestMailId.
     */
    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onMailReceived(int i, String str, String str2, String str3, int i2, int i3, int i4, int i5, int i6, int i7, int i8, int i9, int i10, int i11, int i12) {
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.setMinimumIntegerDigits(2);
        // The label is "today" when the mail's date equals the stored server date. Otherwise it is
        // the received-on text with day.month and a two-digit year taken from the year minus 2000.
        String string = this.dataManager.serverYear == i2 && this.dataManager.serverDay == i4 && this.dataManager.serverMonth == i3 ? this.dataManager.getContext().getString(R.string.today) : " " + this.dataManager.getContext().getString(R.string.received_on) + " " + i4 + "." + i3 + "." + decimalFormat.format(i2 - 2000);
        // The deprecated Date constructor counts years from 1900 and months from 0, hence the
        // offsets.
        Date date = new Date(i2 - 1900, i3 - 1, i4, i5, i6);
        if (i == 0) {
            if (i7 > this.lastMailId) {
                if (i8 != 2) {
                    // Kind 0 is stored as type 100, with read state 1 when the status is 0 and 2
                    // otherwise. Kind 1 is stored as type 37 with the status passed through.
                    if (i9 == 0) {
                        this.dataManager.insertMessage(i7, -1, 100, -1, -1, i10, str, i11, str3, str2, string, i12, i8 == 0 ? 1 : 2, 0, 0, 0, "", date, true);
                    } else if (i9 == 1) {
                        this.dataManager.insertMessage(i7, -1, 37, -1, -1, i10, str, i11, str3, str2, string, i12, i8, 0, 0, 0, "", date, false);
                    }
                }
                if (i7 > this.dataManager.greatestMailId) {
                    this.dataManager.greatestMailId = i7;
                }
                ConnectionService.getInstance().keepAliveSender.requestLastMessage(i7);
                return;
            }
            new StringBuilder("mailId(").append(i7).append(") is not greater than ").append(this.lastMailId).append(" - skipping mail, greatest mail id is ").append(this.dataManager.greatestMailId);
            this.lastMailId = this.dataManager.greatestMailId;
        }
    }

    /**
     * Code 71 ends the mail chain, and lastMailId catches up so the next chain skips mails already
     * seen.
     */
    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onNoMoreMails(int i) {
        if (i == 71) {
            new StringBuilder("no more mails on server, greatest mail id is ").append(this.dataManager.greatestMailId);
            this.lastMailId = this.dataManager.greatestMailId;
        }
    }

    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onShowAsVisitor(boolean z) {
        ChatManager.getInstance().isTestUser = z;
    }

    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onMailWritten(int i, String str) {
        new StringBuilder("wrote mail to ").append(str).append(" with status:").append(i);
    }

    /**
     * Appends a candidate to blockedUsers. State, permissions and mode are set only when the
     * profile is created here; an existing profile keeps its own values and only its favourite ids
     * change.
     */
    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onDatingCandidate(String str, int i, int i2, int i3, ArrayList<Integer> arrayList) {
        Profile findUserByName = this.dataManager.findUserByName(str);
        if (findUserByName == null) {
            findUserByName = this.dataManager.createUser(str);
            findUserByName.setState(i);
            findUserByName.permissions = i3;
            findUserByName.mode = i2;
        }
        findUserByName.favouriteIds = arrayList;
        this.dataManager.blockedUsers.add(findUserByName);
    }

    /**
     * Notifies the clear listeners and refreshes the drawer when one is attached.
     */
    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onDatingListChanged() {
        new StringBuilder("datingListChanged: ").append(this.dataManager.blockedUsers.size()).append(" entries");
        this.dataManager.eventBus.notifyClear();
        ChatManager chatManager = this.dataManager;
        if (chatManager.mainDrawer != null) {
            chatManager.mainDrawer.refresh();
        }
    }

    /**
     * Moves a user between the dating lists by status. 0 puts it in newUsers and removes it from
     * requests, pending and blockedUsers. 1 puts it in pendingUsers. 2 puts it in requestUsers and
     * at the front of blockedUsers. A negative status removes it from newUsers, requests and
     * pending. Every call ends with onDatingListChanged.
     */
    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onDatingStatus(String str, int i, int i2, int i3, int i4, ArrayList<Integer> arrayList) {
        Profile findUserByName = this.dataManager.findUserByName(str);
        if (findUserByName == null) {
            findUserByName = this.dataManager.createUser(str);
            findUserByName.setState(i3);
            findUserByName.permissions = i2;
            findUserByName.mode = i4;
        }
        findUserByName.favouriteIds = arrayList;
        if (i >= 0) {
            if (i == 0) {
                this.dataManager.newUsers.add(findUserByName);
                this.dataManager.requestUsers.remove(findUserByName);
                this.dataManager.pendingUsers.remove(findUserByName);
                this.dataManager.blockedUsers.remove(findUserByName);
                new StringBuilder("updateDatingStatus: added user:").append(findUserByName.name).append(" to dates");
            } else if (i == 1) {
                this.dataManager.pendingUsers.add(findUserByName);
                this.dataManager.newUsers.remove(findUserByName);
                this.dataManager.requestUsers.remove(findUserByName);
                new StringBuilder("updateDatingStatus: added user:").append(findUserByName.name).append(" to invited dates");
            } else if (i == 2) {
                this.dataManager.requestUsers.add(findUserByName);
                this.dataManager.blockedUsers.add(0, findUserByName);
                this.dataManager.newUsers.remove(findUserByName);
                this.dataManager.pendingUsers.remove(findUserByName);
                new StringBuilder("updateDatingStatus: added user:").append(findUserByName.name).append(" to inviting dates, possible dates size is ").append(this.dataManager.blockedUsers.size());
            }
        } else {
            this.dataManager.newUsers.remove(findUserByName);
            this.dataManager.requestUsers.remove(findUserByName);
            this.dataManager.pendingUsers.remove(findUserByName);
            new StringBuilder("updateDatingStatus: removed user:").append(findUserByName.name).append("from all kind of dates");
        }
        onDatingListChanged();
    }

    /**
     * Both payment-url callbacks go to the country listener: success to onCountry here, failure to
     * onCountryChanged below.
     */
    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onPaymentUrl(String str) {
        if (this.dataManager.eventBus.countryListener != null) {
            this.dataManager.eventBus.countryListener.onCountry(str);
        }
    }

    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onPaymentUrlFailed(String str) {
        if (this.dataManager.eventBus.countryListener != null) {
            this.dataManager.eventBus.countryListener.onCountryChanged(str);
        }
    }

    /**
     * Sets user flag bit 4 and sends a ping; setServerFlag sets the same bit without the ping.
     */
    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onPartyFlagSet() {
        ChatManager chatManager = this.dataManager;
        chatManager.userFlags = chatManager.userFlags | 4;
        ConnectionService.getInstance().keepAliveSender.sendPingRequest();
    }

    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void setServerFlag() {
        ChatManager chatManager = this.dataManager;
        chatManager.userFlags = chatManager.userFlags | 4;
    }

    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onPartyRefresh() {
        // Both navigation callbacks do nothing when no navigation listener is attached.
        if (this.dataManager.eventBus.navigationListener != null) {
            this.dataManager.eventBus.navigationListener.onFinish();
        }
    }

    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onSetPasswordFailed(String str) {
        if (this.dataManager.eventBus.navigationListener != null) {
            this.dataManager.eventBus.navigationListener.onNavigate(str);
        }
    }

    /**
     * Failure code 3 shows nothing; every other code shows the no-transaction toast.
     */
    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onPaymentFailed(int i) {
        ChatManager chatManager = this.dataManager;
        if (i != 3) {
            Toast.makeText(chatManager.getContext(), chatManager.getContext().getResources().getString(R.string.no_payment_transaction), Toast.LENGTH_LONG).show();
        }
    }

    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onServiceResponse(int i, int i2, byte[] bArr, String str) {
        this.dataManager.handleServiceRequest(26004, i, i2, bArr, str);
    }

    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onStatusText(String str, int i, String str2) {
        // Unknown names are ignored; a known user gets the ranking and status text.
        Profile findUserByName = this.dataManager.findUserByName(str);
        if (findUserByName != null) {
            findUserByName.oldRanking = i;
            findUserByName.statusText = str2;
        }
    }

    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onProfileEntries(String str, Vector<Record> vector) {
        Profile findUserByName = this.dataManager.findUserByName(str);
        if (findUserByName != null) {
            findUserByName.entries = vector;
        }
    }

    /**
     * Merges transactions into three lists kept in descending id order. The first holds all
     * transactions with running balances, the second those received by the own account, and the
     * third those sent by it to someone else. An id already present is not inserted again.
     */
    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onBankTransactions(ArrayList<BankTransaction> arrayList) {
        ChatManager chatManager = this.dataManager;
        Iterator<BankTransaction> it = arrayList.iterator();
        while (it.hasNext()) {
            BankTransaction next = it.next();
            // Any party whose name contains "EDEN" is shown as "Town-Treasury".
            if (next.sender.indexOf("EDEN") >= 0) {
                next.sender = "Town-Treasury";
            }
            if (next.receiver.indexOf("EDEN") >= 0) {
                next.receiver = "Town-Treasury";
            }
            // Outgoing amounts are negated, so the running balance can subtract every amount the
            // same way.
            if (next.sender.equalsIgnoreCase(chatManager.accountName)) {
                next.amount = -next.amount;
            }
            // insert sorted by descending id, skipping duplicates, while recomputing running balances
            int totalCount = chatManager.getTotalCount();
            // Each entry takes the current total as its balance, and then its amount is
            // subtracted. The newest entry therefore shows getTotalCount and each older one the
            // total minus all newer amounts. Example: total 100, ids 5 (+20) and 3 (-10), new id 4
            // (+30): id 5 gets 100, id 4 gets 80 and id 3 gets 50.
            int i4 = 0;
            boolean z = false;
            while (i4 < chatManager.availableUsers.size()) {
                BankTransaction bankTransaction = chatManager.availableUsers.get(i4);
                if (!z) {
                    z = bankTransaction.id == next.id;
                    if (!z) {
                        z = bankTransaction.id < next.id;
                        if (z) {
                            // After the insert at i4, the loop continues without advancing. The
                            // next pass meets the new entry at i4 with the flag already set and
                            // gives it its balance.
                            chatManager.availableUsers.add(i4, next);
                            continue;
                        }
                    }
                }
                bankTransaction.balance = totalCount;
                totalCount -= bankTransaction.amount;
                i4++;
            }
            // An id older than every entry is appended with whatever total remains.
            if (!z) {
                next.balance = totalCount;
                chatManager.availableUsers.add(next);
            }
            // The received and sent lists use the same ordered insert, without balances.
            if (next.receiver.equalsIgnoreCase(chatManager.accountName)) {
                int i5 = 0;
                boolean z2 = false;
                while (i5 < chatManager.activeUsers.size()) {
                    BankTransaction bankTransaction2 = chatManager.activeUsers.get(i5);
                    if (!z2) {
                        z2 = bankTransaction2.id == next.id;
                        if (!z2) {
                            z2 = bankTransaction2.id < next.id;
                            if (z2) {
                                chatManager.activeUsers.add(i5, next);
                                continue;
                            }
                        }
                    }
                    i5++;
                }
                if (!z2) {
                    chatManager.activeUsers.add(next);
                }
            }
            // A transfer to oneself appears only in the received list.
            if (next.sender.equalsIgnoreCase(chatManager.accountName) && !next.receiver.equalsIgnoreCase(chatManager.accountName)) {
                int i6 = 0;
                boolean z3 = false;
                while (i6 < chatManager.waitingUsers.size()) {
                    BankTransaction bankTransaction3 = chatManager.waitingUsers.get(i6);
                    if (!z3) {
                        z3 = bankTransaction3.id == next.id;
                        if (!z3) {
                            z3 = bankTransaction3.id < next.id;
                            if (z3) {
                                chatManager.waitingUsers.add(i6, next);
                                continue;
                            }
                        }
                    }
                    i6++;
                }
                if (!z3) {
                    chatManager.waitingUsers.add(next);
                }
            }
        }
        // The refresh listener is told once, after the whole batch has been merged.
        if (chatManager.eventBus.refreshListener != null) {
            chatManager.eventBus.refreshListener.onRefresh();
        }
    }

    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onCreditCardData(String str, String str2, String str3, String str4, String str5) {
        new StringBuilder("creditCardData2Fetched name: ").append(str).append(", firstName: ").append(str2).append(", cardNumber: ").append(str3).append(", month: ").append(str4).append(", year: ").append(str5);
        this.dataManager.credentials.name = str;
        this.dataManager.credentials.firstName = str2;
        this.dataManager.credentials.cardNumber = str3;
        this.dataManager.credentials.month = str4;
        this.dataManager.credentials.year = str5;
        // Stores the returned card fields on the manager's credentials, then notifies the status
        // listener if one is attached.
        if (this.dataManager.eventBus.statusListener != null) {
            this.dataManager.eventBus.statusListener.onStatus();
        }
    }

    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onCreditCardResult(boolean z, String str) {
        if (this.dataManager.eventBus.statusListener != null) {
            this.dataManager.eventBus.statusListener.onStatusChanged(z, str);
        }
    }

    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onCreditCardAuthentication(String str) {
        if (this.dataManager.eventBus.statusListener != null) {
            this.dataManager.eventBus.statusListener.onStatusText(str);
        }
    }

    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onPriceInfo(Vector<PriceInfo> vector) {
        this.dataManager.priceInfos = vector;
    }

    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onInAppPayload(String str) {
        this.dataManager.gameStatus = str;
    }

    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onProductPrice(String str, String str2) {
        // Every pair listener receives the product and its price.
        Iterator<Dispatcher.PairListener> it = this.dataManager.eventBus.pairListeners.iterator();
        while (it.hasNext()) {
            it.next().onPair(str, str2);
        }
    }

    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onMobileConfiguration(int i, int i2, int i3, int i4, int i5, boolean z, int i6, int i7, int i8, int i9, int i10, int i11, int i12, int i13, int i14, int i15, int i16, int i17, int i18, int i19) {
        // Stores ad and offer counters. The full-screen countdown restarts from its initial value
        // each time a configuration arrives.
        ChatManager chatManager = this.dataManager;
        chatManager.fullScreenInitialCounter = i;
        chatManager.fullScreenIntervalCounter = i2;
        chatManager.fullScreenCounter = chatManager.fullScreenInitialCounter;
        new StringBuilder("fullScreenInitialCounter:").append(chatManager.fullScreenInitialCounter).append(", fullScreenIntervalCounter: ").append(chatManager.fullScreenIntervalCounter);
        new StringBuilder("setMobileConfiguration: dailyAccountAmount: ").append(i3).append(", weeklyAccountAmount: ").append(i4).append(", monthlyAccountAmount: ").append(i5).append(", advertizingEnabeled: ").append(z).append(", messagesUntilSpecialActionOffer: ").append(i6).append(", gamesUntilSpecialActionOffer: ").append(i7);
        chatManager.dailyAccountAmount = i3;
        chatManager.weeklyAccountAmount = i4;
        chatManager.monthlyAccountAmount = i5;
        chatManager.hasPendingRefresh = z;
        chatManager.knobelGamesUntilAd = i8;
        chatManager.skatGamesUntilAd = i9;
        chatManager.canastaGamesUntilAd = i10;
        chatManager.backgammonGamesUntilAd = i11;
        chatManager.maumauGamesUntilAd = i12;
        chatManager.specialActionAfterGameDuration = i13;
        chatManager.secondsUntilAdInSpecialActionAfterGame = i14;
        chatManager.knobelGamesUntilSpecialOffer = i15;
        chatManager.skatGamesUntilSpecialOffer = i16;
        chatManager.canastaGamesUntilSpecialOffer = i17;
        chatManager.backgammonGamesUntilSpecialOffer = i18;
        chatManager.maumauGamesUntilSpecialOffer = i19;
        chatManager.mobileConfigVersion = 1299;
    }

    /**
     * Applies a party list change keyed by minCount. Type 3 removes the first matching party, type
     * 2 copies the update's fields onto the first match, and type 1 adds the party.
     */
    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onPartyUpdate(Notifier notifier, int i) {
        ChatManager chatManager = this.dataManager;
        if (i == 3) {
            int i2 = 0;
            while (true) {
                if (i2 < chatManager.userGroups.size()) {
                    if (chatManager.userGroups.elementAt(i2).minCount == notifier.minCount) {
                        chatManager.userGroups.remove(i2);
                        break;
                    }
                    i2++;
                } else {
                    break;
                }
            }
        } else if (2 == i) {
            int i3 = 0;
            while (true) {
                if (i3 < chatManager.userGroups.size()) {
                    Notifier elementAt = chatManager.userGroups.elementAt(i3);
                    if (elementAt.minCount == notifier.minCount) {
                        elementAt.count = notifier.count;
                        elementAt.sum = notifier.sum;
                        elementAt.offset = notifier.offset;
                        elementAt.limit = notifier.limit;
                        elementAt.title = notifier.title;
                        elementAt.subtitle = notifier.subtitle;
                        elementAt.url = notifier.url;
                        elementAt.author = notifier.author;
                        elementAt.source = notifier.source;
                        elementAt.email = notifier.email;
                        break;
                    }
                    i3++;
                } else {
                    break;
                }
            }
        } else if (i == 1) {
            new StringBuilder("got party ").append(notifier.title).append(" with key: ").append(notifier.minCount);
            // Party 4 is not added as a new object. Its fields are copied into the existing
            // partyLog, the same object that onPartyMemberChange writes join and leave lines to.
            if (notifier.minCount == 4) {
                chatManager.partyLog.minCount = 4;
                chatManager.partyLog.count = notifier.count;
                chatManager.partyLog.sum = notifier.sum;
                chatManager.partyLog.offset = notifier.offset;
                chatManager.partyLog.limit = notifier.limit;
                chatManager.partyLog.title = notifier.title;
                chatManager.partyLog.subtitle = notifier.subtitle;
                chatManager.partyLog.url = notifier.url;
                chatManager.partyLog.author = notifier.author;
                chatManager.partyLog.source = notifier.source;
                chatManager.partyLog.email = notifier.email;
                chatManager.userGroups.add(chatManager.partyLog);
                return;
            }
            chatManager.userGroups.add(notifier);
        }
    }

    /**
     * Adjusts the first party with the given key. Its limit changes by the delta; a positive delta
     * inserts the user in order and a negative one removes it. Join and leave lines go to
     * partyLog, not to the party itself, and only when the user's balance differs from the own id,
     * the party already has messages and party logs are enabled.
     */
    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onPartyMemberChange(int i, int i2, int i3) {
        ChatManager chatManager = this.dataManager;
        Profile findUserById = chatManager.findUserById(i3);
        for (int i4 = 0; i4 < chatManager.userGroups.size(); i4++) {
            Notifier elementAt = chatManager.userGroups.elementAt(i4);
            if (elementAt.minCount == i) {
                elementAt.limit += i2;
                if (i2 > 0) {
                    // For an unknown user, or one already in the list, only the limit changes
                    // before the method returns.
                    if (findUserById == null || elementAt.items.contains(findUserById)) {
                        return;
                    }
                    // Members stay sorted by icon index and then by name. Example: icons 1, 1, 3
                    // named a, c, x; a new icon-1 user named b goes before c, at position 1.
                    int i5 = 0;
                    boolean z = false;
                    while (true) {
                        if (i5 >= elementAt.items.size()) {
                            break;
                        }
                        Profile elementAt2 = elementAt.items.get(i5);
                        if (findUserById.getIconIndex() < elementAt2.getIconIndex()) {
                            elementAt.items.insertElementAt(findUserById, i5);
                            z = true;
                            break;
                        } else if (findUserById.getIconIndex() == elementAt2.getIconIndex() && findUserById.name.compareTo(elementAt2.name) < 0) {
                            elementAt.items.insertElementAt(findUserById, i5);
                            z = true;
                            break;
                        } else {
                            i5++;
                        }
                    }
                    if (!z) {
                        elementAt.items.add(findUserById);
                    }
                    if (findUserById.balance != chatManager.myId && elementAt.filters.size() > 0 && chatManager.partyLogsEnabled) {
                        Slot slot = new Slot();
                        slot.index = 0;
                        slot.status = 100;
                        slot.caption = chatManager.getContext().getString(R.string.party_user_joined, ChatManager.escapeHtml(findUserById.name));
                        chatManager.partyLog.filters.add(slot);
                        chatManager.partyLog.notifyObservers();
                        if (4 == i) {
                            new StringBuilder("PARTYLOG: ").append(chatManager.getContext().getString(R.string.party_user_joined, findUserById.name));
                            return;
                        }
                        return;
                    }
                    return;
                } else if (i2 < 0 && findUserById != null) {
                    elementAt.items.remove(findUserById);
                    if (findUserById.balance == chatManager.myId || elementAt.filters.size() <= 0 || !chatManager.partyLogsEnabled) {
                        return;
                    }
                    Slot slot2 = new Slot();
                    slot2.index = 0;
                    slot2.status = 100;
                    slot2.caption = chatManager.getContext().getString(R.string.party_user_left, ChatManager.escapeHtml(findUserById.name));
                    chatManager.partyLog.filters.add(slot2);
                    chatManager.partyLog.notifyObservers();
                    if (4 == i) {
                        new StringBuilder("PARTYLOG: ").append(chatManager.getContext().getString(R.string.party_user_left, findUserById.name));
                        return;
                    }
                    return;
                } else {
                    return;
                }
            }
        }
    }

    /**
     * Rebuilds the member list of the first matching party using the same ordering as
     * onPartyMemberChange. Ids without a known profile are skipped, and observers are notified
     * once at the end.
     */
    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onPartyUsers(int i, Vector<Integer> vector) {
        ChatManager chatManager = this.dataManager;
        for (int i2 = 0; i2 < chatManager.userGroups.size(); i2++) {
            Notifier elementAt = chatManager.userGroups.get(i2);
            if (elementAt.minCount == i) {
                elementAt.items.clear();
                for (int i3 = 0; i3 < vector.size(); i3++) {
                    Profile findUserById = chatManager.findUserById(vector.get(i3).intValue());
                    if (findUserById != null) {
                        int i4 = 0;
                        boolean z = false;
                        while (true) {
                            if (i4 >= elementAt.items.size()) {
                                break;
                            }
                            Profile elementAt2 = elementAt.items.get(i4);
                            if (findUserById.getIconIndex() < elementAt2.getIconIndex()) {
                                elementAt.items.insertElementAt(findUserById, i4);
                                z = true;
                                break;
                            } else if (findUserById.getIconIndex() == elementAt2.getIconIndex() && findUserById.name.compareTo(elementAt2.name) < 0) {
                                elementAt.items.insertElementAt(findUserById, i4);
                                z = true;
                                break;
                            } else {
                                i4++;
                            }
                        }
                        if (!z) {
                            elementAt.items.add(findUserById);
                        }
                        if (4 == i) {
                            new StringBuilder("PARTYLOG: inserted user ").append(findUserById.name).append(" in party ").append(elementAt.title);
                        }
                    }
                }
                elementAt.notifyObservers();
                return;
            }
        }
    }

    /**
     * Status 99 deletes, from every matching party, each message with the given id. Any other
     * status adds the message to the first matching party unless its sender is ignored.
     */
    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onPartyMessage(int i, Slot slot) {
        boolean z;
        ChatManager chatManager = this.dataManager;
        new StringBuilder("got party(").append(i).append(") message(").append(slot.caption).append(") with id: ").append(slot.index).append(" status: ").append(slot.status);
        Profile findUserByName = chatManager.findUserByName(slot.label);
        if (slot.status == 99) {
            for (int i2 = 0; i2 < chatManager.userGroups.size(); i2++) {
                Notifier elementAt = chatManager.userGroups.get(i2);
                if (elementAt.minCount == i) {
                    for (int i3 = 0; i3 < elementAt.filters.size(); i3++) {
                        Slot slot2 = elementAt.filters.get(i3);
                        if (slot2.index == slot.index) {
                            if (4 == i) {
                                new StringBuilder("PARTYLOG: deleted message with text (").append(slot2.caption).append(")");
                            }
                            elementAt.filters.remove(i3);
                            // Stepping back after a removal keeps the message that moved into this
                            // index from being skipped.
                            i3--;
                        }
                    }
                    elementAt.notifyObservers();
                }
            }
        } else if (!chatManager.ignoredNames.contains(slot.label.toLowerCase(Locale.GERMANY))) {
            for (int i4 = 0; i4 < chatManager.userGroups.size(); i4++) {
                Notifier elementAt2 = chatManager.userGroups.get(i4);
                new StringBuilder("party.getId(): ").append(elementAt2.minCount).append(", partyId: ").append(i);
                if (elementAt2.minCount == i) {
                    slot.owner = findUserByName;
                    // Status up to 3 gets smileys replaced and is wrapped as HTML; text with a
                    // higher status is escaped instead.
                    if (slot.status <= 3) {
                        slot.caption = ChatManager.wrapHtml(chatManager.replaceSmileys(slot.caption));
                    } else {
                        slot.caption = ChatManager.escapeHtml(slot.caption);
                    }
                    slot.label = ChatManager.escapeHtml(slot.label);
                    String str = slot.label;
                    // Messages from four fixed sender names are marked as selected.
                    if (str.equalsIgnoreCase("mediatorenteam") || str.equalsIgnoreCase("1. Stadtrat") || str.equalsIgnoreCase("2. Stadtrat") || str.equalsIgnoreCase("3. Stadtrat")) {
                        z = true;
                    } else {
                        z = false;
                    }
                    slot.selected = z;
                    elementAt2.filters.add(slot);
                    elementAt2.notifyObservers();
                    if (4 == i) {
                        new StringBuilder("PARTYLOG: inserted party message in party from user ").append(slot.label);
                    }
                    // In an enabled party, a message whose processed text contains the own
                    // nickname, ignoring case, raises maxCount by one.
                    if (elementAt2.enabled && slot.caption.toLowerCase(Locale.GERMANY).indexOf(chatManager.myNickname.toLowerCase(Locale.GERMANY)) >= 0) {
                        elementAt2.maxCount++;
                        return;
                    }
                    return;
                }
            }
        }
    }

    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void setPartyActive() {
        this.dataManager.partyActive = true;
    }

    /**
     * Only party 4 ends here; other ids are ignored.
     */
    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onPartyEnded(int i) {
        ChatManager chatManager = this.dataManager;
        if (i == 4) {
            chatManager.partyActive = false;
            chatManager.clearUserGroup(i);
        }
    }

    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void setMessageLimits(int i, int i2) {
        // Stores the two prices on the manager.
        this.dataManager.disconnectPrice = i;
        this.dataManager.terminatePrice = i2;
    }

    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void showToast(String str) {
        Toast.makeText(ChatManager.getInstance().getContext(), str, Toast.LENGTH_LONG).show();
    }

    /**
     * Adds a name to blockedNames unless it is already present, ignoring case. The drawer
     * refreshes only when a name was actually added.
     */
    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void addIgnoredName(String str) {
        boolean z = false;
        int i = 0;
        while (true) {
            if (i >= this.dataManager.blockedNames.size()) {
                break;
            } else if (this.dataManager.blockedNames.elementAt(i).equalsIgnoreCase(str)) {
                z = true;
                break;
            } else {
                i++;
            }
        }
        if (!z) {
            this.dataManager.blockedNames.add(str);
            if (this.dataManager.mainDrawer != null) {
                this.dataManager.mainDrawer.refresh();
            }
        }
    }

    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onLogonNameAvailability(String str, int i) {
        Iterator<Dispatcher.ResultListener> it = this.dataManager.eventBus.resultListeners.iterator();
        while (it.hasNext()) {
            it.next().onResultText(str, i);
        }
    }

    /**
     * Stores the country code, keeping "kosovo" when the server sends "rs" together with that
     * name. It then picks the country group containing the code as specialUserNames. The outer
     * loop keeps going after a match, so when a code appears in several groups the last one wins;
     * with no match the list holds only the code.
     */
    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void setUserCountry(String str, String str2) {
        ChatManager chatManager = this.dataManager;
        if (str2.equalsIgnoreCase("rs") && str.equalsIgnoreCase("kosovo")) {
            str2 = str;
        }
        chatManager.countryCode = str2;
        new StringBuilder("setUserCountryCode: i got countryCode(").append(str2).append(")");
        boolean z = false;
        for (int i = 0; i < chatManager.countryGroups.length; i++) {
            String[] strArr = chatManager.countryGroups[i];
            int i2 = 0;
            while (true) {
                if (i2 < strArr.length) {
                    if (str2.equalsIgnoreCase(strArr[i2])) {
                        chatManager.specialUserNames = strArr;
                        new StringBuilder("setUserCountryCode: i got countryRegion with ").append(strArr.length).append(" countries");
                        z = true;
                        break;
                    }
                    i2++;
                } else {
                    break;
                }
            }
        }
        if (!z) {
            chatManager.specialUserNames = new String[1];
            chatManager.specialUserNames[0] = str2;
        }
    }

    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onCountryBannerChanged(int i, String str, String str2) {
        // Applies the new banner only after the initial list, to a known user, by removing and
        // re-adding it.
        if (this.loggedOn) {
            this.dataManager.eventBus.checkUserListListeners();
            Profile removeUser = this.dataManager.removeUser(i, str, true);
            if (removeUser != null) {
                removeUser.countryBanner = str2;
                this.dataManager.addUser(removeUser, true);
                this.dataManager.eventBus.notifyUsersChanged();
            }
        }
    }

    /**
     * The ban end time is now plus the given seconds in milliseconds: 30 gives now + 30000. The
     * become-inhabitant screen opens straight afterwards.
     */
    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onSpecialActionToBecomeInhabitant(int i, int i2) {
        new StringBuilder("showSpecialActionToBecomeInhabitant: ").append(i).append(" seconds, secondsUntilAd: ").append(i2);
        ChatManager.getInstance().banEndTime = System.currentTimeMillis() + (i * 1000);
        ChatManager.getInstance().secondsUntilAd = i2;
        MainApplication.startBecomeInhabitantActivity();
    }

    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onNewspaper(Article article) {
        ChatManager.getInstance().eventBus.notifyNewspaper(article);
    }

    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onNewPaperArticleFailed() {
        // Every newspaper listener is told that loading the article failed.
        Iterator<Dispatcher.NewspaperListener> it = ChatManager.getInstance().eventBus.newspaperListeners.iterator();
        while (it.hasNext()) {
            it.next().onArticleFailed();
        }
    }

    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void setSuperSonicInfo(int i) {
        ChatManager.getInstance().newsPaperTimeLimit = i;
    }

    /**
     * Stores the credit count and text, then notifies message-reset listeners.
     */
    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onSuperSonicCreditStatus(int i, String str) {
        new StringBuilder("SuperSonic: superSonicCreditStatus: credits(").append(i).append("), text(").append(str).append(")");
        ChatManager.getInstance().pendingCount = i;
        ChatManager.getInstance().pendingText = str;
        new StringBuilder("superSonicCreditText: (").append(str).append(")");
        ChatManager.getInstance().eventBus.notifyMessageReset();
    }

    /**
     * Stores the inhabitant and guest button lists as given, then notifies message-update
     * listeners.
     */
    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onSuperSonicPossibilities(Vector<SuperSonicButtonEntry> vector, Vector<SuperSonicButtonEntry> vector2) {
        new StringBuilder("SuperSonic: superSonicPossibilities: inhabitantButtons(").append(vector.size()).append("), guestButtons(").append(vector2.size()).append(")");
        ChatManager.getInstance().superSonicInhabitantButtons = vector;
        ChatManager.getInstance().superSonicGuestButtons = vector2;
        ChatManager.getInstance().eventBus.notifyMessageUpdated();
    }

    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onSuperSonicUseFailed(String str) {
        new StringBuilder("SuperSonic: superSonicUseFailed: text(").append(str).append(")");
        ChatManager.getInstance().eventBus.notifyMessage(str);
    }

    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onSuperSonicFlagSet() {
        // Sets user flag bit 4 and notifies the login listeners, as onPartyCleared does without
        // bit 256.
        ChatManager chatManager = this.dataManager;
        chatManager.userFlags = chatManager.userFlags | 4;
        ChatManager.getInstance().eventBus.notifyLogin();
    }

    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onArticles(int i, Vector<ArticleRange> vector) {
        this.dataManager.newspaperPrice = i;
        this.dataManager.newspaperEntries = vector;
    }

    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onNameListOne(Vector<String> vector) {
        this.dataManager.adProviders = vector;
    }

    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void onNameListTwo(Vector<String> vector) {
        this.dataManager.videoProviderOrder = vector;
    }

    @Override // de.jaltavik.mobile.android.base.eden.EdenListener
    public final void clearBlocked() {
        this.dataManager.blockedLoaded = false;
    }
}
