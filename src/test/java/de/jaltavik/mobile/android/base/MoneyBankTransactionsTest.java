/*
 * Gives an inhabitant 400 in credit, spends it all with a circular message, then opens the bank
 * transactions list from the account screen and checks its two bookings and its tab filters. The
 * balance is awaited at 400 and then at 0, so the list only opens once both bookings exist. After
 * the first answer the screen is paused, stopped, restarted and resumed, and a touch is sent at
 * once. The list must therefore lay out its rows again once it refills.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import de.jaltavik.mobile.android.base.application.BankTransaction;
import de.jaltavik.mobile.android.base.application.ChatManager;
import standin.StandInServers;

/**
 * The bank transactions job: the account screen's button opens the three tabs, filled from the
 * server's answer: all bookings, the incoming (a deposit) and the outgoing (a circular message's price).
 */
@RunWith(RobolectricTestRunner.class)
public class MoneyBankTransactionsTest {

    private StandInServers servers;

    @Before
    public void startServers() throws Exception {
        servers = AppDriver.startServers();
    }

    @After
    public void stopServers() {
        servers.stop();
    }

    @Test
    public void bankTransactionsShowTheTabsOfTheAccount() throws Exception {
        servers.chat.grantCredit("anna", 400);
        MainDrawerActivity drawer = MoneyDriver.openRow("anna", "anna123", R.string.sidebar_messages);
        // The message is only written once the granted credit shows in the app's total.
        assertTrue(AppDriver.waitFor(() -> ChatManager.getInstance().getTotalCount() == 400));
        drawer.findViewById(R.id.send_invitation_button).performClick();
        WriteCircularMessage write = AppDriver.follow(drawer, WriteCircularMessage.class).get();
        ((EditText) write.findViewById(R.id.circular_message_text_edit)).setText("Hallo alle");
        write.send(null);
        // A total of 0 shows the message's price took the whole 400, which gives the outgoing
        // booking checked at the end.
        assertTrue(AppDriver.waitFor(() -> ChatManager.getInstance().getTotalCount() == 0));

        MoneyDriver.pick(drawer, R.string.sidebar_account_management);
        drawer.findViewById(R.id.select_payment_show_transactions_button).performClick();
        ActivityController<BankTransactionsListActivity> list = AppDriver.follow(drawer, BankTransactionsListActivity.class);
        assertNotNull(list);
        BankTransactionsListActivity screen = list.get();
        // Two bookings: the grant and the charge.
        assertTrue(AppDriver.waitFor(() -> screen.getListAdapter().getCount() == 2));
        // Home and back, then a tap on a booking before the server's new answer: the tap lays the list out
        list.pause().stop();
        list.restart().resume();
        ListView rows = screen.getListView();
        View booking = rows.getChildAt(0);
        // The touch goes to the first row's vertical middle, top + height / 2; for a row at 0 that
        // is 100 high, that is 50, passed as both y values to touch.
        float y = booking.getTop() + booking.getHeight() / 2f;
        AppDriver.touch(rows, booking.getWidth() / 2f, y, y);
        assertTrue(AppDriver.waitFor(() -> {
            // Each poll measures the list at exactly 480 by 800 and lays it out, so getChildCount
            // counts the rows built from the adapter's current items.
            rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            rows.layout(0, 0, 480, 800);
            return rows.getChildCount() == 2; // the bookings show again after the answer
        }));
        // The all-bookings adapter is kept so the tab clicks below can be shown to replace it.
        android.widget.ListAdapter first = screen.getListAdapter();
        // the newest booking first, each with the balance after it
        assertEquals(0, ((BankTransaction) first.getItem(0)).balance);
        assertEquals(400, ((BankTransaction) first.getItem(1)).balance);
        screen.findViewById(R.id.bank_transactions_select1).performClick();
        // A tab installs a new adapter instead of filtering the old one.
        assertFalse(first == screen.getListAdapter());
        assertEquals(1, screen.getListAdapter().getCount());
        assertEquals(400, ((BankTransaction) screen.getListAdapter().getItem(0)).amount);
        screen.findViewById(R.id.bank_transactions_select2).performClick();
        // The outgoing tab's only booking is the message's price, booked as a negative amount to
        // the receiver checked below.
        BankTransaction charge = (BankTransaction) screen.getListAdapter().getItem(0);
        assertEquals(-400, charge.amount);
        assertEquals("Town-Treasury", charge.receiver);
        assertEquals("Circular message", charge.text);
    }
}
