package util;

import android.util.Log;

/**
 * Debug log lines of the account module, under its own tag.
 */
public abstract class LogUtils {

    public static void log(String message) {
        Log.d("com.palm.id.log", message);
    }
}
