/*
 * Runs a reconnect loop on its own thread. Each pass opens a socket, wraps its streams, and hands
 * the output stream to the keep-alive sender, starting that sender's thread once. It then takes a
 * partial wake lock and blocks in PacketDispatcher.readPackets. When an exception ends a pass, it
 * releases the locks, clears ChatManager's connection flags, stops reader and sender, and closes
 * the streams. It then waits five seconds and tries again, or ends the loop once status is STOPPED
 * or too many attempts have failed. close ends the loop from outside, and restart starts a new
 * thread only after the old one has stopped.
 */
package de.jaltavik.mobile.android.base.eden;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import de.jaltavik.mobile.android.base.application.ChatManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;

public class EdenConnection implements Runnable {
    private static final String TAG = EdenConnection.class.getName();

    /**
     * Status codes are plain instance ints, compared against the volatile status field.
     */
    public int IDLE = 0;
    private int CONNECTING = 1;
    int CONNECTED = 2;
    public int LOGGED_IN = 3;
    public int STOPPED = 4;
    // Status connections
    // 0 idle, 1 connecting, 2 connected, 3 logged on & connected, 4 closed
    public volatile int status = IDLE;
    /**
     * Starts false, so the thread started by the constructor leaves the loop at once and sets
     * STOPPED; only restart sets it to true.
     */
    private volatile boolean running = false; // Thread running
    int retryCount = 0;
    // Connection values.
    private Socket socket;
    private DataInputStream input = null;
    private DataOutputStream output = null;
    /**
     * One sender object lives as long as the connection; each new socket only swaps the stream it
     * writes to.
     */
    public volatile EdenRequestSender keepAliveSender;
    private PacketDispatcher reader;
    private Thread thread;
    private WifiManager.WifiLock wifiLock;
    PowerManager.WakeLock wakeLock;


    private int notificationId = 5556;

    public volatile boolean connectRecognized;



    public EdenConnection() {
        keepAliveSender = new EdenRequestSender();
        thread = new Thread(this, "Connection");
        thread.start();
    }

    public final boolean shouldForceLogon()
    {
        String id = ChatManager.getInstance().logonName, pwd = ChatManager.getInstance().logonPassword;
        // forceLogon is (not LOGGED_IN and not passwordCorrect) or not connectRecognized, where
        // passwordCorrect needs a name of 1 to 14 characters, a non-null password and status
        // CONNECTING. Example: status CONNECTED with a valid name gives passwordCorrect false, so
        // forceLogon is true; LOGGED_IN with connectRecognized true gives false.
        boolean passwordSet = id != null && pwd != null && id.length() > 0 && id.length() < 15, passwordCorrect = passwordSet
                && status == CONNECTING, forceLogon = status != LOGGED_IN && !passwordCorrect || !connectRecognized;
        if (status != LOGGED_IN || !connectRecognized)
        {
            new StringBuilder("forceLogon: ").append(forceLogon).append(", connectRecognized: ")
                    .append(connectRecognized).append(", status: ").append(status);
        }
        if (forceLogon)
        {
            new StringBuilder("forceLogon: ").append(forceLogon).append(", connectRecognized: ")
                    .append(connectRecognized).append(", status: ").append(status).append(", name:").append(id)
                    .append(", password: ").append(pwd);
        }
        return forceLogon;
    }

    @Override
    public void run() {
        while (running)
        {
            reader = null;
            // Stops the sender before reconnecting, so it does not write to the previous pass's
            // stream.
            keepAliveSender.stop();
            try
            {
                status = CONNECTING;

                ChatManager.getInstance().connectionReady = false;
                new StringBuilder("run loop: connecting to chat.example:6152 ").append(retryCount).append(" ...");

                // Connect;
                retryCount++;
                socket = new Socket("chat.example", 6152);

                input = new DataInputStream(socket.getInputStream());
                output = new DataOutputStream(socket.getOutputStream());

                status = CONNECTED;
                ChatManager.getInstance().cachedIp = socket.getLocalAddress().toString();

                // Hand the new stream to the keep-alive sender and start its thread if needed.
                EdenRequestSender sender = keepAliveSender;
                DataOutputStream newOutput = output;
                DataOutputStream previousOutput = sender.output;
                // The swap happens under the old stream's monitor, so it waits for any code
                // holding that lock.
                if (previousOutput != null) {
                    synchronized (previousOutput) {
                        sender.output = newOutput;
                    }
                } else {
                    sender.output = newOutput;
                }
                sender.running = true;
                // The worker thread is created once; later passes only set running and the stream.
                if (sender.workerThread == null) {
                    sender.workerThread = new Thread(sender, "keepAlive");
                    sender.workerThread.start();
                }

                reader = new PacketDispatcher(input);

                // Reset for each new socket, so shouldForceLogon forces a logon until something
                // sets it again.
                connectRecognized = false;

                // A failed wake-lock request is caught here so that it does not abort an otherwise
                // open connection.
                try {
                    PowerManager pm = (PowerManager) ChatManager.getInstance().getContext().getSystemService(Context.POWER_SERVICE);
                    wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                            "MyWakelockTag");
                    wakeLock.acquire();
                } catch(Exception exc) {
                    exc.printStackTrace();
                }
                // Blocks until the stream fails; that exception leads into the cleanup below.
                reader.readPackets();
            } catch(Exception e) {
                try {
                    new StringBuilder("run loop: ").append(e.toString());
                    if(wakeLock != null) { wakeLock.release(); wakeLock = null; }
                    ChatManager.getInstance().connectionReady = false;
                    ChatManager.getInstance().loggedOn = false;
                    if(wifiLock != null && wifiLock.isHeld()) { wifiLock.release(); wifiLock = null; }
                    // Reports a failure only while still CONNECTING, i.e. before the socket
                    // opened; a drop after connecting is not reported here.
                    if(status == CONNECTING) {
                        ChatManager.getInstance().eventBus.notifyConnectionChanged(false);
                    }
                    if(reader != null) {
                        reader.stop();
                    }
                    if(keepAliveSender != null) {
                        keepAliveSender.stop();
                    }
                    if(input != null) {
                        input.close();
                        input = null;
                    }
                    if(output != null) {
                        output.close();
                        output = null;
                    }
                    // With five-second pauses, 721 failed attempts take about 3605 seconds,
                    // roughly an hour, before the loop gives up.
                    if(retryCount > 720 || status == STOPPED) {
                        running = false;
                    } else {
                        Thread.sleep(5000);
                    }
                } catch(Exception exc) {
                }
            }
        }
        // Restart relies on this value to tell that the loop has ended.
        status = STOPPED;
    }

    // Close socket.
    public final void closeSocket()
    {
        try
        {
            // Closing the socket makes a read blocked on its stream throw, which sends the loop
            // into its cleanup.
            if(socket != null) socket.close();
        }
        catch (Exception e)
        {
            new StringBuilder("close: ").append(e.toString());
        }
    }

    // Stop the connection.
    public void close()
    {
        try
        {
            // Set before closing the socket, so the cleanup leaves the loop instead of sleeping
            // and retrying.
            status = STOPPED;
            running = false;
            // Interrupting wakes a thread sleeping in the five-second pause.
            if (thread != null) thread.interrupt();
           keepAliveSender.stop();
            if (socket != null) socket.close();
            if (reader != null) reader.stop();
        }
        catch (Exception e)
        {
            new StringBuilder("close: ").append(e.toString());
        }
    }

    // Restart
    public final void restart()
    {
        // Only a finished loop is restarted, once the old thread has ended, with a fresh retry
        // count and a new thread; the old thread object is replaced.
        if(status == STOPPED) {
            try {
                thread.join();
            } catch (InterruptedException e) {
            }
            retryCount = 0;
            running = true;
            // Set before the new thread runs, so that a second restart meanwhile finds a connect in
            // progress instead of joining the running thread.
            status = CONNECTING;
            thread = new Thread(this, "Connection");
            thread.start();

        } else if(status == LOGGED_IN) {
            // Already logged in, so restarting only reports the connection as up.
            ChatManager.getInstance().eventBus.notifyConnectionChanged(true);
        } else {
            new StringBuilder("resart failed ").append(status);
            ChatManager.getInstance().eventBus.notifyConnectionChanged(false);
        }
    }

}
