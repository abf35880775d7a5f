/*
 * Holds one shared main-looper Handler that the network callbacks use to run their results on the
 * main thread.
 */
package net;

import android.os.Handler;
import android.os.Looper;

public class MainThreadPoster {

    public Handler mainHandler = new Handler(Looper.getMainLooper());

    public static abstract class InstanceHolder {
        public static MainThreadPoster instance = new MainThreadPoster();
    }

}
