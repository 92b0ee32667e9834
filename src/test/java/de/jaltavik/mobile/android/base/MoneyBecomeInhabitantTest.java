/*
 * Walks a guest through the membership offer. The month price text is compared with the resource
 * string filled with the configured amount. Then the voucher row and the monthly term are picked,
 * and the pay button leads to the data screen. After password and e-mail are sent, the server's
 * refusal text must appear in that screen's error view, and isHidden must still be false.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import de.jaltavik.mobile.android.base.application.ChatManager;
import standin.StandInServers;

/** The become-inhabitant job of a guest: method and term, password and e-mail, then the payment, which the server refuses; the guest stays a guest. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class MoneyBecomeInhabitantTest {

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
    public void guestStaysAGuestWhenTheVoucherIsRefused() throws Exception {
        MainDrawerActivity drawer = MoneyDriver.openAccount("bernd", "bernd123");
        // the membership prices of the server's mobile configuration (10700)
        assertEquals(drawer.getString(R.string.paycontent_month_account, "15,- \u20AC"),
                ((TextView) drawer.findViewById(R.id.payment_month_account_description)).getText().toString());
        // isShown is false when the view or any parent is not visible, so this passes whether the
        // radio button or its row is hidden.
        assertFalse(drawer.findViewById(R.id.payment_radioButton_monthly_abo).isShown()); // no subscription offered here
        // The class runs in native graphics mode, so this screenshot draws the screen as it is
        // laid out.
        AppDriver.screenshot(drawer, "v4-become-inhabitant");
        // Method, term and pay are all clicked on the drawer screen before the data screen opens.
        drawer.findViewById(R.id.payment_paysafecard_layout).performClick();
        drawer.findViewById(R.id.payment_monthly_layout).performClick();
        drawer.findViewById(R.id.payment_pay_button).performClick();
        ActivityController<BecomeInhabitantEnterDataAndPayActivity> enter = AppDriver.follow(drawer, BecomeInhabitantEnterDataAndPayActivity.class);
        assertNotNull(enter);
        BecomeInhabitantEnterDataAndPayActivity screen = enter.get();
        // Looked up before the send so the wait below polls this view.
        TextView error = (TextView) screen.findViewById(R.id.select_payment_errorText);
        ((TextView) screen.findViewById(R.id.select_payment_password_editText)).setText("secret1");
        ((TextView) screen.findViewById(R.id.select_payment_email_editText)).setText("bernd@chat.example");
        screen.findViewById(R.id.select_payment_send_password).performClick();
        assertTrue(AppDriver.waitFor(() -> error.getVisibility() == View.VISIBLE));
        // The same refusal text the deposit test expects as a toast shows here inside the screen.
        assertEquals("This payment method is not offered here.", error.getText().toString());
        // isHidden stays false: the refused payment leaves the session as it was.
        assertFalse(ChatManager.getInstance().isHidden());
    }
}
