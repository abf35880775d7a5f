// Stand-in for the maker's push SDK logger (com.transsion.push.utils.PushLogUtils): g logs debug
// lines, i logs notable ones.
package com.transsion.push.utils;

import android.util.Log;

public class PushLogUtils {
    public static final Logger LOG = new Logger("PushSdk");

    public static class Logger {
        private final String tag;

        Logger(String tag) {
            this.tag = tag;
        }

        public void g(String message) {
            Log.d(tag, message);
        }

        public void i(String message) {
            Log.i(tag, message);
        }
    }
}
