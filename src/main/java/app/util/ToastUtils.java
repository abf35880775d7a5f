/*
 * Shows toasts through one static slot, so a new toast cancels the one still on screen. The
 * id-based and long/short variants all go through showToast.
 */
package app.util;

import android.content.Context;
import android.widget.Toast;

public abstract class ToastUtils {
    private static Toast currentToast;

    /**
     * Only drops the reference; a toast already on screen is not cancelled.
     */
    public static void clearCurrentToast() {
        currentToast = null;
    }

    /**
     * The toast is kept in a static field, so it is built from the application context rather than
     * the caller's context.
     */
    public static void showToast(Context context, CharSequence message, int Duration) {
        if (currentToast != null) {
            currentToast.cancel();
            clearCurrentToast();
        }
        Toast toast = Toast.makeText(context.getApplicationContext(), message, Duration);
        toast.show();
        currentToast = toast;

    }

    public static void showLongToastById(Context context, int stringId) {
        String message = context.getResources().getString(stringId);
        showLongToast(context, message);
    }

    public static void showLongToast(Context context, CharSequence message) {
        showToast(context, message, Toast.LENGTH_LONG);
    }

    public static void showShortToastById(Context context, int stringId) {
        String message = context.getResources().getString(stringId);
        showShortToast(context, message);
    }

    public static void showShortToast(Context context, CharSequence message) {
        showToast(context, message, Toast.LENGTH_SHORT);

    }
}
