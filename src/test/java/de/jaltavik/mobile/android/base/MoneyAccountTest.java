/*
 * Has the server credit an inhabitant and logs that user on, waiting until the app's session holds
 * the account. The formatted balance is then looked for among the screen's texts, and the pay
 * button is followed to the deposit screen.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.jaltavik.mobile.android.base.application.ChatManager;
import standin.StandInServers;

/** The account job: an inhabitant's drawer row shows the balance the server reports and leads on to the deposit screen. */
@RunWith(RobolectricTestRunner.class)
public class MoneyAccountTest {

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
    public void accountShowsTheBalanceTheServerReports() throws Exception {
        servers.chat.grantCredit("anna", 750);
        MainDrawerActivity drawer = MoneyDriver.openAccount("anna", "anna123");
        // The session's account name is only there some time after logon, so the balance text is
        // checked once it is set.
        assertTrue(AppDriver.waitFor(() -> "anna".equals(ChatManager.getInstance().accountName)));
        String balance = drawer.getString(R.string.your_account_balance_amounts_to, ChatManager.formatMoneyCr(750));
        // startsWith rather than equals lets the check pass when the shown text goes on after the
        // formatted amount.
        assertTrue(AppDriver.texts(drawer.getWindow().getDecorView()).stream().anyMatch(t -> t.startsWith(balance)));
        drawer.findViewById(R.id.select_payment_pay_button).performClick();
        assertNotNull(AppDriver.follow(drawer, DepositActivity.class));
    }
}
