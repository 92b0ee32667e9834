/*
 * Opens the deposit screen, picks the card method and the 1000 amount, and checks that the card
 * form receives that amount as a string extra. Every field is filled through typeKeys, which sends
 * key events as a keyboard would. After the form is sent, the server's refusal arrives as a toast
 * and the form must not finish.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.StandInServers;

/** The credit card job: from the deposit screen to the card form, typed in and sent; the server charges nothing and the form stays open. */
@RunWith(RobolectricTestRunner.class)
public class MoneyCreditCardTest {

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
    public void creditCardPaymentIsRefusedAndTheFormStaysOpen() throws Exception {
        DepositActivity deposit = MoneyDriver.openDeposit();
        deposit.findViewById(R.id.payment_creditcard_layout).performClick();
        deposit.findViewById(R.id.payment_1000_layout).performClick();
        deposit.pay(null);
        ActivityController<PayByCreditCardActivity> card = AppDriver.follow(deposit, PayByCreditCardActivity.class);
        assertNotNull(card);
        PayByCreditCardActivity form = card.get();
        // The amount travels in the intent as the string "1000", not as a number.
        assertEquals("1000", form.getIntent().getStringExtra("amount"));
        typeKeys(form, R.id.pay_by_creditcard_name, "Muster");
        typeKeys(form, R.id.pay_by_creditcard_firstname, "Anna");
        typeKeys(form, R.id.pay_by_creditcard_cardnumber, "4111111111111111");
        typeKeys(form, R.id.pay_by_creditcard_month, "12");
        typeKeys(form, R.id.pay_by_creditcard_year, "2030");
        typeKeys(form, R.id.pay_by_creditcard_cvc2, "123");
        form.send(null);
        assertTrue(AppDriver.waitFor(() -> "The card was not charged.".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(form.isFinishing());
    }

    /** The user taps the field and types the text on the keyboard, one key at a time. */
    private static void typeKeys(PayByCreditCardActivity form, int field, String text) {
        // requestFocus must succeed, or the key events below would go to whichever field held
        // focus before.
        assertTrue(form.findViewById(field).requestFocus());
        // The virtual keyboard map turns the text into key events for each character, and the
        // activity dispatches them to the focused field, as typing would.
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray())) form.dispatchKeyEvent(key);
        // Reading the field back proves every key arrived in that field.
        assertEquals(text, ((TextView) form.findViewById(field)).getText().toString());
    }
}
