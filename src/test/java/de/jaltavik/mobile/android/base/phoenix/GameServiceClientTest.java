/*
 * Drives GameServiceClient with the byte replies its service sends and checks the tables, players
 * and status numbers it keeps and the callbacks it makes. setUp fixes the user's id at 7 in the
 * ChatManager singleton and wires a listener that appends every callback to heard, so tests can
 * assert on the sequence of events. Most tests run lobby() first, because a table is kept only
 * when its lobby table and all its players are already known. Status values are compared as the
 * bare numbers the client stores.
 */
package de.jaltavik.mobile.android.base.phoenix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import de.jaltavik.mobile.android.base.application.ChatManager;

/** How the Knobel/Backgammon/MauMau lobby client reads its service's replies into tables and states. */
@RunWith(RobolectricTestRunner.class)
public class GameServiceClientTest {

    private final List<String> heard = new ArrayList<String>();
    private GameServiceClient client;

    @Before
    public void setUp() {
        // Table 104 below becomes currentTable only because player 7 at it matches this id, so the
        // id is set before any reply.
        ChatManager.getInstance().myId = 7;
        GameServiceClient.ServiceListener listener = new GameServiceClient.ServiceListener() {
            public void onUpdated() {
                heard.add("updated");
            }

            public void onMessage(String message) {
                heard.add("message " + message);
            }

            public void onKnockRequested(PhoenixTable player) {
                heard.add("knock " + player.name);
            }
        };
        // No test here looks at achievements, rankings or statistics, so the handler ignores them.
        GameServiceClient.StreamDataHandler handler = new GameServiceClient.StreamDataHandler() {
            public void handleAchievementData(DataInputStream stream) {
            }

            public void handleRankingData(DataInputStream stream) {
            }

            public void handleStatisticsData(DataInputStream stream) {
            }
        };
        client = new GameServiceClient("KNOBEL", 2, listener, handler, "a");
    }

    /** A 26004 reply of the service for session 1, built as the server writes it. */
    private boolean reply(int request, Object... fields) throws IOException {
        // Each field becomes an int, a UTF text or, for anything else, a boolean, in the order
        // given; any other type fails on the Boolean cast. Every reply goes to session 1 under the
        // name "knobel", while the client was made with "KNOBEL", and the case difference does not
        // stop it.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        for (Object field : fields) {
            if (field instanceof Integer) out.writeInt((Integer) field);
            else if (field instanceof String) out.writeUTF((String) field);
            else out.writeBoolean((Boolean) field);
        }
        return client.handleServiceRequest(26004, request, 1, bytes.toByteArray(), "knobel");
    }

    private void lobby() throws IOException {
        // Sets up two lobby tables with ids 1 and 2, the known players 7, 8 and 9 (the user among
        // them), and then a 111 with no fields.
        reply(105, 1, "two players", 2, 0, 1, 0, 2, 0, 0);
        reply(105, 2, "three players", 3, 0, 1, 250, 3, 250, 0);
        for (int id : new int[] {7, 8, 9}) reply(115, id, "user" + id, 0, 0, 0, false, 60);
        reply(111);
    }

    @Test
    public void tablesAreSortedByStatusAndTypeAndLeaveWithAnUnknownPlayer() throws IOException {
        lobby();
        assertEquals(3, client.players.size());
        // A table reply carries the table id, the lobby table id, a field that becomes 2 once the
        // game starts, the participant count, an id and value pair per participant, two flags and
        // an int.
        reply(135, 100, 1, 1, 1, 8, 1000, false, false, 0);
        reply(135, 101, 2, 1, 1, 9, 1000, false, false, 0);   // higher type: listed first
        reply(135, 102, 5, 1, 1, 9, 1000, false, false, 0);   // unknown game type: skipped
        reply(135, 103, 1, 1, 1, 8, 1000, false, true, 0);    // second flag: ignored
        assertEquals(2, client.openTables.size());
        assertEquals(101, client.openTables.get(0).tableId);
        // Table 100 names lobby table 1 in its second field, and the client links it to that same
        // object.
        assertSame(client.findLobbyTableById(1), client.openTables.get(1).tournament);

        // Table 101 comes again with 2 in its third field and two participant pairs; it is updated
        // in place and now sorts after table 100.
        reply(135, 101, 2, 2, 2, 9, 1000, 8, 1000, false, false, 0); // the game started: to the end
        assertEquals(100, client.openTables.get(0).tableId);
        assertEquals(2, client.openTables.get(1).participants.size());

        // Table 100 is reported with player 42, whom no 115 reply introduced, so the client drops
        // the table instead of listing it.
        reply(135, 100, 1, 1, 1, 42, 1000, false, false, 0);  // a player the client does not know
        assertEquals(1, client.openTables.size());
        assertNull(client.findTableById(100, client.openTables));

        reply(135, 104, 1, 1, 2, 7, 1000, 8, 1000, false, false, 0); // a table with me at it
        assertEquals(104, client.currentTable.tableId);
    }

    @Test
    public void aKnockIsShownOnlyAtTheOwnWaitingTable() throws IOException {
        lobby();
        // This is the user's own table, with only player 7 at it. 131 for that table puts the
        // client into status 7 and sets the shared waiting flag.
        reply(135, 100, 1, 1, 1, 7, 1000, false, false, 0);
        reply(131, 100);
        assertEquals(7, client.status);
        assertTrue(ChatManager.getInstance().knobelWaiting);

        // A knock reply carries the table id, the player id and that player's value. It counts
        // only for the own waiting table and a known player.
        reply(145, 99, 8, 1200);                 // another table
        reply(145, 100, 42, 1200);               // an unknown player
        assertFalse(heard.contains("knock user8"));
        reply(145, 100, 8, 1200);
        // The valid knock sets status 10, calls onKnockRequested with player 8's entry and keeps
        // 1200 on knockingTable.
        assertEquals(10, client.status);
        assertTrue(heard.contains("knock user8"));
        assertEquals(1200, client.knockingTable.elo);

        // Accepting clears the pending knock and moves to status 6. The 155 reply for the same
        // table and player then moves to 11 and ends the waiting state.
        client.sendAcceptKnock();
        assertFalse(client.hasKnockRequest());
        assertEquals(6, client.status);
        reply(155, 100, 8, 1);
        assertEquals(11, client.status);
        assertFalse(ChatManager.getInstance().knobelWaiting);
    }

    @Test
    public void everyStatusListenerHearsTheChangeEvenWhenOneLeavesOnIt() {
        // the open-table and detail screens stop listening as soon as the status changes
        GameServiceClient.StatusListener leaving = new GameServiceClient.StatusListener() {
            public void onStatusChanged(int status) {
                heard.add("leaving " + status);
                client.removeStatusListener(this);
            }
        };
        client.addStatusListener(leaving);
        client.addStatusListener(status -> heard.add("staying " + status));
        client.sendKnockRandom();
        client.sendLeaveRandomList();
        // Both sends end in status 6. The leaving listener hears only the first change, and the
        // staying one hears both.
        assertEquals(java.util.Arrays.asList("leaving 6", "staying 6", "staying 6"), heard);
    }

    @Test
    public void repliesOfOtherServicesOrSessionsAndBrokenPayloadsAreNotActedOn() throws IOException {
        lobby();
        // Message 26005 belongs to another service and is refused outright.
        assertFalse(client.handleServiceRequest(26005, 0, 0, new byte[0], "MAUMAU"));
        // The service and name are right, but session 2 instead of 1 is not acted on.
        assertFalse(client.handleServiceRequest(26004, 131, 2, new byte[] {0, 0, 0, 100}, "KNOBEL"));

        heard.clear();
        // A 115 with only an id is too short for a player. The reply is still claimed as handled,
        // but no player is added and no update is announced.
        assertTrue(reply(115, 10));               // cut short: claimed, but no update
        assertEquals(3, client.players.size());
        assertFalse(heard.contains("updated"));

        reply(142, 100);                          // knock refused
        assertEquals(5, client.status);

        // 26006 for this service, with its name in yet another case, resets the client to status 1
        // and empties its player and lobby table lists.
        assertTrue(client.handleServiceRequest(26006, 0, 0, new byte[0], "Knobel"));
        assertEquals(1, client.status);
        assertTrue(client.players.isEmpty());
        assertTrue(client.lobbyTables.isEmpty());
    }
}
