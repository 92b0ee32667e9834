package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import de.jaltavik.mobile.android.base.widget.WidgetProvider;
import standin.StandInServers;

/** The home-screen widget, as the system updates it while the user logs on and a message comes in. */
@RunWith(RobolectricTestRunner.class)
public class WidgetJobTest {

    private StandInServers servers;

    @Before
    public void startServers() throws Exception {
        servers = AppDriver.startServers();
    }

    @After
    public void stopServers() {
        servers.stop();
    }

    /** The users the stand-in's data file marks online. */
    private static int onlineUsers() throws Exception {
        int online = 0;
        // Reads the file relative to the working directory, which must therefore be the project
        // root.
        for (String line : Files.readAllLines(Paths.get("stubs/data/users.txt"))) {
            // Lines starting with # are skipped; a user counts when the eighth semicolon-separated
            // field is exactly 1, so any other line with fewer than eight fields throws.
            if (!line.startsWith("#") && line.split(";")[7].equals("1")) online++;
        }
        return online;
    }

    @Test
    public void widgetFollowsLogonUsersOpenChatsAndSignOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widget = widgets.createWidget(WidgetProvider.class, R.layout.widget);
        // Before any logon the fresh widget already has to show the not-connected string.
        assertTrue(AppDriver.texts(widgets.getViewFor(widget)).contains(app.getString(R.string.not_connected)));

        MainDrawerActivity drawer = AppDriver.logOn("anna", "anna123").get();
        String online = app.getString(R.string.usercount_header, onlineUsers());
        // The widget is redrawn asynchronously, so waitFor polls until both anna's name and the
        // formatted count appear in its views.
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(widgets.getViewFor(widget)).containsAll(Arrays.asList("anna", online))));

        // bernd writes to anna from another device and leaves; the widget, refreshed as the user list changes, shows one open chat and one user less
        ChatPeer bernd = new ChatPeer("bernd", "bernd123");
        bernd.sendMessage("anna", 1, 0, 0, "Hello anna");
        assertNotNull(bernd.await(13005)); // the server passed it on
        bernd.close();
        // After bernd leaves, the count is one below the file's: with 4 users marked online the
        // widget must show the header for 3, next to a counter of one message.
        List<String> shown = Arrays.asList(app.getString(R.string.message_counter, 1), app.getString(R.string.usercount_header, onlineUsers() - 1));
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(widgets.getViewFor(widget)).containsAll(shown)));

        // a tap on the widget opens the app
        widgets.getViewFor(widget).findViewById(R.id.widget_mainLayout).performClick();
        // getNextStartedActivity takes the intent the click started, so the click itself must have
        // started MainDrawerActivity.
        assertEquals(MainDrawerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // signed out: not connected again
        ChatDialogTest.selectDrawerRow(drawer, R.string.sidebar_sign_out);
        assertTrue(AppDriver.waitFor(() -> AppDriver.texts(widgets.getViewFor(widget)).contains(app.getString(R.string.not_connected))));
    }
}
