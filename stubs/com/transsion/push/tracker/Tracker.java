// Stand-in for the maker's push SDK tracker (com.transsion.push.tracker.Tracker): records the ids of
// clicked push messages in memory.
package com.transsion.push.tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Tracker {
    private static final Tracker INSTANCE = new Tracker();

    private final List<Long> clicks = Collections.synchronizedList(new ArrayList<>());

    public static Tracker getInstance() {
        return INSTANCE;
    }

    /** Nothing to connect to here: there is no push server. */
    public void init() {
    }

    public void trackClick(long messageId) {
        clicks.add(messageId);
    }

    /** The clicked message ids recorded so far, oldest first. */
    public List<Long> getClicks() {
        synchronized (clicks) {
            return new ArrayList<>(clicks);
        }
    }
}
