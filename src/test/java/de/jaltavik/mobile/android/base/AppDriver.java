/*
 * Test helpers that drive the app under Robolectric: they start local servers from a users file,
 * log on through the real launcher screen, follow started activities, and inspect or touch views.
 * Server replies are posted to the main looper, so every wait goes through waitFor, which idles
 * that looper between polls. All methods are static; the only shared state is the
 * ConnectionService singleton that logOn polls.
 */
package de.jaltavik.mobile.android.base;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import de.jaltavik.mobile.android.base.eden.ConnectionService;
import standin.StandInServers;

/** Drives the app as its user would, against the stand-in servers on this machine. */
final class AppDriver {

    static StandInServers startServers() throws Exception {
        // The path is relative, so the tests must run from the project directory that holds stubs.
        return new StandInServers(Paths.get("stubs/data/users.txt"));
    }

    /** Runs the main looper, where the connection thread posts the server's packets, until the condition holds. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition is checked after each idle, so one that already holds returns without
        // sleeping. A false result means every poll has run.
        for (int i = 0; i < 1200; i++) { // up to about 30 s on a loaded machine
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(25);
        }
        return false;
    }

    /** Starts the screen of that type that the activity started, as the system would. */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        Intent next;
        // Each getNextStartedActivity call consumes one intent, so intents of other types before
        // the match are dropped. Returns null when none matches.
        while ((next = shadowOf(from).getNextStartedActivity()) != null) {
            // The new activity is built with the same intent, so its extras arrive, and setup runs
            // it up to resumed.
            if (type.getName().equals(next.getComponent().getClassName())) return Robolectric.buildActivity(type, next).setup();
        }
        return null;
    }

    /**
     * The start: the launcher screen, name typed, password typed once the server asked for it,
     * Logon pressed. Returns the main drawer it leads to, or null when the logon was refused.
     */
    static ActivityController<MainDrawerActivity> logOn(String name, String password) throws Exception {
        final LogonActivity logon = Robolectric.buildActivity(LogonActivity.class).setup().get();
        // Looked up before the name is typed, because the lambda below needs an effectively final
        // reference.
        final TextView passwordEdit = (TextView) logon.findViewById(R.id.enterPassword);
        type((TextView) logon.findViewById(R.id.enterName), name);
        if (password.isEmpty()) { // a guest without a password: no field is shown, the connection is up
            waitFor(() -> ConnectionService.getInstance().status == ConnectionService.getInstance().LOGGED_IN);
        } else {
            waitFor(() -> passwordEdit.getVisibility() == View.VISIBLE);
            passwordEdit.setText(password);
        }
        logon.findViewById(R.id.buttonLogon).performClick();
        // When the logon is refused, isFinishing stays false, so waitFor runs out of polls and
        // null is returned.
        if (!waitFor(logon::isFinishing)) return null;
        return follow(logon, MainDrawerActivity.class);
    }

    /** Types the text one key at a time, as the user does. */
    static void type(TextView field, String text) {
        // Appending one character at a time fires text watchers once per key, unlike a single
        // setText.
        for (char c : text.toCharArray()) field.append(String.valueOf(c));
    }

    /** Every text shown in the view tree, in order. */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone view is skipped together with all its children, even children marked
        // visible.
        if (view.getVisibility() != View.VISIBLE) return;
        // Depth first: a view's own text comes before its children's, which follow in child index
        // order.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), texts);
        }
    }

    /** Whether the image of that id shows in the row, as the list draws it: it and its parents up to the row are visible, and it has art (its image or its background). */
    static boolean drawn(View row, int id) {
        // Relies on PhoenixDriver.shownIn for the visibility chain; the cast below throws if the
        // id is not an ImageView.
        if (!PhoenixDriver.shownIn(row, id)) return false;
        ImageView image = (ImageView) row.findViewById(id);
        return image.getDrawable() != null || image.getBackground() != null;
    }

    /** A finger put down at (x, y), moved to toY and lifted. */
    static void touch(View view, float x, float y, float toY) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The move is sent only when the height changes, so toY equal to y gives a plain tap of
        // down and up.
        if (toY != y) view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, toY, 0));
    }

    /** Draws the activity's window into a PNG under target/screens and returns the file. */
    static File screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // At least 1 by 1, because createBitmap rejects a zero size, which happens before the
        // first layout pass.
        int width = Math.max(root.getWidth(), 1), height = Math.max(root.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        File file = new File(dir, name + ".png");
        FileOutputStream out = new FileOutputStream(file);
        // PNG is lossless, so the quality value 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }
}
