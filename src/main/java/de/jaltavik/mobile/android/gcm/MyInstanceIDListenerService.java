/*
 * Reacts to a token refresh by starting RegistrationIntentService, which fetches and sends the new
 * token.
 */
package de.jaltavik.mobile.android.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    @Override
    public final void onTokenRefresh() {
        startService(new Intent(this, RegistrationIntentService.class));
    }
}
