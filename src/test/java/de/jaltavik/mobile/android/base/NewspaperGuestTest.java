/*
 * Plays a guest reading a rubric that another user filled. A ChatPeer connection first writes 25
 * articles straight to the server. Then the guest logs on through the app, opens the international
 * rubric and scrolls; the list loads 20 articles per page, newest first, and the rest when the
 * last row of the page is selected. Finally the guest tries to write and is led from the create
 * button through the advantages screen to the membership payment screen.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import java.io.DataOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.jaltavik.mobile.android.base.newspaper.NewsPaperArticleListActivity;
import standin.StandInServers;

/** A guest in the newspaper: a rubric read page by page, and membership offered when writing. */
@RunWith(RobolectricTestRunner.class)
public class NewspaperGuestTest {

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
    public void aGuestReadsARubricTwentyArticlesAtATimeAndIsOfferedMembershipToWrite() throws Exception {
        // anna, on her own device, has written 25 articles in the international rubric (17; 18 as sent)
        ChatPeer anna = new ChatPeer("anna", "anna123");
        for (int i = 1; i <= 25; i++) {
            // Each article is one message with id 18000: the rubric as sent as an int, then three
            // UTF strings, of which only the middle one carries the text.
            DataOutputStream out = anna.start(18000);
            out.writeInt(18);
            out.writeUTF("");
            out.writeUTF("Article " + i);
            out.writeUTF("");
        }
        DataOutputStream newest = anna.start(18001);
        newest.writeInt(18);
        newest.writeInt(-1);
        newest.flush();
        // The peer waits for an 18002 answer to the 18001 message, so the earlier writes have
        // reached the server before the guest logs on; null would mean no answer came.
        assertNotNull(anna.await(18002));

        MainDrawerActivity drawer = AppDriver.logOn("bernd", "bernd123").get();
        SettingsJobsTest.openDrawerRow(drawer, R.string.sidebar_news, android.R.id.list);
        NewsPaperArticleListActivity list = NewspaperJobsTest.openRubric(drawer, drawer.getString(R.string.rubric_international));
        ListView rows = list.getListView();
        // The first page holds 20 of the 25 articles and already includes the newest one, Article
        // 25.
        assertTrue(AppDriver.waitFor(() -> rows.getAdapter().getCount() == 20));
        assertTrue(AppDriver.texts(rows).contains("Article 25"));

        // scrolled to the end of the page, the rest follows
        rows.setSelection(19);
        assertTrue(AppDriver.waitFor(() -> rows.getAdapter().getCount() == 25));
        rows.setSelection(24);
        // Article 1 is the oldest, so it is only drawn once the list is scrolled to its last
        // position, 24.
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(rows).contains("Article 1")));

        // writing is for members: the advantages screen, then the membership payment
        list.findViewById(R.id.newspaper_article_list_createButton).performClick();
        AdvantagesActivity advantages = AppDriver.follow(list, AdvantagesActivity.class).get();
        advantages.findViewById(R.id.advantages_inhabitant_button).performClick();
        BecomeInhabitantFragmentActivity payment = AppDriver.follow(advantages, BecomeInhabitantFragmentActivity.class).get();
        assertTrue(AppDriver.waitFor(() -> payment.findViewById(R.id.payment_pay_button) != null));
        anna.close();
    }
}
