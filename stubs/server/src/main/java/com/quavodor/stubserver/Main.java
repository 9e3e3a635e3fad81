package com.quavodor.stubserver;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BiConsumer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's own backend. Run from the project folder with no arguments: reads the seed
 * from stubs/server/seed and the TLS key from target/stub-server.p12 (made by stubs/server/make-cert.sh),
 * serves HTTPS on 443 and HTTP on 80 on the loopback address (the hosts file stubs/server/hosts points
 * every app host there), logs to target/stub-server/server.log and writes OTPs to
 * target/stub-server/otp/&lt;mobile&gt;. State is in memory and fresh at each start.
 */
public final class Main {

    static final String KEYSTORE = "target/stub-server.p12";
    /**
     * The same password make-cert.sh and the pom's surefire argLine use.
     */
    static final char[] STORE_PASSWORD = "stubserver".toCharArray();
    static final int HTTPS_PORT = 443;
    static final int HTTP_PORT = 80;

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        serve((store, router) -> {
        });
    }

    /**
     * Starts the server with its routes and those the caller adds (the tests' launcher adds the
     * back office's, TestServerMain).
     */
    static void serve(BiConsumer<Store, Router> moreRoutes) throws Exception {
        File base = new File(System.getProperty("user.dir"));
        File stateDir = new File(base, "target/stub-server");
        Log.open(new File(stateDir, "server.log"));

        Seed seed = Seed.load(new File(base, "stubs/server/seed"));
        Store store = new Store(seed, new Outbox(stateDir));
        Router router = new Router(store);
        new ConfigHandler(store).register(router);
        new AuthHandler(store).register(router);
        new ProfileHandler(store).register(router);
        new LocationHandler(store).register(router);
        new ContentHandler(store).register(router);
        new PurchaseHandler(store).register(router);
        new DashboardHandler().register(router);
        new StudyHandler(store).register(router);
        new TestHandler(store).register(router);
        DocHandler doc = new DocHandler(store);
        doc.register(router);
        new AnaHandler(store, doc::putQuestion).register(router);
        new ChatHandler(store).register(router);
        new LiveClassHandler(store).register(router);
        new SocialHandler(store).register(router);
        new NotificationHandler(store).register(router);
        moreRoutes.accept(store, router);

        File keystore = new File(base, KEYSTORE);
        if (!keystore.isFile()) {
            Log.event("No " + keystore + ": make it with stubs/server/make-cert.sh (Maven does at generate-test-resources)");
            System.exit(1);
        }
        // The address its hosts file gives localhost (127.0.0.1; another loopback address lets two checkouts run at once).
        InetAddress loopback = InetAddress.getByName("localhost");
        ExecutorService executor = Executors.newFixedThreadPool(8);
        try {
            HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, HTTPS_PORT), 64);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore)));
            https.createContext("/", router);
            https.setExecutor(executor);
            HttpServer http = HttpServer.create(new InetSocketAddress(loopback, HTTP_PORT), 64);
            http.createContext("/", router);
            http.setExecutor(executor);
            https.start();
            http.start();
        } catch (BindException e) {
            Log.event("Cannot listen on " + loopback.getHostAddress() + " ports " + HTTPS_PORT + "/" + HTTP_PORT
                    + " (" + e.getMessage() + "): is another stub server running?");
            System.exit(1);
        }
        Log.event("Listening on https://" + loopback.getHostAddress() + ":" + HTTPS_PORT + " and http://"
                + loopback.getHostAddress() + ":" + HTTP_PORT);
        // Ends with the process that started it (the test JVM, or the shell).
        ProcessHandle.current().parent().ifPresent(parent -> parent.onExit().thenRun(() -> System.exit(0)));
    }

    private static SSLContext sslContext(File keystore) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            ks.load(in, STORE_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }
}
