/*
 * Starts the stand-in servers on this machine: the chat server (port 6152) with the users of
 * stubs/data/users.txt, and the picture gallery (port 80). The hosts file stubs/hosts points the
 * app's server names at them.
 */
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Path;
import java.nio.file.Paths;

public class StandInServers {

    public final ChatServer chat;
    public final GalleryServer gallery;

    public StandInServers(Path usersFile) throws IOException {
        // the addresses the hosts file gives the app's server names (127.0.0.1 in stubs/hosts)
        chat = ChatServer.start(usersFile, InetAddress.getByName("chat.example"), ChatServer.PORT);
        gallery = new GalleryServer(InetAddress.getByName("gallery.example"), GalleryServer.PORT);
        chat.gallery = gallery; // the cards list the picture slots kept by the gallery
    }

    public void stop() {
        chat.stop();
        gallery.stop();
    }

    public static void main(String[] args) throws Exception {
        Path users = Paths.get(args.length > 0 ? args[0] : "stubs/data/users.txt");
        new StandInServers(users);
        System.out.println("chat stand-in on " + InetAddress.getByName("chat.example").getHostAddress() + ":" + ChatServer.PORT + ", gallery stand-in on port " + GalleryServer.PORT);
        Thread.currentThread().join();
    }
}
