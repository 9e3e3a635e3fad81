// Stand-in for Firebase Performance Monitoring (com.google.firebase.perf.network.FirebasePerfHttpClient):
// the served firebase-perf cannot be linked by this build, so requests go straight to the client
// without being measured.
package com.google.firebase.perf.network;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;

public class FirebasePerfHttpClient {

    private FirebasePerfHttpClient() {
    }

    public static HttpResponse execute(HttpClient httpClient, HttpUriRequest request, HttpContext httpContext) throws IOException {
        return httpClient.execute(request, httpContext);
    }
}
