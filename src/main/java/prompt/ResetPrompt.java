/*
 * Holds the reset prompt's context, its button listeners and the dialog parts that
 * AgreeCheckListener, ResetDismissListener and the span clicks use. shouldShow reads the
 * key_reset_prompt flag from the AccountManager preferences, and confirm clears the flag and
 * closes the dialog if it is showing.
 */
package prompt;

import android.app.Activity;
import app.dialog.AppDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.TextView;

import account.AccountManager;

/**
 * The "reset account" prompt of the user centre. It shows while the account is marked for a
 * reset ("key_reset_prompt"); confirming it, with either button, clears the mark.
 */
public class ResetPrompt {
    public final Context context;
    public final DialogInterface.OnClickListener positiveListener;
    public final DialogInterface.OnClickListener negativeListener;
    public AppDialog dialog;
    public Button positiveButton;
    public TextView agreementText;

    public ResetPrompt(Activity activity, DialogInterface.OnClickListener positiveListener,
                       DialogInterface.OnClickListener negativeListener) {
        this.context = activity;
        this.positiveListener = positiveListener;
        this.negativeListener = negativeListener;
    }

    /**
     * Returns false when the flag was never written.
     */
    public static boolean shouldShow(Context context) {
        return context.getApplicationContext().getSharedPreferences(AccountManager.PREFS, Context.MODE_PRIVATE)
                .getBoolean("key_reset_prompt", false);
    }

    public void confirm(Activity activity) {
        // The flag is cleared before the dialog check, so a later shouldShow returns false even if
        // no dialog was showing.
        activity.getApplicationContext().getSharedPreferences(AccountManager.PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean("key_reset_prompt", false).apply();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
