/*
 * Helpers that act as the user would: they log on, pick a drawer entry, find a user's row by its
 * shown name, open a card from the user list, upload a gallery picture over HTTP and read the
 * party chat page. Row lookups walk the live view tree, so they find only rows that are currently
 * laid out. That is why readCardFromUserList scrolls the list before searching.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.robolectric.android.controller.ActivityController;

import de.jaltavik.mobile.android.base.application.Profile;

/** Ways to the card, visitor, dating and party screens, as their user takes them. */
final class CardDriver {

    /** Logs the user on and picks the drawer row with that title. */
    static MainDrawerActivity open(String name, String password, int title) throws Exception {
        ActivityController<MainDrawerActivity> main = AppDriver.logOn(name, password);
        assertNotNull(main);
        MainDrawerActivity drawer = main.get();
        ListView rows = (ListView) drawer.findViewById(R.id.left_drawer);
        // The drawer row's position is the title's index in side_menu_entries, which is -1 when
        // the title is missing. It is passed as both position and id.
        int position = Arrays.asList(drawer.getResources().getStringArray(R.array.side_menu_entries)).indexOf(drawer.getString(title));
        rows.performItemClick(null, position, position);
        // Idling the main looper lets the fragment chosen by the click be attached before the
        // drawer is returned.
        shadowOf(Looper.getMainLooper()).idle(); // the fragment transaction
        return drawer;
    }

    /** The list row that shows the user's name (a user-list, visitor or album row), or null. */
    static View row(View root, String name) {
        // The name text is found first. Then parents are climbed until one contains the card image
        // id, which marks the whole row.
        View found = nameView(root, name);
        while (found != null && found.findViewById(R.id.userlist_entry_vkimage) == null) found = (View) found.getParent();
        return found;
    }

    /**
     * A depth-first search that returns the first match in child order. It matches only a TextView
     * with id userlist_entry_name and exactly equal text, and, unlike byText, it ignores
     * visibility.
     */
    private static View nameView(View view, String name) {
        if (view instanceof TextView && view.getId() == R.id.userlist_entry_name && name.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = nameView(((ViewGroup) view).getChildAt(i), name);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The visible view that shows this text, or null. */
    static View byText(View view, String text) {
        // An invisible or gone view hides its whole subtree, so the search does not descend into
        // it.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The user logs on and taps the card button of the other user's row in the user list. */
    static ReadCardActivity readCardFromUserList(String name, String password, String of) throws Exception {
        ActivityController<MainDrawerActivity> main = AppDriver.logOn(name, password);
        assertNotNull(main);
        View root = main.get().getWindow().getDecorView();
        ListView list = (ListView) root.findViewById(android.R.id.list);
        // On each poll, every item whose Profile name matches is selected, which scrolls the list
        // to it. The poll then checks whether the row has been laid out.
        AppDriver.waitFor(() -> { // the user scrolls the list down to the row
            for (int i = 0; i < list.getCount(); i++) if (of.equals(((Profile) list.getItemAtPosition(i)).name)) list.setSelection(i);
            return row(root, of) != null;
        });
        // The card image in the row opens ReadCardActivity, which is then followed from the main
        // screen.
        row(root, of).findViewById(R.id.userlist_entry_vkimage).performClick();
        ActivityController<ReadCardActivity> card = AppDriver.follow(main.get(), ReadCardActivity.class);
        assertNotNull(card);
        return card.get();
    }

    /** The user's phone uploads the picture file into slot 0 of the gallery and confirms it, as the picture screen does. */
    static void uploadPicture(String user, String file) throws Exception {
        // The whole file is read into memory and sent the same way to both pages.
        byte[] picture = Files.readAllBytes(Paths.get(file));
        // The same multipart body is posted twice, first to the upload page and then to the
        // confirm page; each must answer 200.
        for (String page : new String[] { "upload_image.php", "confirm_image.php" }) {
            HttpURLConnection c = (HttpURLConnection) new URL("http://gallery.example/upload/skins/" + page).openConnection();
            c.setDoOutput(true);
            // The boundary is fixed as "b", and every part marker written below must use that same
            // marker.
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
            OutputStream out = c.getOutputStream();
            // Fields go in this order: user name, slot number 0, then the file part's header. The
            // raw picture bytes follow directly after it. ISO-8859-1 turns each character into one
            // byte.
            out.write(("--b\r\nContent-Disposition: form-data; name=\"user_name\"\r\n\r\n" + user + "\r\n--b\r\nContent-Disposition: form-data; name=\"num\"\r\n\r\n0\r\n"
                    + "--b\r\nContent-Disposition: form-data; name=\"upload_file\"; filename=\"picture.png\"\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(picture);
            // The closing marker with two trailing dashes ends the multipart body.
            out.write("\r\n--b--\r\n".getBytes(StandardCharsets.ISO_8859_1));
            out.close();
            // getResponseCode completes the request and reads its status.
            assertEquals(200, c.getResponseCode());
        }
    }

    /** The page the party chat shows. */
    static String chatPage(MainDrawerActivity drawer) {
        WebView chat = (WebView) drawer.findViewById(R.id.party_webview1);
        // Returns an empty string while nothing has been loaded into the WebView through
        // loadDataWithBaseURL.
        return shadowOf(chat).getLastLoadDataWithBaseURL() == null ? "" : shadowOf(chat).getLastLoadDataWithBaseURL().data;
    }
}
