/*
 * Wraps android.util.Log with an "OsTheme-" tag prefix and one global on/off switch held in a
 * static field. Every overload without a tag logs under the bare prefix, and tagged calls append
 * the tag to it. setThemeLogSwitch changes the switch for all later calls process-wide. The stack
 * helpers produce traces that callers can pass as the Throwable argument.
 */
package com.transsion.uiengine.theme.utils;

import android.text.TextUtils;
import android.util.Log;

public class ThemeLog {
    private static final String THEME_TAG = "OsTheme-";
    private static final boolean DEFAULT_LOG_STATUS = true;
    private static boolean sLogStatus = DEFAULT_LOG_STATUS;

    public static void d(String log) {
        d(null, log);
    }

    public static void e(String log) {
        e(null, log);
    }

    public static void i(String log) {
        i(null, log);
    }

    public static void d(String tag, String log) {
        if (sLogStatus) {
            // An empty or null tag logs under the bare prefix instead of "OsTheme-null".
            if (TextUtils.isEmpty(tag)) {
                Log.d(THEME_TAG, log);
            } else {
                Log.d(THEME_TAG + tag, log);
            }
        }
    }

    public static void e(String tag, String log) {
        if (sLogStatus) {
            if (TextUtils.isEmpty(tag)) {
                Log.e(THEME_TAG, log);
            } else {
                Log.e(THEME_TAG + tag, log);
            }
        }
    }

    public static void i(String tag, String log) {
        if (sLogStatus) {
            if (TextUtils.isEmpty(tag)) {
                Log.i(THEME_TAG, log);
            } else {
                Log.i(THEME_TAG + tag, log);
            }
        }
    }

    public static void d(String tag, String log, Throwable tr) {
        if (sLogStatus) {
            if (TextUtils.isEmpty(tag)) {
                Log.d(THEME_TAG, log, tr);
            } else {
                Log.d(THEME_TAG + tag, log, tr);
            }
        }
    }

    public static void e(String tag, String log, Throwable tr) {
        if (sLogStatus) {
            if (TextUtils.isEmpty(tag)) {
                Log.e(THEME_TAG, log, tr);
            } else {
                Log.e(THEME_TAG + tag, log, tr);
            }
        }
    }

    public static void d(String log, Throwable tr) {
        d(null, log, tr);
    }

    public static void e(String log, Throwable tr) {
        e(null, log, tr);
    }

    /**
     * Returns a Throwable carrying the current call stack, with this method as the top frame, so a
     * trace can be logged without an exception having occurred.
     */
    public static Throwable getStackTrace(){
        try {
            StackTraceElement[] eles = new Throwable().getStackTrace();
            Throwable throwable = new Throwable();
            throwable.setStackTrace(eles);
            return throwable;
        } catch (Exception ignore) {
            return null;
        }
    }

    /**
     * Returns null when logging is off, which spares the cost of capturing the stack.
     */
    public static StackTraceElement[] getTrace() {
        StackTraceElement[] eles = null;
        try {
            if (sLogStatus) {
                eles = new Throwable().getStackTrace();
            }
        } catch (Exception e) {
            e("StackTraceElement e = " + e);
        }
        return eles;
    }

    /**
     * Logs straight through Log.i, so the change is recorded even when logging is being turned
     * off.
     */
    public static void setThemeLogSwitch(boolean logSwitch) {
        sLogStatus = logSwitch;
        Log.i(THEME_TAG, "setThemeLogSwitch: enable = " + logSwitch);
    }
}
