/*
 * Reads framed packets from a data stream, turns each one into a task object keyed by its request
 * code, and hands the task to the user-interface handler held by the shared ChatManager.
 * readPackets loops on a reader thread: it parses a fixed header, lets the chosen task's
 * constructor consume the body, and posts the task through dispatch. Negative codes are mostly
 * failure replies that mirror a positive success code. Unknown codes have their body skipped using
 * the header length. stop, called from another thread, clears the shared running flag and closes
 * the stream so the loop ends.
 */
package de.jaltavik.mobile.android.base.eden;

import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.eden.message.AcceptDating;
import de.jaltavik.mobile.android.base.eden.message.AcceptDatingFailed;
import de.jaltavik.mobile.android.base.eden.message.AccountData;
import de.jaltavik.mobile.android.base.eden.message.AccountStatus;
import de.jaltavik.mobile.android.base.eden.message.ArticlePrices;
import de.jaltavik.mobile.android.base.eden.message.BankTransactions;
import de.jaltavik.mobile.android.base.eden.message.BarBonus;
import de.jaltavik.mobile.android.base.eden.message.BarBonusCreate;
import de.jaltavik.mobile.android.base.eden.message.BinaryPayload;
import de.jaltavik.mobile.android.base.eden.message.BlockedUser;
import de.jaltavik.mobile.android.base.eden.message.BlockedUsers;
import de.jaltavik.mobile.android.base.eden.message.BuddyAcceptFailed;
import de.jaltavik.mobile.android.base.eden.message.BuddyAcceptance;
import de.jaltavik.mobile.android.base.eden.message.BuddyDeleted;
import de.jaltavik.mobile.android.base.eden.message.BuddyList;
import de.jaltavik.mobile.android.base.eden.message.PlayerRankings;
import de.jaltavik.mobile.android.base.eden.message.ChangePasswordFailed;
import de.jaltavik.mobile.android.base.eden.message.ChatMessage;
import de.jaltavik.mobile.android.base.eden.message.CityNames;
import de.jaltavik.mobile.android.base.eden.message.CloseConnection;
import de.jaltavik.mobile.android.base.eden.message.CommunicationFlags;
import de.jaltavik.mobile.android.base.eden.message.CountryBannerChanged;
import de.jaltavik.mobile.android.base.eden.message.CountryName;
import de.jaltavik.mobile.android.base.eden.message.CreditCard;
import de.jaltavik.mobile.android.base.eden.message.CreditCardAuthentication;
import de.jaltavik.mobile.android.base.eden.message.CreditCardInvalid;
import de.jaltavik.mobile.android.base.eden.message.CreditCardPaymentFailed;
import de.jaltavik.mobile.android.base.eden.message.CreditCardPaymentSucceeded;
import de.jaltavik.mobile.android.base.eden.message.DatingSetUserFailed;
import de.jaltavik.mobile.android.base.eden.message.DatingUsers;
import de.jaltavik.mobile.android.base.eden.message.DisplayMessage;
import de.jaltavik.mobile.android.base.eden.message.EmptySignalPacket;
import de.jaltavik.mobile.android.base.eden.message.EmptyPacket;
import de.jaltavik.mobile.android.base.eden.message.SignalD;
import de.jaltavik.mobile.android.base.eden.message.SignalF;
import de.jaltavik.mobile.android.base.eden.message.SignalG;
import de.jaltavik.mobile.android.base.eden.message.SignalH;
import de.jaltavik.mobile.android.base.eden.message.SignalL;
import de.jaltavik.mobile.android.base.eden.message.EmptyResponse;
import de.jaltavik.mobile.android.base.eden.message.ExtendedCard;
import de.jaltavik.mobile.android.base.eden.message.ReadExtendedCardFailed;
import de.jaltavik.mobile.android.base.eden.message.FileTransfer;
import de.jaltavik.mobile.android.base.eden.message.Favorite;
import de.jaltavik.mobile.android.base.eden.message.Favorites;
import de.jaltavik.mobile.android.base.eden.message.FourValues;
import de.jaltavik.mobile.android.base.eden.message.GetVisitorsFailed;
import de.jaltavik.mobile.android.base.eden.message.IdAndTextMessage;
import de.jaltavik.mobile.android.base.eden.message.InAppPayload;
import de.jaltavik.mobile.android.base.eden.message.InAppProducts;
import de.jaltavik.mobile.android.base.eden.message.InsertUser;
import de.jaltavik.mobile.android.base.eden.message.IntByteValue;
import de.jaltavik.mobile.android.base.eden.message.IntListPacket;
import de.jaltavik.mobile.android.base.eden.message.IntPair;
import de.jaltavik.mobile.android.base.eden.message.IntPairEmpty;
import de.jaltavik.mobile.android.base.eden.message.IntPairMessage;
import de.jaltavik.mobile.android.base.eden.message.IntValue;
import de.jaltavik.mobile.android.base.eden.message.IntValueMessage;
import de.jaltavik.mobile.android.base.eden.message.KillLogout;
import de.jaltavik.mobile.android.base.eden.message.LastEvent;
import de.jaltavik.mobile.android.base.eden.message.LastVisitors;
import de.jaltavik.mobile.android.base.eden.message.LimitationStatus;
import de.jaltavik.mobile.android.base.eden.message.LocationUpdate;
import de.jaltavik.mobile.android.base.eden.message.LogonFailure;
import de.jaltavik.mobile.android.base.eden.message.LogonNameAvailability;
import de.jaltavik.mobile.android.base.eden.message.MailReceived;
import de.jaltavik.mobile.android.base.eden.message.MobileConfiguration;
import de.jaltavik.mobile.android.base.eden.message.MobileFirstMonthFailed;
import de.jaltavik.mobile.android.base.eden.message.MobileHasToPay;
import de.jaltavik.mobile.android.base.eden.message.MyIpAddress;
import de.jaltavik.mobile.android.base.eden.message.MyTcpIdAndVersion;
import de.jaltavik.mobile.android.base.eden.message.NewCard;
import de.jaltavik.mobile.android.base.eden.message.NewPaperFailure;
import de.jaltavik.mobile.android.base.eden.message.NewspaperInfo;
import de.jaltavik.mobile.android.base.eden.message.NoOpMessage;
import de.jaltavik.mobile.android.base.eden.message.OldRanking;
import de.jaltavik.mobile.android.base.eden.message.PasswordForgotten;
import de.jaltavik.mobile.android.base.eden.message.PasswordForgottenFailed;
import de.jaltavik.mobile.android.base.eden.message.PaymentStatus;
import de.jaltavik.mobile.android.base.eden.message.PaymentUrl;
import de.jaltavik.mobile.android.base.eden.message.PaymentUrlFailure;
import de.jaltavik.mobile.android.base.eden.message.PictureCertificateChanged;
import de.jaltavik.mobile.android.base.eden.message.PictureDeleted;
import de.jaltavik.mobile.android.base.eden.message.ProductPrice;
import de.jaltavik.mobile.android.base.eden.message.ProfileData;
import de.jaltavik.mobile.android.base.eden.message.ReadMailFailed;
import de.jaltavik.mobile.android.base.eden.message.ReloadPacket;
import de.jaltavik.mobile.android.base.eden.message.RemoveUser;
import de.jaltavik.mobile.android.base.eden.message.RemoveUsersFromServer;
import de.jaltavik.mobile.android.base.eden.message.ResetPacket;
import de.jaltavik.mobile.android.base.eden.message.Reset;
import de.jaltavik.mobile.android.base.eden.message.RsaKeys;
import de.jaltavik.mobile.android.base.eden.message.Saldo;
import de.jaltavik.mobile.android.base.eden.message.ServerConfig;
import de.jaltavik.mobile.android.base.eden.message.ServerFlags;
import de.jaltavik.mobile.android.base.eden.message.ServerTime;
import de.jaltavik.mobile.android.base.eden.message.ServerVersion;
import de.jaltavik.mobile.android.base.eden.message.ServiceInserted;
import de.jaltavik.mobile.android.base.eden.message.ServiceRemoved;
import de.jaltavik.mobile.android.base.eden.message.SessionId;
import de.jaltavik.mobile.android.base.eden.message.SetPasswordError;
import de.jaltavik.mobile.android.base.eden.message.SetPasswordFailed;
import de.jaltavik.mobile.android.base.eden.message.ShowAsVisitor;
import de.jaltavik.mobile.android.base.eden.message.SingleIntPacket;
import de.jaltavik.mobile.android.base.eden.message.SpecialActionToBecomeInhabitant;
import de.jaltavik.mobile.android.base.eden.message.StringListMessage;
import de.jaltavik.mobile.android.base.eden.message.StringValue;
import de.jaltavik.mobile.android.base.eden.message.StringVectorMessage;
import de.jaltavik.mobile.android.base.eden.message.SuperSonicCreditStatus;
import de.jaltavik.mobile.android.base.eden.message.SuperSonicPossibilities;
import de.jaltavik.mobile.android.base.eden.message.SuperSonicUseFailed;
import de.jaltavik.mobile.android.base.eden.message.TerminateUserFailed;
import de.jaltavik.mobile.android.base.eden.message.TerminateUserSucceeded;
import de.jaltavik.mobile.android.base.eden.message.Ticket;
import de.jaltavik.mobile.android.base.eden.message.ThreeIntMessage;
import de.jaltavik.mobile.android.base.eden.message.ThreeIntValues;
import de.jaltavik.mobile.android.base.eden.message.TwoIntMessage;
import de.jaltavik.mobile.android.base.eden.message.TwoIntValues;
import de.jaltavik.mobile.android.base.eden.message.UnreadMailCount;
import de.jaltavik.mobile.android.base.eden.message.UpdateBuddy;
import de.jaltavik.mobile.android.base.eden.message.UpdateDatingStatus;
import de.jaltavik.mobile.android.base.eden.message.UserColor;
import de.jaltavik.mobile.android.base.eden.message.UserInfoPacket;
import de.jaltavik.mobile.android.base.eden.message.UserIntPacket;
import de.jaltavik.mobile.android.base.eden.message.UserListChunk;
import de.jaltavik.mobile.android.base.eden.message.UserListHeader;
import de.jaltavik.mobile.android.base.eden.message.UserProfileUpdate;
import de.jaltavik.mobile.android.base.eden.message.WriteMailFailed;
import de.jaltavik.mobile.android.base.eden.message.WriteMessageFailed;

import java.io.DataInputStream;

public class PacketDispatcher {
    /**
     * Written by stop and read by the reader thread in both the loop condition and dispatch, so it
     * is volatile and any change is seen at once without locking.
     */
    private volatile boolean running = true;
    /**
     * Volatile because stop closes it from another thread while readPackets reads from it.
     */
    private volatile DataInputStream input;

    /**
     * The stream must be positioned at the first byte of a packet header, because readPackets
     * starts parsing at once with no resynchronisation.
     */
    public PacketDispatcher(DataInputStream input) {
        this.input = input;
    }

    /**
     * Clearing running first means a packet parsed after this point is read but never posted.
     * Closing the stream makes further reads fail, so readPackets can leave through its catch
     * block instead of waiting for the next loop check.
     */
    public void stop() {
        this.running = false;
        try {
            // Any exception from closing is swallowed, so stop can be called more than once or on
            // a stream that is already broken.
            this.input.close();
        } catch(Exception e) {}
    }

    /**
     * The task runs later on the handler's thread, where PacketTask.run passes ChatManager's
     * cardStore to the task's handle method. The body has already been read on the reader thread.
     */
    private void dispatch(PacketTask task) {
        // Checked after the packet was built, so stopping drops the task but does not stop its
        // body from being consumed.
        if (running)
            ChatManager.getInstance().uiHandler.post(task);
    }

    /**
     * Runs until stop is called or a read fails, blocking the calling thread. Any failure ends the
     * loop and surfaces as a single exception to the caller.
     */
    public final void readPackets() throws Exception {
        // Each pass handles exactly one packet: header, then body, then dispatch.
        while (running) {
            // Copied into a local so every read in one pass uses the same stream reference even if
            // the field is read concurrently.
            DataInputStream input = this.input;
            // Declared outside the try so the catch block can report it. If the stream fails
            // before the code is read, the reported code stays 0.
            short requestCode = 0;
            try {
                // 10-byte header: two single bytes, request code, a short, total length
                input.read();
                input.read();
                // Read as a signed big-endian short. Codes with the high bit set come out
                // negative, which is where the failure replies in this switch sit.
                requestCode = input.readShort();
                // This header field is read only to keep the stream aligned; its value is
                // discarded.
                input.readShort();
                // The total length counts the whole packet including its header. It is used only
                // when the code is unknown; known codes rely on their constructor to consume the
                // body.
                int length = input.readInt();

                new StringBuilder("received request ").append(requestCode).append(" with legth(").append(length).append(")");

                // For each known code the task constructor receives the stream and the next pass
                // reads its header from wherever that constructor left off. A constructor that
                // reads too few or too many bytes shifts every later packet. The order of cases
                // has no effect on which branch runs.
                switch(requestCode) {
                    // Both this code and -23393 produce the same failure type. Their positive
                    // counterparts, 23412 and 23393, produce the success type, which reads no
                    // body.
                    case -23412: {
                        dispatch(new CreditCardPaymentFailed(input));
                        break;
                    }
                    case -23393: {
                        dispatch(new CreditCardPaymentFailed(input));
                        break;
                    }
                    case -23151: {
                        dispatch(new BuddyAcceptFailed(input));
                        break;
                    }
                    // Either termination failure code is parsed the same way, mirroring 22005 and
                    // 22006, which both produce the success type.
                    case -22006:
                    case -22005: {
                        dispatch(new TerminateUserFailed(input));
                        break;
                    }
                    // Mirrors 18023, which produces AcceptDating. The negative code carries a
                    // failure body of its own type.
                    case -18023: {
                        dispatch(new AcceptDatingFailed(input));
                        break;
                    }
                    case -18021: {
                        dispatch(new DatingSetUserFailed(input));
                        break;
                    }
                    case -18001: {
                        dispatch(new NewPaperFailure(input));
                        break;
                    }
                    // Paired with 17008, which is parsed as an IdAndTextMessage.
                    case -17008: {
                        dispatch(new WriteMailFailed(input));
                        break;
                    }
                    case -17004: {
                        dispatch(new ReadMailFailed(input));
                        break;
                    }
                    // Paired with 15160, which produces PasswordForgotten.
                    case -15160: {
                        dispatch(new PasswordForgottenFailed(input));
                        break;
                    }
                    // The positive 15109 is body-less and produces SignalL, while this failure
                    // reads a body.
                    case -15109: {
                        dispatch(new SetPasswordFailed(input));
                        break;
                    }
                    case -15101: {
                        dispatch(new ChangePasswordFailed(input));
                        break;
                    }
                    // Paired with 13005, which is parsed as a TwoIntMessage.
                    case -13005: {
                        dispatch(new WriteMessageFailed(input));
                        break;
                    }
                    case -12063: {
                        dispatch(new ReadExtendedCardFailed(input));
                        break;
                    }
                    // Paired with 12013, which produces LastVisitors.
                    case -12013: {
                        dispatch(new GetVisitorsFailed(input));
                        break;
                    }
                    // Paired with 10990, which produces the body-less SignalH.
                    case -10990: {
                        dispatch(new SetPasswordError(input));
                        break;
                    }
                    // Paired with 10930, which produces the body-less SignalG.
                    case -10930: {
                        dispatch(new MobileFirstMonthFailed(input));
                        break;
                    }
                    // Five failure codes share one type. They are the negatives of 10110, 10120,
                    // 10130, 10411 and 10412, which all produce PaymentUrl.
                    case -10412:
                    case -10411:
                    case -10130:
                    case -10120:
                    case -10110: {
                        dispatch(new PaymentUrlFailure(input));
                        break;
                    }
                    // Paired with the 10321 to 10324 range, whose success replies are parsed by
                    // other types in this switch.
                    case -10323: {
                        dispatch(new SuperSonicUseFailed(input));
                        break;
                    }
                    // A logon failure is dispatched like any other task. The loop keeps reading,
                    // so ending the session is left to the handler.
                    case -10000: {
                        dispatch(new LogonFailure(input));
                        break;
                    }
                    // From here on the codes are positive and mostly carry data rather than
                    // errors.
                    case 10001: {
                        dispatch(new MyTcpIdAndVersion(input));
                        break;
                    }
                    case 10005: {
                        dispatch(new MyIpAddress(input));
                        break;
                    }
                    case 10009: {
                        dispatch(new AccountStatus(input));
                        break;
                    }
                    case 10018: {
                        dispatch(new ServerFlags(input));
                        break;
                    }
                    case 10027: {
                        dispatch(new IntValueMessage(input));
                        break;
                    }
                    // Built without the stream, so no body bytes are consumed. A packet with this
                    // code whose length exceeds its header would leave those bytes to be parsed as
                    // the next header.
                    case 10036: {
                        dispatch(new EmptyPacket());
                        break;
                    }
                    case 10050: {
                        dispatch(new ServerVersion(input));
                        break;
                    }
                    case 10051: {
                        dispatch(new ServerConfig(input));
                        break;
                    }
                    case 10052: {
                        dispatch(new LimitationStatus(input));
                        break;
                    }
                    case 10053: {
                        dispatch(new StringListMessage(input));
                        break;
                    }
                    // Each payment series has a URL reply at its base code, a status at base plus
                    // one and a body-less signal at base plus two. For example, 10120 gives
                    // PaymentUrl, 10121 gives PaymentStatus and 10122 gives EmptySignalPacket.
                    case 10110:
                    case 10120:
                    case 10130:
                    case 10411:
                    case 10412: {
                        dispatch(new PaymentUrl(input));
                        break;
                    }
                    // The status reply for the 10110, 10120 and 10130 series. No status code
                    // exists here for the 10411 and 10412 URLs.
                    case 10111:
                    case 10121:
                    case 10131: {
                        dispatch(new PaymentStatus(input));
                        break;
                    }
                    // All six codes map to one body-less task type, so each must arrive as a bare
                    // 10-byte header.
                    case 10112:
                    case 10122:
                    case 10132:
                    case 10404:
                    case 10810:
                    case 15116: {
                        dispatch(new EmptySignalPacket());
                        break;
                    }
                    case 10155: {
                        dispatch(new LogonNameAvailability(input));
                        break;
                    }
                    case 10321: {
                        dispatch(new SuperSonicCreditStatus(input));
                        break;
                    }
                    case 10322: {
                        dispatch(new SuperSonicPossibilities(input));
                        break;
                    }
                    // Body-less, like every case that constructs its task without the stream.
                    case 10324: {
                        dispatch(new SignalD());
                        break;
                    }
                    // Two unrelated codes share the body-less reset task. Code 10701 uses a
                    // separate Reset type, also without a body.
                    case 10403:
                    case 15115: {
                        dispatch(new ResetPacket());
                        break;
                    }
                    case 10500: {
                        dispatch(new DisplayMessage(input));
                        break;
                    }
                    case 10700: {
                        dispatch(new MobileConfiguration(input));
                        break;
                    }
                    case 10701: {
                        dispatch(new Reset());
                        break;
                    }
                    case 10753: {
                        dispatch(new StringVectorMessage(input));
                        break;
                    }
                    case 10801: {
                        dispatch(new InAppProducts(input));
                        break;
                    }
                    case 10802: {
                        dispatch(new ProductPrice(input));
                        break;
                    }
                    case 10804: {
                        dispatch(new InAppPayload(input));
                        break;
                    }
                    case 10910: {
                        dispatch(new MobileHasToPay(input));
                        break;
                    }
                    case 10920: {
                        dispatch(new SignalF());
                        break;
                    }
                    case 10930: {
                        dispatch(new SignalG());
                        break;
                    }
                    case 10950: {
                        dispatch(new SingleIntPacket(input));
                        break;
                    }
                    case 10990: {
                        dispatch(new SignalH());
                        break;
                    }
                    // Codes from 11001 to 11032 are user-list updates. Each has its own body
                    // layout, so none share a type.
                    case 11001: {
                        dispatch(new RemoveUser(input));
                        break;
                    }
                    case 11002: {
                        dispatch(new TwoIntValues(input));
                        break;
                    }
                    case 11003: {
                        dispatch(new UserColor(input));
                        break;
                    }
                    case 11004: {
                        dispatch(new NewCard(input));
                        break;
                    }
                    case 11012: {
                        dispatch(new InsertUser(input));
                        break;
                    }
                    case 11018: {
                        dispatch(new RemoveUsersFromServer(input));
                        break;
                    }
                    // Header and chunk arrive as separate packets with separate codes, and each is
                    // dispatched as its own task in the order received.
                    case 11031: {
                        dispatch(new UserListHeader(input));
                        break;
                    }
                    case 11032: {
                        dispatch(new UserListChunk(input));
                        break;
                    }
                    case 11100: {
                        dispatch(new LastEvent(input));
                        break;
                    }
                    case 11300: {
                        dispatch(new Ticket(input));
                        break;
                    }
                    // Another body-less code, so nothing after the header is consumed.
                    case 12004: {
                        dispatch(new NoOpMessage());
                        break;
                    }
                    case 12007: {
                        dispatch(new ProfileData(input));
                        break;
                    }
                    case 12013: {
                        dispatch(new LastVisitors(input));
                        break;
                    }
                    case 12031: {
                        dispatch(new CityNames(input));
                        break;
                    }
                    case 12035: {
                        dispatch(new CountryName(input));
                        break;
                    }
                    case 12036: {
                        dispatch(new LocationUpdate(input));
                        break;
                    }
                    // The positive code carries the card itself; its negative, -12063, is parsed
                    // by ReadExtendedCardFailed instead of a generic failure type.
                    case 12063: {
                        dispatch(new ExtendedCard(input));
                        break;
                    }
                    // Codes 12100 to 12132 produce picture and banner change tasks, each reading
                    // its own body.
                    case 12100: {
                        dispatch(new PictureDeleted(input));
                        break;
                    }
                    case 12101: {
                        dispatch(new FourValues(input));
                        break;
                    }
                    case 12121: {
                        dispatch(new PictureCertificateChanged(input));
                        break;
                    }
                    case 12132: {
                        dispatch(new CountryBannerChanged(input));
                        break;
                    }
                    // Shares its number with -13005, which produces WriteMessageFailed.
                    case 13005: {
                        dispatch(new TwoIntMessage(input));
                        break;
                    }
                    case 13006: {
                        dispatch(new ChatMessage(input));
                        break;
                    }
                    case 14001: {
                        dispatch(new IntPair(input));
                        break;
                    }
                    case 15003: {
                        dispatch(new CreditCardInvalid(input));
                        break;
                    }
                    case 15032: {
                        dispatch(new CreditCard(input));
                        break;
                    }
                    // Body-less like the other tasks built without the stream.
                    case 15099: {
                        dispatch(new EmptyResponse());
                        break;
                    }
                    // A success code with no body whose negative, -15109, does carry one.
                    case 15109: {
                        dispatch(new SignalL());
                        break;
                    }
                    case 15120: {
                        dispatch(new CreditCardAuthentication(input));
                        break;
                    }
                    // The success side of the -15160 failure.
                    case 15160: {
                        dispatch(new PasswordForgotten(input));
                        break;
                    }
                    case 15502: {
                        dispatch(new BarBonus(input));
                        break;
                    }
                    case 15503: {
                        dispatch(new BarBonusCreate(input));
                        break;
                    }
                    // The mail codes 17005, 17008 and 17014 each read a body. Only 17008 has a
                    // failure counterpart here.
                    case 17005: {
                        dispatch(new MailReceived(input));
                        break;
                    }
                    case 17008: {
                        dispatch(new IdAndTextMessage(input));
                        break;
                    }
                    case 17014: {
                        dispatch(new UnreadMailCount(input));
                        break;
                    }
                    case 18002: {
                        dispatch(new NewspaperInfo(input));
                        break;
                    }
                    case 18007: {
                        dispatch(new IntValue(input));
                        break;
                    }
                    case 18009: {
                        dispatch(new ArticlePrices(input));
                        break;
                    }
                    // Codes 18020 to 18023 are the dating replies. Only 18021 and 18023 have
                    // failure counterparts among the negative cases.
                    case 18020: {
                        dispatch(new DatingUsers(input));
                        break;
                    }
                    case 18022: {
                        dispatch(new UpdateDatingStatus(input));
                        break;
                    }
                    case 18023: {
                        dispatch(new AcceptDating(input));
                        break;
                    }
                    case 19512: {
                        dispatch(new SpecialActionToBecomeInhabitant(input));
                        break;
                    }
                    // Both termination codes produce the same success type, mirroring the shared
                    // failure type for -22005 and -22006.
                    case 22005:
                    case 22006: {
                        dispatch(new TerminateUserSucceeded(input));
                        break;
                    }
                    // Parsed and posted like other packets. Any disconnect it causes is up to its
                    // handler, and the loop continues until stop is called.
                    case 22007: {
                        dispatch(new KillLogout(input));
                        break;
                    }
                    case 23112: {
                        dispatch(new UserIntPacket(input));
                        break;
                    }
                    case 23130: {
                        dispatch(new Favorite(input));
                        break;
                    }
                    case 23132: {
                        dispatch(new Favorites(input));
                        break;
                    }
                    case 23140: {
                        dispatch(new BlockedUser(input));
                        break;
                    }
                    case 23142: {
                        dispatch(new BlockedUsers(input));
                        break;
                    }
                    // Success side of -23151, which produces BuddyAcceptFailed. Codes 23152 to
                    // 23155 cover other buddy-list updates.
                    case 23151: {
                        dispatch(new BuddyAcceptance(input));
                        break;
                    }
                    case 23152: {
                        dispatch(new BuddyDeleted(input));
                        break;
                    }
                    case 23154: {
                        dispatch(new BuddyList(input));
                        break;
                    }
                    case 23155: {
                        dispatch(new UpdateBuddy(input));
                        break;
                    }
                    case 23170: {
                        dispatch(new ShowAsVisitor(input));
                        break;
                    }
                    case 23172: {
                        dispatch(new StringValue(input));
                        break;
                    }
                    case 23180: {
                        dispatch(new CommunicationFlags(input));
                        break;
                    }
                    case 23181: {
                        dispatch(new IntByteValue(input));
                        break;
                    }
                    case 23200: {
                        dispatch(new UserInfoPacket(input));
                        break;
                    }
                    case 23201: {
                        dispatch(new ReloadPacket(input));
                        break;
                    }
                    case 23206: {
                        dispatch(new UserProfileUpdate(input));
                        break;
                    }
                    case 23210: {
                        dispatch(new ThreeIntValues(input));
                        break;
                    }
                    case 23212: {
                        dispatch(new IntListPacket(input));
                        break;
                    }
                    case 23216: {
                        dispatch(new IntPairMessage(input));
                        break;
                    }
                    case 23220: {
                        dispatch(new IntPairEmpty(input));
                        break;
                    }
                    case 23381: {
                        dispatch(new SessionId(input));
                        break;
                    }
                    case 23391: {
                        dispatch(new RsaKeys(input));
                        break;
                    }
                    // The success type is built without the stream, so these codes must carry no
                    // body. Their negatives do read one.
                    case 23412:
                    case 23393: {
                        dispatch(new CreditCardPaymentSucceeded());
                        break;
                    }
                    case 26004: {
                        dispatch(new FileTransfer(input));
                        break;
                    }
                    case 26005: {
                        dispatch(new ServiceInserted(input));
                        break;
                    }
                    case 26006: {
                        dispatch(new ServiceRemoved(input));
                        break;
                    }
                    case 26034: {
                        dispatch(new BinaryPayload(input));
                        break;
                    }
                    case 30002: {
                        dispatch(new ServerTime(input));
                        break;
                    }
                    case 31101: {
                        dispatch(new AccountData(input));
                        break;
                    }
                    case 31103: {
                        dispatch(new BankTransactions(input));
                        break;
                    }
                    case 31116: {
                        dispatch(new Saldo(input));
                        break;
                    }
                    // Dispatched like any other task. The reader loop itself does not stop here;
                    // it ends only through stop or a read failure.
                    case 31300: {
                        dispatch(new CloseConnection(input));
                        break;
                    }
                    // Five codes share one parser, so they must all use the same body layout.
                    case 32039:
                    case 32044:
                    case 32046:
                    case 32061:
                    case 32062: {
                        dispatch(new OldRanking(input));
                        break;
                    }
                    case 32049: {
                        dispatch(new ThreeIntMessage(input));
                        break;
                    }
                    case 32051: {
                        dispatch(new PlayerRankings(input));
                        break;
                    }
                    // For unknown codes the body is skipped so the next pass starts at a header.
                    default: {
                        // skip the body of unknown requests (length includes the 10-byte header)
                        for (int i = 0; i < length - 10; ++i)
                            input.read();
                        // No task is dispatched, so unknown packets are dropped silently.
                        break;
                    }
                }
            } catch (Exception e) {
                // Replaces whatever was thrown with a new exception whose message names only the
                // request code, then leaves readPackets. A stream closed by stop ends up here too.
                throw new Exception("Error in handling request " + requestCode);
            }
        }
    }

    private static final String CLASS_NAME = PacketDispatcher.class.getName();
}
