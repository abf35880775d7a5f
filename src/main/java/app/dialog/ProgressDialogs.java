package app.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Spinner dialogs for work that the user waits on. The caller shows and dismisses them.
 */
public final class ProgressDialogs {

    private ProgressDialogs() {
    }

    /**
     * An indeterminate spinner with the message. Back and outside touches do not cancel it.
     */
    public static ProgressDialog create(Context context, String message) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
