// Stand-in for the maker's GA/Athena analytics tracker (com.transsion.ga): one tracker per app
// id; events are recorded in memory, never sent, and only while tracking is enabled.
package com.transsion.ga;

import android.os.Bundle;
import android.util.Log;

import com.transsion.athena.data.TrackData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Tracker {
    /** One recorded event. */
    public static final class Event {
        public final long appId;
        public final String name;
        public final Bundle data;
        public final long value;

        Event(long appId, String name, Bundle data, long value) {
            this.appId = appId;
            this.name = name;
            this.data = data;
            this.value = value;
        }
    }

    private static final Map<Long, Tracker> TRACKERS = new ConcurrentHashMap<>();
    private static final List<Event> EVENTS = Collections.synchronizedList(new ArrayList<>());
    private static volatile boolean enabled;

    private final long appId;

    private Tracker(long appId) {
        this.appId = appId;
    }

    public static Tracker getInstance(long appId) {
        return TRACKERS.computeIfAbsent(appId, Tracker::new);
    }

    /** Turns tracking on or off for every app id; off, events are dropped. */
    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /** The events recorded so far, oldest first. */
    public static List<Event> getEvents() {
        synchronized (EVENTS) {
            return new ArrayList<>(EVENTS);
        }
    }

    public void track(String event, TrackData data, long value) {
        if (!enabled) {
            return;
        }
        EVENTS.add(new Event(appId, event, data == null ? new Bundle() : data.toBundle(), value));
        if (FeatureFlags.isDebugMode()) {
            Log.d("GaTracker", appId + " " + event + " " + value);
        }
    }
}
