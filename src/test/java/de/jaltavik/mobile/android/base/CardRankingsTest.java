/*
 * Stores one rating of bernd by dieter on the chat server, then opens bernd's card from anna's
 * user list. The card's ranking badge must show the number of ratings, one here. A tap on the
 * badge must open the list of ratings, showing the rater's name, the comment and the text of
 * R.string.correct.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import de.jaltavik.mobile.android.base.application.ChatManager;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.StandInServers;

/** The ratings other players gave: the card's ranking badge counts them and opens their list. */
@RunWith(RobolectricTestRunner.class)
public class CardRankingsTest {

    /**
     * Started before and stopped after each test.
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
    public void rankingBadgeOpensTheRatingsOfThePlayer() throws Exception {
        servers.chat.ratePlayer("dieter", "bernd", 8, 1, 12, "Fair player"); // after a game of Knobel
        ReadCardActivity card = CardDriver.readCardFromUserList("anna", "anna123", "bernd");
        TextView badge = (TextView) card.findViewById(R.id.readcard_ranking_image);
        assertTrue(AppDriver.waitFor(() -> badge.getVisibility() == View.VISIBLE && badge.length() > 0)); // the badge shows before the card is loaded
        // Exactly one rating was stored, so the badge reads 1.
        assertEquals("1", badge.getText().toString());
        // The tap waits until bernd's user record holds its entries, so it does not act on a
        // record that has not loaded yet.
        assertTrue(AppDriver.waitFor(() -> ChatManager.getInstance().findUserByName("bernd").entries != null));

        badge.performClick();
        ActivityController<RankingListActivity> ratings = AppDriver.follow(card, RankingListActivity.class);
        assertNotNull(ratings);
        View root = ratings.get().getWindow().getDecorView();
        // The rating list fills after a load, so the comment is waited for before the other texts
        // are read once.
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(root).contains("Fair player")));
        List<String> texts = AppDriver.texts(root);
        assertTrue(texts.contains("dieter"));
        assertTrue(texts.contains(card.getString(R.string.correct)));
    }
}
