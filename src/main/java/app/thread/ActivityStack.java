/*
 * Keeps one static stack of activities for the whole process. pushActivity creates the stack on
 * first use and appends to it, and popActivity removes a given activity. Only pushActivity creates
 * the stack, so popActivity must not run before the first push.
 */
package app.thread;

import android.app.Activity;
import android.util.Log;

import app.util.DebugConfig;

import java.util.Stack;

public abstract class ActivityStack {
    private static final String TAG = "b";
    public static Stack activityStack;

    public static void popActivity(Activity activity) {
        if (DebugConfig.debugEnabled) {
            Log.d(TAG, "popActivity activityStack.size()****=" + activityStack.size());
        }
        if (activity != null) {
            activityStack.remove(activity);
        }
        if (DebugConfig.debugEnabled) {
            Log.d(TAG, "popActivity activityStack.size()%%%%=" + activityStack.size());
        }
    }

    /*
    入栈
    */
    public static void pushActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack();
        }
        activityStack.add(activity);
        // The check fires only when the third entry arrives. finish() leaves the entry in the
        // stack, so the second log still shows 3.
        if (activityStack.size() == 3) {
            if (DebugConfig.debugEnabled) {
                Log.d(TAG, "activityStack.size()****=" + activityStack.size());
            }
            Activity oldest = (Activity) activityStack.firstElement();
            if (oldest != null) {
                oldest.finish();
            }
            if (DebugConfig.debugEnabled) {
                Log.d(TAG, "activityStack.size()%%%%=" + activityStack.size());
            }
        }
    }
}
