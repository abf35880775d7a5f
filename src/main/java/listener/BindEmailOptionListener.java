/*
 * Dismisses the verification dialog, then opens BindingEmailActivity for the current account's id
 * and waits for a result with request code 1002.
 */
package listener;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.transsion.xuanniao.account.bind.email.view.BindingEmailActivity;
import com.transsion.xuanniao.account.bind.third.view.TripartiteListActivity;

/**
 * Second option of the verification dialog: bind an e-mail address first (request 1002).
 */
public class BindEmailOptionListener implements View.OnClickListener {
    public final TripartiteListActivity activity;
    public final Dialog dialog;

    public BindEmailOptionListener(TripartiteListActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The dialog is closed first so that it does not stay open over the e-mail screen or
        // outlive the activity's window.
        dialog.dismiss();
        // The result with code 1002 comes back to TripartiteListActivity's onActivityResult.
        activity.startActivityForResult(new Intent(activity, BindingEmailActivity.class)
                .putExtra("accountId", activity.bindState.accountId), 1002);
    }
}
