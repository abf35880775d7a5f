package logging;

import android.util.Log;

/**
 * Logs the exceptions that the DAO classes catch instead of throwing.
 */
public abstract class Logger {

    public static void log(Throwable e) {
        Log.e("Logger", String.valueOf(e), e);
    }
}
