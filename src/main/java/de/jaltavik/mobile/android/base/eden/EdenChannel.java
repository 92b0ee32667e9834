package de.jaltavik.mobile.android.base.eden;

import de.jaltavik.mobile.android.base.application.Category;
import de.jaltavik.mobile.android.base.application.Profile;
import de.jaltavik.mobile.android.base.application.SuperSonicButtonEntry;
import de.jaltavik.mobile.android.base.billing.Product;

import java.io.ByteArrayOutputStream;

/**
 * Interface to send commands from application to the Eden Connection service
 */
public interface EdenChannel
{
    void sendValue(int value);

    void sendValues(int value1, int value2);

    /**
     * The long sits second, between int values, unlike onTimedValues where it comes first.
     */
    void sendTimedValues(int value1, long longValue, int value2, int value3, int value4, int value5);

    void sendIdWithText(int value, String text);

    void sendSuperSonicButton(SuperSonicButtonEntry entry);

    void sendProfile(Profile profile);

    void sendProfileText(Profile profile, String text, int value1, int value2);

    void sendProduct(Product product);

    void sendText(String text);

    void sendTextValue(String text, int value);

    void sendTextValues(String text, int value1, int value2);

    void sendTextRecord(String text1, int value1, int value2, int value3, String text2);

    /**
     * The stream's contents are the payload, sent alongside the text and two values.
     */
    void sendData(String text, int value1, int value2, ByteArrayOutputStream stream);

    void sendTextPair(String text1, String text2);

    void sendFourTexts(String text1, String text2, String text3, String text4);

    void sendTextsWithFlag(String text1, String text2, String text3, boolean flag);

    void sendTextsWithFlagAndValue(String text1, String text2, String text3, boolean flag, int value);

    /**
     * Three texts and three short codes, interleaved by position.
     */
    void sendShortRecord(String text1, String text2, short code1, short code2, String text3, short code3);

    void sendTextPairWithFlag(String text1, String text2, boolean flag);

    void sendTextWithFlag(String text, boolean flag);

    void sendFlag(boolean flag);

    /**
     * Latitude and longitude are doubles in that order, after the flag.
     */
    void sendLocation(boolean flag, double latitude, double longitude, String text1, String text2);

    /**
     * Callers should check this before sending, since commands need a live connection.
     */
    boolean isReady();

    void requestRefresh();

    void sendIndex(int value);

    void sendProfileChange(Profile profile);

    void sendName(String text);

    void sendNameValue(String text, int value);

    void sendNamePair(String text1, String text2);

    /**
     * Same parameter layout as sendShortRecord.
     */
    void sendShortRecordChange(String text1, String text2, short code1, short code2, String text3, short code3);

    void sendFlagChange(boolean flag);

    void requestReload();

    void sendSelection(int value);

    void sendProfileUpdate(Profile profile);

    void sendCommand(String text);

    void sendCommandValue(String text, int value);

    void sendCommandPair(String text1, String text2);

    void requestSync();

    void sendChoice(int value);

    void sendProfileRemoval(Profile profile);

    void sendQuery(String text);

    void sendQueryValue(String text, int value);

    void sendQueryPair(String text1, String text2);

    void deleteDate(String text);

    void requestCancel();

    void sendOption(int value);

    void sendKey(String text);

    void requestConfirm();

    void sendPage(int value);

    void sendTitle(String text);

    void requestReset();

    void sendAmount(int value);

    void sendNote(String text);

    void requestClear();

    void sendChannel(String text);

    void requestLogout();

    void sendTarget(String text);

    void requestDisconnect();

    void sendToken(String text);

    void requestStatus();

    void sendLabel(String text);

    void requestAcknowledge();

    void requestRetry();

    void requestSkip();

    void requestAccept();

    void requestDecline();

    void requestJoin();

    void requestLeave();

    void requestOpen();

    /**
     * Takes a profile and a category instead of text.
     */
    void sendMessage(Profile profile, Category category);

    void requestClose();

    void requestStart();

    void requestStop();
}
