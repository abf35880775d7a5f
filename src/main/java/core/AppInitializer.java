package core;

import android.app.Activity;
import android.content.Context;

/**
 * Holds the application context for code that runs outside a screen (push messages, scheduled
 * jobs, connectivity broadcasts). The application sets it at start; an entry point that can run
 * before that sets it again, and getContext is null until one of them has.
 */
public abstract class AppInitializer {
    private static Context context;

    public static void init(Context ctx) {
        if (ctx != null) {
            context = ctx.getApplicationContext();
        }
    }

    public static Context getContext() {
        return context;
    }

    /**
     * An activity created before the application's own init fills the context in; otherwise the
     * one already held stays.
     */
    public static void attach(Activity activity) {
        if (context == null) {
            init(activity);
        }
    }
}
