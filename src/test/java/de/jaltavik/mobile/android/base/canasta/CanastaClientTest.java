/*
 * Feeds hand-built service replies to CanastaClient and checks the lobby state each reply leaves
 * behind. Replies are written with DataOutputStream into the byte layout the client reads and
 * passed to handleServiceRequest. Calls such as knock, startAutoAssign and leaveTable come first,
 * as the user would make them, and the next reply answers them. Before each test the own id is set
 * and one reply puts the client where it can join a table.
 */
package de.jaltavik.mobile.android.base.canasta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import de.jaltavik.mobile.android.base.application.ChatManager;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The lobby states of the Canasta client the table screens rest on, as the service's replies move
 * them: knocks turned away (by hand and in automatic seating), knocks on the own table, tables
 * closed.
 */
@RunWith(RobolectricTestRunner.class)
public class CanastaClientTest {

    /**
     * Player ids; ME is set as the own id, so tables that list it count as the user's own.
     */
    static final int ME = 7, BERND = 8, CARLA = 9;

    private CanastaClient client;

    interface Body {
        void write(DataOutputStream out) throws IOException;
    }

    /**
     * Every reply goes through the same call with a fixed service id and the name CANASTA; the
     * assert fails the test if the client does not take the reply.
     */
    private void reply(int id, Body body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        body.write(new DataOutputStream(bytes));
        assertTrue(client.handleServiceRequest(26004, id, 1, bytes.toByteArray(), "CANASTA"));
    }

    /** 130: a table of this kind with its players (id, name). */
    private void table(int tableId, int kind, int capacity, boolean started, Object... players) throws IOException {
        // Players are given as id, name pairs, each written with its seat index (0, 1, …) and two
        // zero ints, so an odd number of arguments fails on the missing name; (BERND, "bernd")
        // writes a count of 1, then 8, "bernd", 0, 0, 0.
        reply(130, out -> {
            out.writeInt(tableId);
            out.writeInt(kind);
            out.writeInt(capacity);
            out.writeInt(0);
            out.writeBoolean(false);
            out.writeBoolean(started);
            out.writeInt(players.length / 2);
            for (int i = 0; i < players.length; i += 2) {
                out.writeInt((Integer) players[i]);
                out.writeUTF((String) players[i + 1]);
                out.writeInt(i / 2);
                out.writeInt(0);
                out.writeInt(0);
            }
        });
    }

    private void withId(int reply, int id) throws IOException {
        reply(reply, out -> out.writeInt(id));
    }

    @Before
    public void logOn() throws IOException {
        ChatManager.getInstance().myId = ME;
        ConnectionService.getInstance().keepAliveSender = null; // no chat connection: requests go nowhere
        client = new CanastaClient(null);
        // After this reply the client must be able to join, which is the starting point of every
        // test.
        reply(101, out -> out.writeInt(240));
        assertTrue(client.canJoin());
    }

    @Test
    public void aTurnedAwayKnockEndsInTheLobbyAndAnAutomaticOneGoesOnToTheNextFreeTable() throws IOException {
        table(101, 1, 2, false, BERND, "bernd");
        table(102, 4, 2, false, CARLA, "carla"); // a table with a fee is not for automatic seating
        table(103, 2, 3, false, CARLA, "carla");
        client.knock(101);
        assertTrue(client.isKnocking());
        // Reply 165 for the knocked table ends the knock: the client can join again and holds no
        // table.
        withId(165, 101);
        assertTrue(client.canJoin());
        assertNull(client.currentTable);

        // Automatic seating begins at table 101 and, after each 165, moves to the next table that
        // fits, skipping 102 with kind 4: 101, then 103, then none (-1).
        client.startAutoAssign();
        assertEquals(101, client.autoKnockTableId);
        assertTrue(client.isAutoAssigning());
        withId(165, 101);
        assertEquals(103, client.autoKnockTableId);
        withId(165, 103); // no free table left: the service is asked for the automatic game
        assertFalse(client.autoKnocking);
        assertEquals(-1, client.autoKnockTableId);
        // Reply 191 keeps the client in automatic seating, and reply 196 returns it to the lobby.
        reply(191, out -> { });
        assertTrue(client.isAutoAssigning());
        reply(196, out -> { });
        assertTrue(client.canJoin());
    }

    @Test
    public void aKnockOnTheOwnTableIsAnsweredOrWithdrawnAndTheClosedTableLeavesTheList() throws IOException {
        table(110, 1, 2, false, ME, "anna");
        // Reply 135 for the own table makes it the current one, which the user may close.
        withId(135, 110);
        assertTrue(client.canClose());
        assertSame(client.findTable(110), client.currentTable);
        // Reply 145 carries a knock on table 110 by bernd: knocker holds him and isLeavingTable
        // holds until reply 175 withdraws the knock.
        reply(145, out -> {
            out.writeInt(110);
            out.writeInt(BERND);
            out.writeUTF("bernd");
            out.writeBoolean(false);
        });
        assertEquals("bernd", client.knocker.name);
        assertTrue(client.isLeavingTable());
        reply(175, out -> {
            out.writeInt(110);
            out.writeInt(BERND);
        });
        assertNull(client.knocker);
        assertTrue(client.canClose());

        // The table goes with reply 131, which drops it from the list and clears currentTable.
        client.leaveTable(110);
        withId(131, 110);
        assertNull(client.findTable(110));
        assertNull(client.currentTable);
        assertTrue(client.canJoin());
    }

    @Test
    public void aTableClosedDuringTheGameKeepsTheGamesTable() throws IOException {
        table(120, 1, 2, false, BERND, "bernd");
        client.knock(120);
        // Replies 141 and 155 for the knocked table seat the client at it, where it may leave.
        withId(141, 120);
        withId(155, 120);
        assertTrue(client.canLeave());
        // The table update lists both players and the started flag before reply 230 marks the game
        // as running.
        table(120, 1, 2, true, BERND, "bernd", ME, "anna");
        withId(230, 120);
        assertTrue(client.isGameRunning());
        // Reply 131 closes table 120, yet while the game runs currentTable keeps it; reply 240
        // ends the game and clears it.
        withId(131, 120);
        assertTrue(client.isGameRunning());
        assertEquals(120, client.currentTable.tableId);
        withId(240, 120); // the game is over: back in the lobby
        assertTrue(client.canJoin());
        assertNull(client.currentTable);
    }
}
