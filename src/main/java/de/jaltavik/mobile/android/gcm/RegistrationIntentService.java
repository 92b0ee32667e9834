/*
 * Fetches a registration token for the configured sender id and passes it to the connection's
 * keep-alive sender. It records under "sentTokenToServer" in default preferences whether this
 * succeeded. IntentService runs this on a worker thread, so the blocking token call stays off the
 * main thread.
 */
package de.jaltavik.mobile.android.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;

import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

public class RegistrationIntentService extends IntentService {
    private static final String[] TOPICS = new String[]{"global"};

    public RegistrationIntentService() {
        super("RegIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        Log.i("RegIntentService", "GCM: onHandleIntent");
        try {
            // Locking on the interned string literal serializes token requests for all code in the
            // process that locks the same literal.
            synchronized ("RegIntentService") {
                Log.i("RegIntentService", "GCM: trying to get Token...");
                String token = InstanceID.getInstance(this).getToken(getString(R.string.gcmSenderId), "GCM", null);
                Log.i("RegIntentService", "GCM: Registration Token received");
                Log.d("RegIntentService", "GCM: Sending token");
                ConnectionService.getInstance().keepAliveSender.sendGcmToken(token);
                defaultSharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
            }
        } catch (Exception e) {
            Log.d("RegIntentService", "GCM: Failed to complete token refresh", e);
            defaultSharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }
    }
}
