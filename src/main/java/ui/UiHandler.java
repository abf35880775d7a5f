package ui;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread later.
 */
public abstract class UiHandler {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    public static void postDelayed(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }
}
