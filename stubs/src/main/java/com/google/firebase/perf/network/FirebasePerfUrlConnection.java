// Stand-in for Firebase Performance Monitoring (com.google.firebase.perf.network.FirebasePerfUrlConnection):
// the served firebase-perf cannot be linked by this build, so the URL is opened directly without
// being measured.
package com.google.firebase.perf.network;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class FirebasePerfUrlConnection {

    private FirebasePerfUrlConnection() {
    }

    public static InputStream openStream(URL url) throws IOException {
        return url.openStream();
    }
}
