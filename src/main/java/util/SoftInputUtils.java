/*
 * Shows the soft keyboard for the focused view in an activity's window, or hides it through that
 * window's token.
 */
package util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Opens or closes the soft keyboard of an activity's focused view.
 */
public final class SoftInputUtils {

    private SoftInputUtils() {
    }

    public static void toggleSoftInput(Activity activity, boolean show) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getWindow().getDecorView();
        if (show) {
            // With nothing focused the decor view itself is passed; findFocus is called twice.
            imm.showSoftInput(view.findFocus() != null ? view.findFocus() : view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
