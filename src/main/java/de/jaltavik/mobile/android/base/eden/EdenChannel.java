/*
 * Declares the commands the application can hand to the connection layer, one method per request:
 * logon and session, buddies, mail, dates, parties, rankings, payments, settings and device data.
 * Only isConnected returns a value; every other method is void, so any answer has to come back by
 * a separate route. The interface itself fixes no order of calls.
 */
package de.jaltavik.mobile.android.base.eden;

import de.jaltavik.mobile.android.base.application.Category;
import de.jaltavik.mobile.android.base.application.Profile;
import de.jaltavik.mobile.android.base.application.SuperSonicButtonEntry;
import de.jaltavik.mobile.android.base.billing.Purchase;

import java.io.ByteArrayOutputStream;

/**
 * Interface to send commands from application to the Eden Connection service
 */
public interface EdenChannel
{
    /**
     * The only query here; no send method reports failure, so this is the one thing a caller can
     * check before sending.
     */
    boolean isConnected();

    void sendPreferredLanguage(String s);

    void sendFromUrl(String s);

    /**
     * Four strings in a row; the hash is third and the app type last, and swapping any of them
     * still compiles.
     */
    void sendEventMask(String s, String s1, String hash, String appType);

    void sendTimeRequest();

    /**
     * The long sits second, between int values, unlike onPollRequest where it comes first.
     */
    void sendPollPackets(int packetCount, long startTime, int requestIndex, int window, int pollFlags, int timeout);

    void sendHeartbeat();

    /**
     * Three strings, then a boolean and an int; same-typed positional strings are easy to swap
     * without notice.
     */
    void sendLogon(String s, String s1, String s2, boolean l, int i);

    void sendLogout();

    void sendSyncRequest();

    void sendPingRequest();

    void requestLastMessage(int messageId);

    void requestExtendedCardOffline(Profile profile);

    void sendMessage(Profile profile, Category categoryNodeStorable);

    void sendGameInvitation(Profile profile, String s, int gameType, int i);

    void sendPartyRefresh();

    void sendPartyMessage(String s, int i);

    void requestPartyList();

    void sendMessageToAll(String s, int i);

    void sendVkData(Profile profile);

    void deleteGalleryPicture(int index);

    /**
     * The coordinates sit between a leading flag and two trailing strings.
     */
    void setMobileLocation(boolean flag, double latitude, double longitude, String s, String s1);

    void sendFlushRequest();

    void sendValueSetting(int value);

    void sendBooleanSetting(boolean value);

    void sendSupportMail(String s);

    void sendCredentials(String s, String s1);

    void sendInsertBuddy(String s);

    void sendDeleteBuddyNew(String s, String s1);

    void sendDeleteBuddy(String s);

    /**
     * The accepted flag carries the answer, so accepting and refusing go through this one call.
     */
    void sendAcceptBuddy(String s, String s1, boolean accepted);

    void sendMail(String s, String s1, String s2, boolean flag);

    void sendDeleteMail(int index);

    void requestPaysafeUrl(int amount);

    void sendSetPrePassword(String s, String s1);

    void requestPossibleDates(int kind);

    void sendPossibleDateStatus(String s, int i);

    void deleteDate(String s);

    void sendDateAnswer(String s, boolean accepted);

    void sendPasswordRequest(String s);

    void sendUnblockUser(String s);

    /**
     * Takes the name plus two ints, unlike sendUnblockUser, which takes the name alone.
     */
    void sendBlockUser(String s, int id, int messageType);

    void disconnect();

    void sendPingStatus();

    void sendStatusUpdate();

    void requestMyPlayerRanking(String s1, int id);

    /**
     * The stream's contents are the payload, sent alongside the service name and two values.
     */
    void sendServiceRequest(String serviceName, int serviceId, int requestId, ByteArrayOutputStream byteArrayOutputStream);

    void sendPlayerRanking(String s, int i, int i1, int i2, String s1);

    void requestPlayerRankings(String s);

    void sendClearRanking();

    void sendAckRequest();

    /**
     * All numeric fields are short (range −32768 to 32767), so an int such as 40000 must be cast
     * and then arrives as −25536.
     */
    void registerCreditCard(String creditCardNumber, String cardOwner, short cardType, short expire, String version, short value);

    /**
     * Same parameter layout as registerCreditCard.
     */
    void chargeCreditCard(String creditCardNumber, String cardOwner, short cardType, short expire, String version, short value);

    void sendCardStatus();

    void sendGooglePlayRequest();

    void sendGooglePlayCheck();

    void sendUsedGooglePlayPayload(String orderId, String developerPayload);

    /**
     * Takes the whole Purchase, whereas sendUsedGooglePlayPayload takes its order id and developer
     * payload as two strings.
     */
    void submitGooglePlayPurchase(Purchase purchase);

    void clearMessage(int id);

    void sendServerConfigRequest();

    void sendUserSanctionRemove(Profile profile);

    void sendUserSanctionTerminate(Profile profile);

    void checkLogonName(String s);

    void sendSessionRequest();

    void sendEnableCountryMatch(boolean enabled);

    void sendGetNextArticle(int i, int j);

    void sendCreateNewsArticle(int i, String s);

    void sendSuperSonicStatus(String user);

    void sendSuperSonicCreditsUse(SuperSonicButtonEntry entry);

    void sendArticleListRequest();

    void sendDeviceInfo();

    void sendAppStart();

    void sendGcmToken(String token);
}
