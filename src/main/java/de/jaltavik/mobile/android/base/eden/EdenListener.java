/*
 * Declares the callbacks through which server events reach the application: logon results, user,
 * buddy and party data, messages and mail, dating, payment and credit-card results, newspaper
 * articles and SuperSonic offers. Every method returns void, so an implementation reacts only by
 * side effect. Values arrive already split into primitives, strings, a Date, byte arrays and
 * Vector or ArrayList collections. Several methods take long runs of same-typed ints, where
 * position alone tells the values apart.
 */
package de.jaltavik.mobile.android.base.eden;

import de.jaltavik.mobile.android.base.application.BankTransaction;
import de.jaltavik.mobile.android.base.application.Notifier;
import de.jaltavik.mobile.android.base.application.Record;
import de.jaltavik.mobile.android.base.application.Slot;
import de.jaltavik.mobile.android.base.application.SuperSonicButtonEntry;
import de.jaltavik.mobile.android.base.billing.PriceInfo;
import de.jaltavik.mobile.android.base.newspaper.Article;
import de.jaltavik.mobile.android.base.newspaper.ArticleRange;

import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

/*
 * Interface to commands from the service to the application
 */
public interface EdenListener {

    /**
     * Some members, such as this one, requestRefresh and tryAutoLogon, carry no data and ask the
     * application to act.
     */
    void sendClientInfo();

    void requestRefresh();

    void handleKeyExchange(String str, String str2);

    void setAudioFlags(int i);

    void onSessionId(int i);

    void setSuperSonicEnabled(int i);

    void tryAutoLogon();

    void onServiceInserted(String str);

    void onServiceRemoved(String str);

    /**
     * Fifteen parameters; the boolean and the short come last.
     */
    void onUserInfo(int i, int i2, String str, String str2, int i3, int i4, int i5, int i6, int i7, String str3, int i8, int i9, int i10, boolean z, short s);

    /**
     * The long comes first here, before four ints, while sendPollPackets takes it second.
     */
    void onPollRequest(long j, int i, int i2, int i3, int i4);

    void onUserRemoved(int i, String str);

    void setServerTime(int i, int i2, int i3, int i4, int i5, int i6);

    void beginUserlist(int i, int i2);

    /**
     * Takes an int with raw bytes that the implementation decodes itself.
     */
    void onUserListChunk(int i, byte[] bArr);

    void onUserStatus(int i, String str, int i2);

    void onLogonDialogClosed();

    void onLogon(int i, String str, int i2, int i3, int i4, boolean z, int i5, int i6, boolean z2, boolean z3);

    void setProtectedUntil(int i);

    void setProtectedLevel(int i);

    void setPaymentState(int i, boolean z, String str);

    void onLogonFailed(int i, String str);

    void showDialog(String str);

    void showMessageDialog(String str);

    void updateLocation(int i, int i2);

    void onBuddyUpdate(String str, int i, int i2, int i3, int i4);

    void onBuddyEvent(String str, int i, int i2, int i3, int i4);

    void removeServerUsers(int i);

    /**
     * Fourteen parameters; the Date is the thirteenth, between two strings.
     */
    void deliverMessage(int i, int i2, int i3, int i4, int i5, int i6, String str, String str2, int i7, int i8, int i9, String str3, Date date, String str4);

    void onPlayerOut(int i, String str, int i2);

    void onPictureStatus(int i, int i2, int i3, int i4);

    void onKillLogout(int i, String str);

    void onUserFlags(int i, String str, int i2, int i3, int i4, String str2);

    /**
     * Thirty parameters in fixed order: twenty ints, six strings, two shorts, one boolean and an
     * ArrayList of Integer.
     */
    void onUserProfile(int i, String str, String str2, int i2, int i3, int i4, int i5, String str3, String str4, ArrayList<Integer> arrayList, String str5, String str6, short s, int i6, int i7, int i8, int i9, int i10, int i11, int i12, int i13, int i14, int i15, int i16, short s2, int i17, int i18, int i19, boolean z, int i20);

    void onProfileLoaded(int i, int i2, String str);

    void onMailListEvent(int i);

    void onCommunicationFlags(int i, int i2);

    void onFavorite(String str, int i, int i2);

    void onConnectionClosed(String str);

    void onLastVisitor(String str, int i, int i2, int i3, int i4, int i5, int i6, int i7);

    void onLastVisitorsReceived();

    void onSaldo(int i, int i2, int i3);

    void onPartyCleared();

    void onSetPasswordError(String str);

    void onAccountData(int i, int i2, String str, int i3);

    void onBlockedUser(String str);

    /**
     * Fifteen parameters: an int, three strings, then eleven ints.
     */
    void onMailReceived(int i, String str, String str2, String str3, int i2, int i3, int i4, int i5, int i6, int i7, int i8, int i9, int i10, int i11, int i12);

    void onNoMoreMails(int i);

    void onShowAsVisitor(boolean z);

    void onMailWritten(int i, String str);

    void onDatingCandidate(String str, int i, int i2, int i3, ArrayList<Integer> arrayList);

    void onDatingListChanged();

    void onDatingStatus(String str, int i, int i2, int i3, int i4, ArrayList<Integer> arrayList);

    void onPaymentUrl(String str);

    void onPaymentUrlFailed(String str);

    void onPartyFlagSet();

    void setServerFlag();

    void onPartyRefresh();

    void onSetPasswordFailed(String str);

    void onPaymentFailed(int i);

    /**
     * The payload arrives as a byte array plus a string, whereas sendServiceRequest takes its
     * payload as a stream.
     */
    void onServiceResponse(int i, int i2, byte[] bArr, String str);

    void onStatusText(String str, int i, String str2);

    /**
     * Collections here are Vectors, while onBankTransactions and the dating callbacks use
     * ArrayList; implementations must accept the declared type.
     */
    void onProfileEntries(String str, Vector<Record> vector);

    void onBankTransactions(ArrayList<BankTransaction> arrayList);

    void onCreditCardData(String str, String str2, String str3, String str4, String str5);

    void onCreditCardResult(boolean z, String str);

    void onCreditCardAuthentication(String str);

    void onPriceInfo(Vector<PriceInfo> vector);

    void onInAppPayload(String str);

    void onProductPrice(String str, String str2);

    /**
     * Twenty parameters: five ints, a boolean, then fourteen ints.
     */
    void onMobileConfiguration(int i, int i2, int i3, int i4, int i5, boolean z, int i6, int i7, int i8, int i9, int i10, int i11, int i12, int i13, int i14, int i15, int i16, int i17, int i18, int i19);

    void onPartyUpdate(Notifier notifier, int i);

    void onPartyMemberChange(int i, int i2, int i3);

    void onPartyUsers(int i, Vector<Integer> vector);

    void onPartyMessage(int i, Slot slot);

    void setPartyActive();

    void onPartyEnded(int i);

    void setMessageLimits(int i, int i2);

    void showToast(String str);

    void addIgnoredName(String str);

    void onLogonNameAvailability(String str, int i);

    void setUserCountry(String str, String str2);

    void onCountryBannerChanged(int i, String str, String str2);

    void onSpecialActionToBecomeInhabitant(int i, int i2);

    void onNewspaper(Article article);

    void onNewPaperArticleFailed();

    void setSuperSonicInfo(int i);

    void onSuperSonicCreditStatus(int i, String str);

    /**
     * Two separate Vectors of SuperSonicButtonEntry, the type that sendSuperSonicCreditsUse takes
     * back.
     */
    void onSuperSonicPossibilities(Vector<SuperSonicButtonEntry> vector, Vector<SuperSonicButtonEntry> vector2);

    void onSuperSonicUseFailed(String str);

    void onSuperSonicFlagSet();

    void onArticles(int i, Vector<ArticleRange> vector);

    void onNameListOne(Vector<String> vector);

    void onNameListTwo(Vector<String> vector);

    void clearBlocked();
}
