package com.quavodor.stubserver;

/**
 * The stand-in server as the tests start it: Main's routes plus the back office's (TestRoutes).
 */
public final class TestServerMain {

    private TestServerMain() {
    }

    public static void main(String[] args) throws Exception {
        Main.serve((store, router) -> new TestRoutes(store).register(router));
    }
}
