/*
 * Feeds SkatClient SKAT service messages built with SkatServer and checks the lists and state it
 * keeps. Every test starts from the same lobby: the user's id is 1 in the ChatManager singleton,
 * message 96 introduces players 1 to 3 with their id as value, and 101 follows, so later table
 * messages can name them. Knocks reach the test through the TableListener, which collects them in
 * knocks. Message numbers and values are the a and b of SkatServer.to.
 */
package de.jaltavik.mobile.android.base.skat;

import static de.jaltavik.mobile.android.base.skat.SkatServer.reply;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.skat.bidding.GameTable;
import de.jaltavik.mobile.android.base.skat.bidding.Player;
import de.jaltavik.mobile.android.base.skat.bidding.ScoreTally;

/** SkatClient's handling of the SKAT service's lobby messages: players, tables, knocks, statistics, rankings. */
@RunWith(RobolectricTestRunner.class)
public class SkatClientTest {

    private SkatClient client;
    private final List<Player> knocks = new ArrayList<Player>();

    @Before
    public void logOnToSkat() throws Exception {
        ChatManager.getInstance().myId = 1;
        client = new SkatClient(new SkatClient.TableListener() {
            public void refresh() {
            }

            public void onKnock(Player knockingPlayer) {
                knocks.add(knockingPlayer);
            }
        });
        for (int id = 1; id <= 3; id++) {
            // Players must be known before any table naming them arrives, and the value of message
            // 96 is the player's id.
            reply().z(true).z(false).s("player" + id, "player" + id).i(0, 0).z(false).l(0).to(client, 96, id);
        }
        reply().to(client, 101, 0);
    }

    @Test
    public void tablesAreSortedByFreeSeatsAndTheUsersOwnTableBecomesCurrent() throws Exception {
        // Message 154 describes table b: three seat ids, with 0 for an empty seat, then five more
        // ints. Table 101 is full and holds the user, and table 100 holds only player 2.
        reply().i(2, 3, 1).i(0, 0, 0, 7, 0).to(client, 154, 101); // full, with the user
        reply().i(2, 0, 0).i(0, 0, 0, 8, 0).to(client, 154, 100); // one player, two free seats
        assertEquals(2, client.rounds.size());
        // Table 100, with two free seats, sorts before the full table even though it arrived
        // later.
        assertEquals(100, client.rounds.get(0).roundType);
        GameTable full = client.rounds.get(1);
        // The user, id 1, sits at table 101, so it becomes currentRound; its first seat lists
        // player2.
        assertSame(full, client.currentRound);
        assertTrue(full.isSpecial);
        assertEquals("player2", full.players[0].name);

        reply().i(2, 0, 0).i(0, 0, 0, 8, 1).to(client, 154, 100); // a seat index other than 0 leaves the list
        assertEquals(1, client.rounds.size());

        // 152 closes table 101: it leaves the list, is marked final and, as the user's table,
        // clears currentRound.
        reply().to(client, 152, 101); // closed
        assertTrue(client.rounds.isEmpty());
        assertTrue(full.isFinal);
        assertNull(client.currentRound);
    }

    @Test
    public void aKnockCountsOnlyAtTheUsersOwnTableAndIsAnsweredOnce() throws Exception {
        // A knock is message 701 with the knocking player's id. In the lobby state it is dropped
        // without calling onKnock.
        reply().to(client, 701, 2); // in the lobby: ignored
        assertTrue(knocks.isEmpty());
        assertFalse(client.hasInvitingPlayer());

        client.setStatus(SkatClient.STATE_PLAYING); // the user's own table is open
        reply().to(client, 701, 2);
        assertEquals("player2", knocks.get(0).name);
        assertTrue(client.hasInvitingPlayer());
        // Answering clears the inviting player.
        client.sendInvitationAnswer(true);
        assertFalse(client.hasInvitingPlayer());
    }

    @Test
    public void aKnockTurnedAwayReturnsToTheLobbyAndTheTableCanNoLongerBeJoined() throws Exception {
        reply().i(2, 0, 0).i(0, 0, 0, 8, 0).to(client, 154, 100);
        GameTable table = client.findRound(100, false);
        // Asking for the table puts the client in table-wait and makes the table current before
        // any answer arrives.
        client.sendAccessTable(table, null);
        assertTrue(client.isTableWait());
        assertSame(table, client.currentRound);

        // 703 turns the request away with a text: the client moves to leaving, drops currentRound
        // and marks the table special.
        reply().s("The table is full").to(client, 703, 100);
        assertTrue(client.isLeaving());
        assertNull(client.currentRound);
        assertTrue(table.isSpecial);

        // A second request for the same table, answered with 702, leaves the client invited.
        client.sendAccessTable(client.findRound(100, false), null);
        reply().to(client, 702, 100);
        assertTrue(client.isInvited());
    }

    @Test
    public void statisticsGoToTheListOfTheirGameTypeInDateOrderAndAreTotalled() throws Exception {
        for (int i = 0; i < 7; i++) client.statistics[i] = new ScoreTally(); // as the statistics tab does before asking
        // Two entries for server game type 1 are sent, the later day first.
        for (int day : new int[] {12, 3}) {
            reply().s("", "").z(true).i(1)
                    .date(2026, 11, day, 20, 15, 0)
                    .i(3, 1).s("player1").i(40).s("player2").i(-20).s("player3").i(-20)
                    .z(true).i(9, 120).f(13.3f).z(false).to(client, 108, 0);
        }
        // server game type 1 is list 4; types 1, 2 and 6 count the entry's game count, the others one each
        assertEquals(2, client.statisticLists[4].size());
        // The earlier-day entry is stored first, so entries are ordered by date and not by
        // arrival.
        assertTrue(client.statisticLists[4].get(0).date.before(client.statisticLists[4].get(1).date));
        // gameCount 6 is 3 per entry twice, and wins 80 is player1's 40 twice. Draws and losses
        // come out at the 9 and 120 each entry carries.
        assertEquals(6, client.statistics[4].gameCount);
        assertEquals(80, client.statistics[4].wins);
        assertEquals(9, client.statistics[4].draws);
        assertEquals(120, client.statistics[4].losses);
    }

    @Test
    public void aRankingReplyFillsTheListOfItsTypeAndTheUsersOwnPlace() throws Exception {
        reply().i(2).z(true).s("player1").i(10, 250, 4)
                .z(true).s("player2").i(30, 900, 1).z(true).s("player3").i(20, 400, 2).z(false).to(client, 601, 0);
        // Of the three entries, two land in rankingLists[1] with player2's first. The entry under
        // the user's name, player1, becomes ownRankings[1].
        assertEquals(2, client.rankingLists[1].size());
        assertEquals("player2", client.rankingLists[1].get(0).name);
        assertEquals("player1", client.ownRankings[1].name);
    }

    @Test
    public void theServiceGoingDownEmptiesTheLobby() throws Exception {
        reply().i(2, 0, 0).i(0, 0, 0, 8, 0).to(client, 154, 100);
        // 26006 is the service going away: the client drops to the none state and forgets table
        // 100.
        client.handleServiceRequest(26006, 0, 0, new byte[0], "SKAT");
        assertTrue(client.isStateNone());
        assertTrue(client.rounds.isEmpty());
    }
}
