package util;

import java.util.Locale;

/**
 * Formats the time left on a countdown for the account screens' limit messages.
 */
public final class TimeFormatter {

    private TimeFormatter() {
    }

    /**
     * Milliseconds left as minutes and seconds, "mm:ss", with a started second counted as a whole
     * one: 61000 gives "01:01", 500 gives "00:01".
     */
    public static String format(long millis) {
        long seconds = (Math.max(millis, 0) + 999) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
