package de.jaltavik.mobile.android.base.eden;

import de.jaltavik.mobile.android.base.application.ListItem;
import de.jaltavik.mobile.android.base.application.NotifierItem;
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

    void onReady();

    void onValue(int value);

    void onValues(int value1, int value2);

    void onThreeValues(int value1, int value2, int value3);

    void onFourValues(int value1, int value2, int value3, int value4);

    void onSixValues(int value1, int value2, int value3, int value4, int value5, int value6);

    /**
     * Parameter order is positional: mixing up the many same-typed ints compiles but passes wrong
     * values.
     */
    void onDatedEntry(int value1, int value2, int value3, int value4, int value5, int value6, String text1,
            String text2, int value7, int value8, int value9, String text3, Date date, String text4);

    /**
     * Twenty values plus one flag, all passed by position; check the order against the caller
     * before changing.
     */
    void onValueBlock(int value1, int value2, int value3, int value4, int value5, boolean flag, int value6,
            int value7, int value8, int value9, int value10, int value11, int value12, int value13, int value14,
            int value15, int value16, int value17, int value18, int value19);

    void onIdsWithText(int value1, int value2, String text);

    void onTextEntry(int value1, int value2, String text, int value3);

    void onDetails(int value1, int value2, String text1, String text2, int value3, int value4, int value5,
            int value6, int value7, String text3, int value8, int value9, int value10, boolean flag, short code);

    /**
     * data and signature are handed over as received, for the purchase handler to check.
     */
    void onPurchase(int productID, int pid, byte[] data, String signature);

    void onSlot(int value, Slot slot);

    void onText(int value, String text);

    void onTextValue(int value1, String text, int value2);

    void onTextRecord(int value1, String text1, int value2, int value3, int value4, String text2);

    void onEntryState(int value1, String text, int value2, int value3, int value4, boolean flag1, int value5,
            int value6, boolean flag2, boolean flag3);

    void onIdWithTexts(int value, String text1, String text2);

    /**
     * Long positional list; the two short codes sit between the int groups, so order matters.
     */
    void onFullRecord(int value1, String text1, String text2, int value2, int value3, int value4, int value5,
            String text3, String text4, ArrayList<Integer> numbers, String text5, String text6, short code1,
            int value6, int value7, int value8, int value9, int value10, int value11, int value12, int value13,
            int value14, int value15, int value16, short code2, int value17, int value18, int value19,
            boolean flag, int value20);

    void onInfo(int value1, String text1, String text2, String text3, int value2, int value3, int value4,
            int value5, int value6, int value7, int value8, int value9, int value10, int value11, int value12);

    void onNumberList(int value, Vector<Integer> data);

    void onFlaggedText(int value, boolean flag, String text);

    void onData(int value, byte[] data);

    /**
     * The long comes first, ahead of the four ints.
     */
    void onTimedValues(long longValue, int value1, int value2, int value3, int value4);

    void onNotifierItem(NotifierItem element, int count);

    void onArticle(Article article);

    void onMessage(String text);

    void onMessageValue(String text, int value);

    void onMessageValues(String text, int value1, int value2);

    void onNamedValues(String text, int value1, int value2, int value3, int value4);

    void onNamedRecord(String text, int value1, int value2, int value3, int value4, int value5, int value6,
            int value7);

    void onNamedList(String text, int value1, int value2, int value3, int value4, ArrayList<Integer> numbers);

    void onNamedShortList(String text, int value1, int value2, int value3, ArrayList<Integer> numbers);

    void onNamedText(String text1, int value, String text2);

    void onKeyValue(String text1, String text2);

    void onFiveTexts(String text1, String text2, String text3, String text4, String text5);

    void onRecords(String text, Vector<Record> records);

    void onListItems(ArrayList<ListItem> items);

    void onPrices(Vector<PriceInfo> products);

    /**
     * Two separate lists of button entries, kept in this order.
     */
    void onSuperSonicButtons(Vector<SuperSonicButtonEntry> entries1, Vector<SuperSonicButtonEntry> entries2);

    void onFlag(boolean flag);

    void onFlagWithText(boolean flag, String text);

    void onStarted();

    void onStatus(int value);

    void onStatusChanged(int value1, int value2);

    void onStateChanged(int value1, int value2, int value3);

    void onTextChanged(int value, String text);

    void onTextValueChanged(int value1, String text, int value2);

    void onArticleRanges(int value, Vector<ArticleRange> ranges);

    void onNotice(String text);

    void onNamedValuesChanged(String text, int value1, int value2, int value3, int value4);

    void onKeyValueChanged(String text1, String text2);

    void onTextList(Vector<String> texts);

    void onStopped();

    void onCount(int value);

    void onCountChanged(int value1, int value2);

    void onTextReceived(int value, String text);

    void onStatusText(String text);

    void onTextPair(String text1, String text2);

    void onTextListChanged(Vector<String> texts);

    void onReset();

    void onUserId(int value);

    void onRange(int value1, int value2);

    void onTextUpdated(int value, String text);

    void onWarning(String text);

    void onRefresh();

    void onChannelId(int value);

    void onPosition(int value1, int value2);

    void onTextRemoved(int value, String text);

    void onName(String text);

    void onCleared();

    void onError(int value);

    void onTitle(String text);

    void onClosed();

    void onLevel(int value);

    void onUserName(String text);

    void onOpened();

    void onIndex(int value);

    void onChannelName(String text);

    void onCompleted();

    void onMode(int value);

    void onUrl(String text);

    void onCancelled();

    void onProgress(int value);

    void onCommand(String text);

    void onTimeout();

    void onResult(int value);

    void onLabel(String text);

    void onUpdated();

    void onNote(String text);

    void onFinished();

    void onDebugText(String text);

    void onChanged();

    void onOutput(String text);

    void onLog(String text);
}
