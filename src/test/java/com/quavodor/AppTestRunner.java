package com.quavodor;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Robolectric, with each test starting the app as a new process does: the app keeps its database
 * helper in a static field (and ORMLite caches its DAOs statically), which would otherwise carry
 * one test's database into the next.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        ClassLoader loader = bootstrappedMethod.getDeclaringClass().getClassLoader();
        Field helper = Class.forName("com.quavodor.application.model.database.FrameworkORMDatabaseHelper", true, loader)
                .getDeclaredField("frameworkORMDatabaseHelper");
        helper.setAccessible(true);
        helper.set(null, null);
        Class.forName("com.j256.ormlite.dao.DaoManager", true, loader).getMethod("clearCache").invoke(null);
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
