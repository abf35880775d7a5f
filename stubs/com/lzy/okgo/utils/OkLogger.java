// Stand-in for OkGo 2.x com.lzy.okgo.utils.OkLogger (not served by any registry).
package com.lzy.okgo.utils;

import android.util.Log;

public class OkLogger {

    public static void printStackTrace(Throwable t) {
        if (t != null) Log.w("OkGo", t);
    }
}
