/*
 * Runs SkatOpenTableActivity under Robolectric against a SkatClient that has been given a
 * configuration message, and checks which screen the form starts instead of opening a table. The
 * client is registered in the ChatManager singleton so the activity finds it. The user's flags and
 * type are set per test before the form is opened.
 */
package de.jaltavik.mobile.android.base.skat;

import static de.jaltavik.mobile.android.base.skat.SkatServer.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import de.jaltavik.mobile.android.base.AdvantagesActivity;
import de.jaltavik.mobile.android.base.LogonActivity;
import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.SelectPaymentProviderActivity;
import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.skat.bidding.Player;

/** Who may open which Skat table: the fee of a DSKV table and the tables kept for members. */
@RunWith(RobolectricTestRunner.class)
public class SkatOpenTableRulesTest {

    private SkatClient client;

    /** In the lobby, where a DSKV table of the first amount costs 500. */
    @Before
    public void enterTheLobby() throws Exception {
        Robolectric.buildActivity(LogonActivity.class).setup(); // the start
        client = new SkatClient(new SkatClient.TableListener() {
            public void refresh() {
            }

            public void onKnock(Player knockingPlayer) {
            }
        });
        ChatManager.getInstance().skatGame = client;
        // Message 800 is a run of ints: 0, then 500, 0, 0, six zeros, 0, 0, 120000, twelve zeros
        // and a last 0. The 500 is what the member below is asked to pay.
        SkatServer config = reply().i(0).i(500, 0, 0);
        for (int i = 0; i < 6; i++) config.i(0);
        config.i(0, 0, 120000);
        for (int i = 0; i < 12; i++) config.i(0);
        config.i(0).to(client, 800, 0);
        reply().to(client, 101, 0);
    }

    /**
     * Picks the kind radio button (kind 2, or else kind 0), presses open and returns the intent
     * the form started, or null if it started none.
     */
    private Intent open(int kind) {
        SkatOpenTableActivity form = Robolectric.buildActivity(SkatOpenTableActivity.class).setup().get();
        form.findViewById(kind == 2 ? R.id.skat_open_table_select_kind2 : R.id.skat_open_table_select_kind0).performClick();
        form.open(new View(form));
        return shadowOf(form).getNextStartedActivity();
    }

    @Test
    public void aMemberShortOfTheFeeIsSentToPayTheDifference() {
        // Flag value 4 marks a member. No balance is set here, and the payment screen is asked for
        // the full 500 as text.
        ChatManager.getInstance().userFlags = 4; // member
        Intent next = open(2);
        assertEquals(SelectPaymentProviderActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("500", next.getStringExtra("value"));
        assertTrue(client.isLeaving()); // nothing opened
    }

    @Test
    public void aFullAccountWithoutMembershipIsShownTheAdvantagesInsteadOfATable() {
        // With no member flag but user type 1, the form shows the advantages screen instead of
        // charging or opening.
        ChatManager.getInstance().userFlags = 0;
        ChatManager.getInstance().userType = 1;
        Intent next = open(0);
        assertEquals(AdvantagesActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(client.isLeaving());
    }
}
