package listener;

import android.content.DialogInterface;

import com.transsion.xuanniao.account.login.view.LoginActivity;

/**
 * Declines a third-party login: the dialog closes and the screen stays as it is.
 */
public class CancelDialogListener implements DialogInterface.OnClickListener {
    public final LoginActivity activity;
    public final String name;

    public CancelDialogListener(LoginActivity activity, String name) {
        this.activity = activity;
        this.name = name;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
