/*
 * Follows push from logon to a notification. The test makes Play Services appear installed, logs
 * on, runs the registration service that the logon starts, and checks that the server received the
 * device token. A token refresh must start registration again. Last, a push message delivered to
 * the listener service must show a notification that carries the text, cancels itself when tapped
 * and opens the main drawer.
 */
package de.jaltavik.mobile.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.iid.InstanceID;

import de.jaltavik.mobile.android.gcm.MyGcmListenerService;
import de.jaltavik.mobile.android.gcm.MyInstanceIDListenerService;
import de.jaltavik.mobile.android.gcm.RegistrationIntentService;
import standin.StandInServers;

/** Push: the logon registers the device's push token with the server; a push message is shown as a notification. */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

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
    public void logonAndTokenRefreshSendThePushTokenAndAPushIsShownUntilTapped() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Installing a package under the Play Services name makes the package manager report it as
        // present.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(playServices);

        AppDriver.logOn("anna", "anna123");
        Intent started;
        // Other services may start before registration; the loop takes them off the queue until
        // the registration intent appears or the queue is empty.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !RegistrationIntentService.class.getName().equals(started.getComponent().getClassName()));
        assertNotNull(started);
        // handleIntent runs the service's work on the test thread, so registration runs before the
        // wait for the server begins.
        Robolectric.buildIntentService(RegistrationIntentService.class, started).create().handleIntent();
        // Asks InstanceID for the token for the app's sender id and the GCM scope, to compare it
        // with what the server stores for the user.
        String token = InstanceID.getInstance(app).getToken(app.getString(R.string.gcmSenderId), "GCM", null);
        // The server receives the token asynchronously, hence the wait.
        assertTrue(AppDriver.waitFor(() -> token.equals(servers.chat.pushTokens.get("anna"))));

        // a token refresh registers again
        Robolectric.buildService(MyInstanceIDListenerService.class).create().startCommand(0, 1);
        // After the refresh callback, the next started service must be the registration service.
        assertEquals(RegistrationIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The intent has the shape of a received GCM message: the app's sender id as its from
        // extra and the message as its text extra.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setClass(app, MyGcmListenerService.class)
                .putExtra("from", app.getString(R.string.gcmSenderId)).putExtra("text", "bernd wrote to you");
        Robolectric.buildService(MyGcmListenerService.class, push).create().startCommand(0, 1);
        // The notification is expected under id 0.
        Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("bernd wrote to you", shadowOf(shown).getContentText());
        // FLAG_AUTO_CANCEL removes the notification when it is tapped.
        assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(MainDrawerActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
