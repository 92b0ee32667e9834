/*
 * Stand-in for the chat server's game services (SKAT, TURNIER, KNOBEL, BACKGAMMON, MAUMAU, CANASTA),
 * reached through 26001 requests and answered with 26004 replies on the chat connection.
 */
package standin;

import java.io.IOException;

public class GameServices {

    private final ChatServer server;

    GameServices(ChatServer server) {
        this.server = server;
    }

    void onRequest(ChatServer.Session session, String service, int a, int b, byte[] payload) throws IOException {
    }
}
