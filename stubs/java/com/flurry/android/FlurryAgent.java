/*
 * Stand-in for the Flurry analytics SDK, which is not rebuilt: it keeps each logged event, with a copy
 * of its parameters, in memory and writes it to the log.
 */
package com.flurry.android;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlurryAgent {

    public static class Event {
        public final String name;
        public final Map<String, String> params;

        Event(String name, Map<String, String> params) {
            this.name = name;
            this.params = params;
        }
    }

    public static final List<Event> events = new ArrayList<>();

    public static void logEvent(String eventName, Map<String, String> params) {
        Map<String, String> copy = params == null ? new HashMap<String, String>() : new HashMap<>(params);
        synchronized (events) {
            events.add(new Event(eventName, copy));
        }
        Log.i("FlurryAgent", eventName + " " + copy);
    }
}
