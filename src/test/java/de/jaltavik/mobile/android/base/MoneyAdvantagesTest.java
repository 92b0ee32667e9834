/*
 * Follows a guest from the messages row's invitation button to the advantages list, and from its
 * pay action to the membership page, which is then recreated. The list is read through its
 * ArrayAdapter. The position of the asked-for advantage's string picks the row whose freshly built
 * view is checked for the highlight colour.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServers;

/** The advantages job: a guest's members-only action shows the advantages of membership, whose pay button leads to the become-inhabitant page. */
@RunWith(RobolectricTestRunner.class)
public class MoneyAdvantagesTest {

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
    public void guestsCircularMessageShowsTheAdvantagesAndLeadsToMembership() throws Exception {
        MainDrawerActivity drawer = MoneyDriver.openRow("bernd", "bernd123", R.string.sidebar_messages);
        drawer.findViewById(R.id.send_invitation_button).performClick();
        ActivityController<AdvantagesActivity> advantages = AppDriver.follow(drawer, AdvantagesActivity.class);
        assertNotNull(advantages);
        android.widget.ListView list = advantages.get().getListView();
        // getPosition gives -1 when the string is not among the adapter's items.
        int row = ((android.widget.ArrayAdapter<String>) list.getAdapter()).getPosition(advantages.get().getString(R.string.Advantage_LetterToAll));
        // A new row view is built with getView and no recycled view, so the colour comes from the
        // adapter's own binding, not from what the list has laid out.
        TextView shown = (TextView) list.getAdapter().getView(row, null, list).findViewById(R.id.advantages_text);
        assertEquals(android.graphics.Color.YELLOW, shown.getCurrentTextColor()); // the asked-for advantage is marked
        // pay is invoked directly with a null view instead of a click on a button.
        advantages.get().pay(null);
        ActivityController<BecomeInhabitantFragmentActivity> become = AppDriver.follow(advantages.get(), BecomeInhabitantFragmentActivity.class);
        assertNotNull(become);
        assertNotNull(become.get().findViewById(R.id.payment_pay_button));
        become.recreate(); // a turn of the device: one payment page, not two over each other
        // Counting by type catches a second payment fragment added on recreation on top of the one
        // the fragment manager restores.
        assertEquals(1, become.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof BecomeInhabitantPaymentFragment).count());
    }
}
