/*
 * Forwards events to FlurryAgent; the one-argument form sends an empty parameter map.
 */
package com.zennovan.locker.ads;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands analytics events on to Flurry; never throws.
 */
public class EventTracker {

    public static void logEvent(String eventName) {
        logEvent(eventName, new HashMap<String, String>());
    }

    public static void logEvent(String eventName, Map<String, String> params) {
        try {
            FlurryAgent.logEvent(eventName, params);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
