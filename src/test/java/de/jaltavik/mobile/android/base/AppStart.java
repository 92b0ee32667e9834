/*
 * Starts the app as its launcher would, against the StandInServers, logs on with the name and
 * password from system properties and saves each screen reached. The activity to start is read
 * from the manifest's launcher entry rather than named in the code. The log-on screen is driven by
 * typing and a click; the test then either records the refused screen and returns, or follows into
 * the MainDrawerActivity. The servers stop in a finally block, so a failed wait or an exception
 * never leaves them running.
 */
package de.jaltavik.mobile.android.base;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import standin.StandInServers;

/**
 * The app's start, as its user starts it here (README "Start"): the stand-in servers come up, the
 * activity the manifest marks MAIN/LAUNCHER starts (the application first), the name and password of
 * -Dname and -Dpassword are typed and Logon is pressed. Each screen reached is saved as a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Without -Dname or -Dpassword the account anna with anna123 is used.
        String name = System.getProperty("name", "anna");
        String password = System.getProperty("password", "anna123");
        StandInServers servers = AppDriver.startServers();
        try {
            // The package manager returns the MAIN/LAUNCHER intent of the app's own package, and
            // its component names the activity class.
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // The name is resolved by reflection and narrowed with asSubclass, which throws if the
            // launcher entry is not an Activity.
            Class<? extends Activity> type = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
            // setup() takes the activity through create, start and resume, so its views exist
            // before they are looked up.
            final Activity logon = Robolectric.buildActivity(type, launcher).setup().get();
            show(logon, "1-logon");

            final EditText nameEdit = (EditText) logon.findViewById(R.id.enterName);
            final EditText passwordEdit = (EditText) logon.findViewById(R.id.enterPassword);
            AppDriver.type(nameEdit, name);
            // The password is set only after its field has become visible following the typed
            // name.
            AppDriver.waitFor(() -> passwordEdit.getVisibility() == View.VISIBLE);
            passwordEdit.setText(password);
            logon.findViewById(R.id.buttonLogon).performClick();
            // A finishing log-on screen means success; waitFor can give up without it, so the
            // check below tells a refused log-on apart.
            AppDriver.waitFor(logon::isFinishing);
            if (!logon.isFinishing()) {
                show(logon, "2-logon-refused");
                return;
            }
            final Activity main = AppDriver.follow(logon, MainDrawerActivity.class).get();
            // The screenshot waits until the drawer's window holds more than three texts.
            AppDriver.waitFor(() -> AppDriver.texts(main.getWindow().getDecorView()).size() > 3);
            show(main, "2-main");
        } finally {
            servers.stop();
        }
    }

    /**
     * Saves the screenshot under the given name and prints the activity's simple class name, the
     * file's path and every text in its window, so each step can be read from the console.
     */
    private static void show(Activity activity, String name) throws Exception {
        File file = AppDriver.screenshot(activity, name);
        System.out.println("screen " + activity.getClass().getSimpleName() + ": " + file.getAbsolutePath()
                + "  texts: " + AppDriver.texts(activity.getWindow().getDecorView()));
    }
}
