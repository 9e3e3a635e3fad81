package com.quavodor.modules.content;

import com.android.volley.RequestQueue;
import com.quavodor.application.QuavodorApplication;

import org.junit.After;

/**
 * Leaves nothing of this test's app to the next test in the JVM: its requests still in flight
 * (their answers would reach this app's screens during the next test) and its database, whose
 * helper the app keeps in a static field.
 */
public abstract class FreshAppTest {

    @After
    public void endApp() {
        RequestQueue queue = QuavodorApplication.getInstance().getRequestQueue();
        queue.cancelAll(request -> true);
        queue.stop();
        ContentDriver.freshDatabase();
    }
}
