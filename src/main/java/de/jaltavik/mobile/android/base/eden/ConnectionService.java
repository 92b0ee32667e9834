/*
 * Keeps the shared EdenConnection alive from a started foreground service that cannot be bound.
 * onStartCommand first makes sure the connection exists. It then posts an ongoing notification
 * whose tap rebuilds the back stack to MainDrawerActivity in a fresh task, and promotes the
 * service with startForeground. onDestroy takes the notification down again.
 */
package de.jaltavik.mobile.android.base.eden;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import de.jaltavik.mobile.android.base.MainDrawerActivity;
import de.jaltavik.mobile.android.base.R;

/**
 * Foreground service that holds the shared {@link EdenConnection}.
 */
public class ConnectionService extends Service {

    /**
     * Process-wide connection; it stays null until getInstance first runs and is never reset in
     * this class.
     */
    private static EdenConnection instance = null;

    private static final String TAG = ConnectionService.class.getName();


    /**
     * Creating the connection starts its thread in the constructor, so the first call has that
     * side effect and each later call returns the same object.
     */
    public static EdenConnection getInstance() {
        if(instance == null) {
            instance = new EdenConnection();
        }
        return instance;
    }

    public ConnectionService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        getInstance();

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(getString(R.string.jaltavik_chat))
                        .setContentText(getString(R.string.jaltavik_connected));
        // Creates an Intent for the Activity
        Intent notifyIntent =
                new Intent(this, MainDrawerActivity.class);
        // Creates the PendingIntent
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);

        // Adds the back stack for the Intent (but not the Intent itself)
        stackBuilder.addParentStack(new ComponentName(this, MainDrawerActivity.class));

        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(notifyIntent);
        // The next steps read index 0 of the intents, so an empty stack would fail there; this
        // check makes that failure explicit.
        if (stackBuilder.getIntentCount() == 0) {
            throw new IllegalStateException("No intents added to TaskStackBuilder; cannot getPendingIntent");
        }
        Intent[] intents = stackBuilder.getIntents();
        // Only a copy of the root intent gets the flags, so a tap clears any existing task and
        // back from it returns to the home screen.
        intents[0] = new Intent(intents[0]).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_TASK_ON_HOME);
        PendingIntent resultPendingIntent =
                PendingIntent.getActivities(this, 0, intents, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);

        String ns = Context.NOTIFICATION_SERVICE;
        getSystemService(ns);
        // A later startForeground with the same id replaces this notification instead of adding a
        // second one.
        startForeground(5556, mBuilder.build());


        // If the system kills the process, the service is not recreated until something starts it
        // again.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Passing true also removes the notification.
        stopForeground(true);
        super.onDestroy();
    }
}
