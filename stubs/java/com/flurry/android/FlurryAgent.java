/*
 * Stand-in for the Flurry analytics SDK (an outside analytics service; the served 12.x SDK has no
 * init(Context, String)). Written from th.ai.norlenia.ctrl.Flurry's calls: it keeps the session state
 * and the events it is given in memory and sends nothing anywhere.
 */
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class FlurryAgent {

    private static String apiKey;
    private static boolean sessionActive;
    private static final List<String> events = new ArrayList<>();

    private FlurryAgent() {
    }

    public static void init(Context context, String key) {
        apiKey = key;
    }

    public static void onStartSession(Context context) {
        sessionActive = apiKey != null;
    }

    public static void onEndSession(Context context) {
        sessionActive = false;
    }

    public static void logEvent(String event, Map<String, String> params, boolean timed) {
        if (sessionActive) events.add(event);
    }

    public static void endTimedEvent(String event) {
    }
}
