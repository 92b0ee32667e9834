package de.jaltavik.mobile.android.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.p;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import de.jaltavik.mobile.android.base.MainDrawerActivity;
import de.jaltavik.mobile.android.base.R;

import java.util.Iterator;

public class MyGcmListenerService extends GcmListenerService {

    @Override
    public final void onMessageReceived(String str, Bundle bundle) {
        // getString returns null when the message has no "text" key, and that null becomes the
        // notification body.
        String string = bundle.getString("text");
        Log.d("MyGcmListenerService", "GCM: From: " + str);
        Log.d("MyGcmListenerService", "GCM: text: " + string);
        // Logs every key the message carries.
        Iterator<String> it = bundle.keySet().iterator();
        while (it.hasNext()) {
            Log.d("MyGcmListenerService", "GCM: key: " + it.next());
        }
        Intent intent = new Intent(this, MainDrawerActivity.class);
        intent.addFlags(67108864);
        PendingIntent activity = PendingIntent.getActivity(this, 0, intent, 1073741824);
        Uri defaultUri = RingtoneManager.getDefaultUri(2);
        // The notify call below always uses id 0, so each new message replaces the previous
        // notification.
        p.d builder = new p.d(this).a(R.drawable.ic_launcher).a(getString(R.string.app_name)).b(string);
        // Cancel the notification once it is tapped
        builder.B.flags |= 16;
        builder.B.sound = defaultUri;
        builder.B.audioStreamType = -1;
        builder.d = activity;
        ((NotificationManager) getSystemService("notification")).notify(0, builder.a());
    }
}
