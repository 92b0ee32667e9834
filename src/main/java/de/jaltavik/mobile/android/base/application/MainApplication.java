/*
 * Prepares process-wide state when the app starts. It gives ChatManager its UI Handler and
 * connection event handler once, keeps the application context in a static field for code that has
 * no Context, and creates the ConnectionService instance. Static helpers use that context to start
 * an activity, and Analytics screen views go through a tracker created on first use.
 */
package de.jaltavik.mobile.android.base.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import de.jaltavik.mobile.android.base.BecomeInhabitantSpecialActionActivity;
import de.jaltavik.mobile.android.base.R;
import de.jaltavik.mobile.android.base.eden.ConnectionEventHandler;
import de.jaltavik.mobile.android.base.eden.ConnectionService;

public class MainApplication extends Application {
	private static final String logTag = MainApplication.class.getName();
	private static Context appContext;

	private static Tracker tracker;
	
	@Override
	public void onCreate() {
		try {
			// Loads AsyncTask on the main thread at startup, so its handler is tied to the main
			// looper; any failure is ignored.
			Class.forName("android.os.AsyncTask");
		} catch(Throwable ignore) {
		}
		ChatManager chatManager = ChatManager.getInstance();
		// The guard makes sure the Handler and the event handler are created only once. The
		// Handler is created on the main thread, so it posts to the main looper.
		if (chatManager.uiHandler == null) {
			chatManager.uiHandler = new Handler();
			chatManager.cardStore = new ConnectionEventHandler(chatManager);
		}
		// getAppContext returns null until this line has run.
		MainApplication.appContext = getApplicationContext();
		ConnectionService.getInstance();
		super.onCreate();
	}
	/**
	 * Diese static-Methode liefert einen ApplicationContext, wenn man
	 * ansonsten keinen bekommt.
	 */
	public static Context getAppContext() {
		return MainApplication.appContext;
	}
	
	/**
	 * Bewerbungsdialog starten
	 */
	public static void startBecomeInhabitantActivity() {
		Intent intent = new Intent(
				MainApplication.getAppContext(),
				BecomeInhabitantSpecialActionActivity.class);
		// A new task is required because the activity is started from the application context and
		// not from an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MainApplication.getAppContext().startActivity(intent);
	}
	
	/**
	 * synchronized lets only one tracker be created. The screen name set with "&cd" stays on the
	 * tracker, so it also applies to later hits.
	 */
	public final synchronized void sendScreenView(String s) {
		if (tracker == null) {
			tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.global_tracker);
		}
		tracker.set("&cd", s);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
}
