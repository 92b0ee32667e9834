/*
 * Looks up the advertising id on behalf of the ChatManager and stores it as its superSonicUserId,
 * falling back to AppId.getAppId when the lookup throws for any reason. When the keep-alive sender
 * is already connected, the id is sent to the server at once through ChatManager.getInstance().
 */
package de.jaltavik.mobile.android.base.application;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import de.jaltavik.mobile.android.base.eden.ConnectionService;
import de.jaltavik.mobile.android.base.util.AppId;

public final class AdvertisingIdTask implements Runnable {

	final Context context;
	final ChatManager chatManager;

	public AdvertisingIdTask(ChatManager chatManager, Context context) {
		this.chatManager = chatManager;
		this.context = context;
	}

	@Override
	public final void run() {
		try {
			chatManager.superSonicUserId = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
			new StringBuilder("got superSonicUserId: ").append(chatManager.superSonicUserId);
		} catch (final Exception e) {
			chatManager.superSonicUserId = AppId.getAppId(context);
		}

		if (ConnectionService.getInstance().keepAliveSender.isConnected()) {
			ConnectionService.getInstance().keepAliveSender.sendSuperSonicStatus(ChatManager.getInstance().getSuperSonicUserId());
		} else {
		}
	}
}
