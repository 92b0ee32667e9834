package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServers;

/** The bank transactions job: the account screen's button opens the three tabs, filled from the server's answer. */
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
        MainDrawerActivity drawer = MoneyDriver.openAccount("anna", "anna123");
        drawer.findViewById(R.id.select_payment_show_transactions_button).performClick();
        ActivityController<BankTransactionsListActivity> list = AppDriver.follow(drawer, BankTransactionsListActivity.class);
        assertNotNull(list);
        BankTransactionsListActivity screen = list.get();
        android.widget.ListAdapter first = screen.getListAdapter();
        screen.findViewById(R.id.bank_transactions_select1).performClick();
        assertFalse(first == screen.getListAdapter());
        assertEquals(0, screen.getListAdapter().getCount());
    }
}
