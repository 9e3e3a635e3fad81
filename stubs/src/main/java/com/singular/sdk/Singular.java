// Stand-in for the Singular attribution SDK (com.singular.sdk.Singular): records the app's
// attribution events in memory; nothing is sent anywhere.
package com.singular.sdk;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Events tracked before init are kept as well; init only stores which app and credentials the
 * events belong to.
 */
public class Singular {

    private static class Event {
        final String name;
        final JSONObject attributes;
        final long time;

        Event(String name, JSONObject attributes) {
            this.name = name;
            this.attributes = attributes;
            this.time = System.currentTimeMillis();
        }
    }

    private static final List<Event> events = new ArrayList<>();
    private static String appPackageName;
    private static String apiKey;
    private static String secret;

    private Singular() {
    }

    public static synchronized void init(Context context, String apiKey, String secret) {
        Singular.appPackageName = context.getPackageName();
        Singular.apiKey = apiKey;
        Singular.secret = secret;
    }

    public static void event(String eventName) {
        eventJSON(eventName, new JSONObject());
    }

    public static synchronized void eventJSON(String eventName, JSONObject attributes) {
        events.add(new Event(eventName, attributes));
    }
}
