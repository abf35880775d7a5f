// Stand-in for the maker's push SDK entry (com.transsion.push.PushManager); there is no push
// server here, so click reports go to the in-memory push tracker.
package com.transsion.push;

import com.transsion.push.tracker.Tracker;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /** Reports that the user opened the notification of this message. */
    public void trackClick(long messageId) {
        Tracker.getInstance().trackClick(messageId);
    }
}
