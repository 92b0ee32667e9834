/*
 * Drives the payment check end to end against the servers that AppDriver.startServers starts. A
 * logged-on user without credit writes a circular message, and the test follows the app from the
 * messages row through the writing screen to the payment-provider screen. Each step uses
 * AppDriver.follow to pick up the screen that the previous step started, so the steps must run in
 * this order.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import de.jaltavik.mobile.android.base.application.ChatManager;
import standin.StandInServers;

/** The payment check: an inhabitant without credit who sends a circular message is sent to the payment screen with the amount missing; nothing is sent. */
@RunWith(RobolectricTestRunner.class)
public class MoneyPaymentCheckTest {

    /**
     * Started fresh before each test and stopped after it, so each test begins with newly started
     * servers.
     */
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
    public void circularMessageWithoutCreditLeadsToThePaymentScreen() throws Exception {
        MainDrawerActivity drawer = MoneyDriver.openRow("anna", "anna123", R.string.sidebar_messages);
        // Waits until the chat logon has set the account name, so the click on the invitation
        // button does not run ahead of the logon.
        assertTrue(AppDriver.waitFor(() -> ChatManager.getInstance().accountName != null));
        drawer.findViewById(R.id.send_invitation_button).performClick();
        ActivityController<WriteCircularMessage> write = AppDriver.follow(drawer, WriteCircularMessage.class);
        assertNotNull(write);
        ((TextView) write.get().findViewById(R.id.circular_message_text_edit)).setText("Hello all");
        // The send handler is called directly, with no view passed in.
        write.get().send(null);
        ActivityController<SelectPaymentProviderActivity> pay = AppDriver.follow(write.get(), SelectPaymentProviderActivity.class);
        assertNotNull(pay);
        // The missing amount travels as a string extra, so it is parsed before the check that it
        // is above zero; a missing extra would make parseInt throw.
        assertTrue(Integer.parseInt(pay.get().getIntent().getStringExtra("value")) > 0);
        assertTrue(AppDriver.waitFor(() -> pay.get().findViewById(R.id.select_payment_pay_button) != null));
        pay.recreate(); // a turn of the device: one payment screen, not two over each other
        // After the recreation the fragment manager must hold exactly one PaymentProviderFragment;
        // a second one added on top would make the count 2.
        assertEquals(1, pay.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof PaymentProviderFragment).count());
    }
}
