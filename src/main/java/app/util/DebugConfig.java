/*
 * Process-wide switch, on by default, that gates the utilities' debug logging.
 */
package app.util;

public abstract class DebugConfig {
    public static boolean debugEnabled = true;

    public static void setDebugEnabled(boolean newVal) {
        debugEnabled = newVal;
    }
}
