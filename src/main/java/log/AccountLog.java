package log;

import android.util.Log;

/**
 * Error log lines of the account screens.
 */
public abstract class AccountLog {

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
