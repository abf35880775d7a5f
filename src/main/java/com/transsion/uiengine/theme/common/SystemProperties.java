/*
 * Reads platform system properties by reflecting on the hidden android.os.SystemProperties class,
 * caching each looked-up Method in a static field on first use. Every accessor catches any
 * Exception from the lookup or the invocation and returns a fallback value. ProductConfig refers
 * to this class without qualification, which resolves here because the two share a package.
 */
package com.transsion.uiengine.theme.common;

import android.text.TextUtils;

import com.transsion.uiengine.theme.utils.ThemeLog;

import java.lang.reflect.Method;

public class SystemProperties {

    private static final String TAG = "SystemProperties";

    /**
     * Shared by both get overloads, so whichever of them runs first performs the lookup for both.
     */
    private static Method getMethod = null;
    private static Method getIntMethod = null;
    private static Method getBooleanMethod = null;

    public static String get(String key) {
        String ret = "";
        try {
            if (getMethod == null)
                getMethod = Class.forName("android.os.SystemProperties").getMethod("get",
                        String.class);
            ret = (String) getMethod.invoke(null, key);
            ThemeLog.d(TAG, "get: ret is " + ret + ",key is " + key);
        } catch (Exception e) {
        }

        // A failure leaves ret as "", and a null platform result is also mapped to "", so this
        // overload never returns null.
        if (ret == null) {
            return "";
        } else {
            return ret;
        }
    }

    public static String get(String key, String def) {
        String ret = def;
        try {
            if (getMethod == null)
                getMethod = Class.forName("android.os.SystemProperties").getMethod("get",
                        String.class);
            ret = (String) getMethod.invoke(null, key);
            ThemeLog.d(TAG, "get: ret is " + ret + ",key is " + key);
            // An empty result is treated like a missing property: get("k", "x") returns "x" both
            // when the property is unset and when the read fails.
            if (TextUtils.isEmpty(ret)) {
                ret = def;
            }
        } catch (Exception e) {
            ret = def;
        }
        return ret;
    }

    public static boolean getBoolean(String key, boolean def) {
        boolean ret = def;
        try {
            if (getBooleanMethod == null)
                getBooleanMethod = Class.forName("android.os.SystemProperties").getMethod(
                        "getBoolean", String.class, boolean.class);
            // def is also passed to the platform call, so it comes back both when the property is
            // absent and when reflection fails.
            ret = (Boolean) getBooleanMethod.invoke(null, key, def);
        } catch (Exception e) {
            ThemeLog.e(TAG, "getBoolean: getBoolean error = " + e);
        }
        return ret;
    }

    public static int getInt(String key, int def) {
        int ret = def;
        try {
            if (getIntMethod == null)
                getIntMethod = Class.forName("android.os.SystemProperties").getMethod("getInt",
                        String.class, int.class);
            ret = (Integer) getIntMethod.invoke(null, key, def);
        } catch (Exception e) {
            ThemeLog.e(TAG, "SystemProperties.getInt error = " + e);
        }
        return ret;
    }
}
