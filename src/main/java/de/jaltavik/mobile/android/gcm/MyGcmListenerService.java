/*
 * Turns each incoming push message into a system notification. It reads the "text" entry from the
 * payload and logs the sender and every payload key. It then posts a notification with that text
 * under the app name, a sound, and a tap action that opens the main activity. Every message uses
 * notification id 0, so a new message replaces the previous one instead of stacking.
 */
package de.jaltavik.mobile.android.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import de.jaltavik.mobile.android.base.MainDrawerActivity;
import de.jaltavik.mobile.android.base.R;

import java.util.Iterator;

public class MyGcmListenerService extends GcmListenerService {

    @Override
    public final void onMessageReceived(String str, Bundle bundle) {
        // A payload without a "text" key gives null here, so the notification is posted with no
        // body text.
        String string = bundle.getString("text");
        Log.d("MyGcmListenerService", "GCM: From: " + str);
        Log.d("MyGcmListenerService", "GCM: text: " + string);
        Iterator<String> it = bundle.keySet().iterator();
        while (it.hasNext()) {
            Log.d("MyGcmListenerService", "GCM: key: " + it.next());
        }
        Intent intent = new Intent(this, MainDrawerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent activity = PendingIntent.getActivity(this, 0, intent, 1073741824);
        Uri defaultUri = RingtoneManager.getDefaultUri(2);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_launcher).setContentTitle(getString(R.string.app_name)).setContentText(string);
        // Cancel the notification once it is tapped
        builder.mNotification.flags |= 16;
        builder.mNotification.sound = defaultUri;
        builder.mNotification.audioStreamType = -1;
        builder.setContentIntent(activity);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(0, builder.build());
    }
}
