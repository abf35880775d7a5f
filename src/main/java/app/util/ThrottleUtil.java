package app.util;

import android.os.SystemClock;

/**
 * Throttle click event.
 */
public abstract class ThrottleUtil {
    private static long lastClickTime = 0;
    private static final int MIN_EVENT_INTERVAL = 300;

    public static boolean isClickIntervalPassed() {
        // elapsedRealtime is monotonic, so wall-clock changes don't affect the 300 ms interval.
        long now = SystemClock.elapsedRealtime();

        if (now - lastClickTime < MIN_EVENT_INTERVAL) {
            // lastClickTime changes here and on a passing call.
            lastClickTime = now;
            return false;
        }

        lastClickTime = now;
        return true;
    }
}
