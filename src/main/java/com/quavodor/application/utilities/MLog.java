package com.quavodor.application.utilities;

import android.util.Log;

import com.quavodor.application.QuavodorApplication;

/**
 * Thin wrapper over android.util.Log that writes only in debuggable builds. A null message is
 * logged as the text "null" instead of making Log throw.
 */
public class MLog {

    public static void d(String tag, String message) {
        if (isLoggingEnabled()) {
            Log.d(tag, String.valueOf(message));
        }
    }

    public static void e(String tag, String message) {
        if (isLoggingEnabled()) {
            Log.e(tag, String.valueOf(message));
        }
    }

    /**
     * Before the application object exists (no instance yet) logging stays on, so early messages
     * are not lost.
     */
    private static boolean isLoggingEnabled() {
        QuavodorApplication application = QuavodorApplication.getInstance();
        return application == null || application.getDebuggingStatus();
    }
}
