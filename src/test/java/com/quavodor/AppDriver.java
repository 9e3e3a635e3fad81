package com.quavodor;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Drives the app under Robolectric against the stand-in server: its requests run on Volley's own
 * threads, so the main looper is idled (its clock moving on) until what a step waits for has
 * happened.
 */
public final class AppDriver {

    private static final long TIMEOUT_MS = 20_000;

    private AppDriver() {
    }

    public static void waitUntil(String what, BooleanSupplier condition) {
        StubServer.awaitUp();
        long deadline = System.currentTimeMillis() + TIMEOUT_MS;
        while (System.currentTimeMillis() < deadline) {
            // The app's clock runs ten times faster than the wall clock, so its timers fire.
            ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
        fail("Timed out waiting for: " + what);
    }

    /** Waits until `from` starts an activity of the given class and creates it from that intent. */
    public static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent[] found = new Intent[1];
        waitUntil(cls.getSimpleName() + " started by " + from.getClass().getSimpleName(), () -> {
            Intent intent;
            while ((intent = Shadows.shadowOf(from).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return Robolectric.buildActivity(cls, found[0]).setup().get();
    }

    public static void click(Activity activity, int id) {
        waitUntil("view to click", () -> activity.findViewById(id) != null);
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    public static void type(Activity activity, int id, String text) {
        waitUntil("text field", () -> activity.findViewById(id) != null);
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        return view != null && view.isShown();
    }

    /** A mobile number no earlier run has used. */
    public static String freshMobile() {
        return "9" + String.format("%09d", new Random().nextInt(1_000_000_000));
    }
}
