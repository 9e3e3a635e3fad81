package com.quavodor;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

/**
 * Robolectric, with each test starting the app as a new process does: the app keeps its database
 * helper in a static field (and ORMLite caches its DAOs statically), which would otherwise carry
 * one test's database into the next, as would Firebase's static instances (remote config values)
 * and FileProvider's cached roots (the last test's folders),
 * and the last test's Volley requests would answer the next.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        ClassLoader loader = bootstrappedMethod.getDeclaringClass().getClassLoader();
        // The last test's requests still in flight are cancelled, so they answer no later test.
        Class<?> app = Class.forName("com.quavodor.application.QuavodorApplication", true, loader);
        Field instance = app.getDeclaredField("sInstance");
        instance.setAccessible(true);
        Object last = instance.get(null);
        if (last != null) {
            Field queueField = app.getDeclaredField("mRequestQueue");
            queueField.setAccessible(true);
            Object queue = queueField.get(last);
            if (queue != null) {
                Class<?> filter = Class.forName("com.android.volley.RequestQueue$RequestFilter", true, loader);
                Object all = Proxy.newProxyInstance(loader, new Class<?>[]{filter}, (proxy, m, args) -> true);
                queue.getClass().getMethod("cancelAll", filter).invoke(queue, all);
                queue.getClass().getMethod("stop").invoke(queue);
            }
        }
        Field helper = Class.forName("com.quavodor.application.model.database.FrameworkORMDatabaseHelper", true, loader)
                .getDeclaredField("frameworkORMDatabaseHelper");
        helper.setAccessible(true);
        helper.set(null, null);
        Class.forName("com.j256.ormlite.dao.DaoManager", true, loader).getMethod("clearCache").invoke(null);
        Field paths = Class.forName("androidx.core.content.FileProvider", true, loader).getDeclaredField("sCache");
        paths.setAccessible(true);
        ((java.util.Map<?, ?>) paths.get(null)).clear();
        // Firebase (remote config values among it) is set up anew by the app, as in a new process.
        Class.forName("com.google.firebase.FirebaseApp", true, loader).getMethod("clearInstancesForTest").invoke(null);
        Class.forName("com.google.firebase.remoteconfig.internal.ConfigStorageClient", true, loader)
                .getMethod("clearInstancesForTest").invoke(null);
        Class.forName("com.google.firebase.remoteconfig.internal.ConfigCacheClient", true, loader)
                .getMethod("clearInstancesForTest").invoke(null);
        // What the last test's background threads (the chat stand-in's) posted to the main looper
        // after it ended is dropped, as a new process would never see it.
        Class.forName("org.robolectric.shadows.ShadowPausedLooper", true, loader).getMethod("resetLoopers").invoke(null);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
