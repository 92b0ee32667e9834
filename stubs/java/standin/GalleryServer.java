/*
 * Stand-in for the picture gallery (http://gallery.*.example/upload/skins/*.php, port 80), with the
 * JDK's HTTP server: it stores the pictures the app uploads (upload_image.php), marks them confirmed
 * (confirm_image.php), tells whether a slot waits for confirmation (get_image_status.php) and serves
 * them (get_image.php; without a slot number the user's first picture). Pictures are kept in memory by
 * user name and slot number. It also serves the pictures of the Facebook stand-in's data under
 * /facebook/, and, as the chat's media hosts (files.messenger.example,
 * media.chatportal.example, media.chatserver.example), the voice messages and attachments the app
 * uploads (upload_*.php) and downloads (download_*.php).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class GalleryServer {

    public static final int PORT = 80;

    /** "user/num" -> picture bytes. */
    final Map<String, byte[]> pictures = new ConcurrentHashMap<String, byte[]>();
    /** Slots uploaded but not confirmed yet. */
    final Set<String> pending = ConcurrentHashMap.newKeySet();
    /** Media id (the upload's type, then a running number) -> voice message or attachment bytes. */
    final Map<String, byte[]> media = new ConcurrentHashMap<String, byte[]>();
    private final AtomicInteger nextMedia = new AtomicInteger(1);
    private final HttpServer server;

    public GalleryServer(InetAddress address, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(address, port), 0);
        server.createContext("/upload/skins/", this::handle);
        server.createContext("/facebook/", this::facebookPicture);
        server.createContext("/", this::media);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String page = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        try {
            if (page.equals("get_image.php")) {
                String num = query.get("num");
                if (num == null && !slots(query.get("user_name")).isEmpty()) num = slots(query.get("user_name")).get(0).toString();
                byte[] picture = pictures.get(key(query.get("user_name"), num));
                if (picture == null) reply(exchange, 404, "no picture".getBytes(StandardCharsets.UTF_8));
                else reply(exchange, 200, picture);
            } else if (page.equals("get_image_status.php")) {
                String status = pending.contains(key(query.get("user_name"), query.get("num"))) ? "yesuser" : "nouser";
                reply(exchange, 200, status.getBytes(StandardCharsets.UTF_8));
            } else if (page.equals("upload_image.php") || page.equals("confirm_image.php")) {
                Map<String, byte[]> form = parseMultipart(exchange);
                String user = text(form.get("user_name"));
                String num = text(form.get("num"));
                if (user == null || num == null) {
                    reply(exchange, 400, "missing user_name or num".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String key = key(URLDecoder.decode(user, "UTF-8"), num);
                if (page.equals("upload_image.php")) {
                    byte[] picture = form.get("upload_file");
                    if (picture == null || picture.length == 0) {
                        reply(exchange, 200, "no file".getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    pictures.put(key, picture);
                    pending.add(key);
                    reply(exchange, 200, "ok".getBytes(StandardCharsets.UTF_8));
                } else {
                    boolean known = pending.remove(key) || pictures.containsKey(key);
                    reply(exchange, 200, (known ? "ok" : "unknown").getBytes(StandardCharsets.UTF_8));
                }
            } else {
                reply(exchange, 404, "unknown page".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    /**
     * The pictures the Facebook stand-in's photo URLs name (http://gallery.example/facebook/<file>),
     * from the pictures folder of its data (stubs/facebook, or the property stand_in.facebook.dir).
     */
    private void facebookPicture(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            File dir = new File(System.getProperty("stand_in.facebook.dir", "stubs/facebook"), "pictures");
            File file = new File(dir, path.substring(path.lastIndexOf('/') + 1));
            if (file.isFile()) reply(exchange, 200, Files.readAllBytes(file.toPath()));
            else reply(exchange, 404, "no picture".getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /**
     * The media pages: an upload keeps the file under a new id, the upload's type (its first
     * character) followed by a running number, and answers the id. download_audio_msg.php serves the
     * file of the whole id (mediaID), the attachment pages the file of type and number (type, id).
     * A delete request takes the file away, except the sender's (its receiver still loads it).
     */
    private void media(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String page = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        try {
            if (page.startsWith("upload_")) {
                Map<String, byte[]> form = parseMultipart(exchange);
                String type = text(form.get("type"));
                byte[] file = form.get("upload_file");
                if (type == null || type.isEmpty() || file == null || file.length == 0) {
                    reply(exchange, 200, "ERROR: no file".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String id = type.charAt(0) + Integer.toString(nextMedia.getAndIncrement());
                media.put(id, file);
                reply(exchange, 200, (id + "\n").getBytes(StandardCharsets.UTF_8));
            } else if (page.startsWith("download_")) {
                String id = query.containsKey("mediaID") ? query.get("mediaID") : query.get("type") + query.get("id");
                byte[] file = media.get(id);
                if (file == null) reply(exchange, 404, "no file".getBytes(StandardCharsets.UTF_8));
                else reply(exchange, 200, file);
            } else if (page.equals("request_mail_attachement_delete.php") || page.equals("delete_mail_attachement.php")) {
                if (!query.containsKey("sender")) media.remove(query.get("type") + query.get("id"));
                reply(exchange, 200, "ok".getBytes(StandardCharsets.UTF_8));
            } else {
                reply(exchange, 404, "unknown page".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            exchange.close();
        }
    }

    /** The user's confirmed picture slots (0-9), in order. */
    public List<Integer> slots(String user) {
        List<Integer> slots = new ArrayList<Integer>();
        for (int num = 0; num < 10; num++) {
            String key = key(user, Integer.toString(num));
            if (pictures.containsKey(key) && !pending.contains(key)) slots.add(num);
        }
        return slots;
    }

    /** Deletes the picture in the slot. */
    public void delete(String user, int num) {
        pictures.remove(key(user, Integer.toString(num)));
        pending.remove(key(user, Integer.toString(num)));
    }

    private static String key(String user, String num) {
        return (user == null ? "" : user.toLowerCase()) + "/" + num;
    }

    private static String text(byte[] value) {
        return value == null ? null : new String(value, StandardCharsets.UTF_8).trim();
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> parseQuery(String raw) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return query;
    }

    /** multipart/form-data: each part's name and its bytes. */
    static Map<String, byte[]> parseMultipart(HttpExchange exchange) throws IOException {
        Map<String, byte[]> form = new HashMap<String, byte[]>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) return form;
        String boundary = type.substring(at + 9).replace("\"", "");
        byte[] body = readAll(exchange.getRequestBody());
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int partStart = start + delimiter.length + 2; // delimiter and CRLF
            int next = indexOf(body, delimiter, partStart);
            if (next < 0 || partStart > body.length) break;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
            if (headerEnd < 0 || headerEnd > next) break;
            String headers = new String(body, partStart, headerEnd - partStart, StandardCharsets.ISO_8859_1);
            int nameAt = headers.indexOf("name=\"");
            if (nameAt >= 0) {
                String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
                int valueStart = headerEnd + 4;
                int valueEnd = next - 2; // CRLF before the next delimiter
                byte[] value = new byte[Math.max(0, valueEnd - valueStart)];
                System.arraycopy(body, valueStart, value, 0, value.length);
                form.put(name, value);
            }
            start = next;
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
