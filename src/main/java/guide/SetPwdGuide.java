/*
 * Shows an AppDialog with the given tip. OK opens SetPwdActivity with source passed through as an
 * extra, and Cancel only closes the dialog, because its listener is null.
 */
package guide;

import android.app.Activity;
import android.content.Intent;

import app.common.res.StringRes;
import app.common.res.ThemeColors;
import app.dialog.AppDialog;

import com.transsion.xuanniao.account.pwd.view.SetPwdActivity;

/**
 * Asks an account without a password to set one first; agreeing opens the new-password screen
 * (request 9001).
 */
public abstract class SetPwdGuide {

    public static void show(final Activity activity, String tip, final String source) {
        new AppDialog.Builder(activity, ThemeColors.account_dialog)
                .setMessage(tip)
                .setPositiveButton(activity.getString(StringRes.ok), (dialog, which) -> {
                    Intent intent = new Intent(activity, SetPwdActivity.class);
                    intent.putExtra("source", source);
                    // The answer comes back in the calling activity's onActivityResult with
                    // request code 9001, and that activity has to handle it.
                    activity.startActivityForResult(intent, 9001);
                })
                .setNegativeButton(activity.getString(StringRes.cancel), null)
                .show();
    }
}
