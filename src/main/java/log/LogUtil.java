package log;

import android.util.Log;

/**
 * Debug log of the token store.
 */
public class LogUtil {

    public static final LogUtil instance = new LogUtil();

    public void log(String message) {
        Log.d("LogUtil", message);
    }
}
