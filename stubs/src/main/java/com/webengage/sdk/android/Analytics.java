// Stand-in for the WebEngage SDK (com.webengage.sdk.android.Analytics): records screen views and
// events in memory; nothing is sent anywhere.
package com.webengage.sdk.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each event is stored with the screen that was current when it was tracked.
 */
public class Analytics {

    private static class Event {
        final String name;
        final Map<String, Object> attributes;
        final String screenName;
        final long time;

        Event(String name, Map<String, Object> attributes, String screenName) {
            this.name = name;
            this.attributes = attributes;
            this.screenName = screenName;
            this.time = System.currentTimeMillis();
        }
    }

    private String currentScreenName;
    private final List<Event> events = new ArrayList<>();

    Analytics() {
    }

    public synchronized void screenNavigated(String screenName) {
        currentScreenName = screenName;
    }

    public void track(String eventName) {
        track(eventName, null);
    }

    public synchronized void track(String eventName, Map<String, ? extends Object> attributes) {
        Map<String, Object> copy = new HashMap<>();
        if (attributes != null) {
            copy.putAll(attributes);
        }
        events.add(new Event(eventName, copy, currentScreenName));
    }
}
