/*
 * Dismisses the verification dialog, then opens BindingPhoneActivity for the current account's id
 * and waits for a result with request code 1001.
 */
package listener;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.transsion.xuanniao.account.bind.phone.view.BindingPhoneActivity;
import com.transsion.xuanniao.account.bind.third.view.TripartiteListActivity;

/**
 * First option of the verification dialog: bind a phone number first (request 1001).
 */
public class BindPhoneOptionListener implements View.OnClickListener {
    public final TripartiteListActivity activity;
    public final Dialog dialog;

    public BindPhoneOptionListener(TripartiteListActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // The dialog is closed first so that it does not stay open over the phone screen or
        // outlive the activity's window.
        dialog.dismiss();
        // The result with code 1001 comes back to TripartiteListActivity's onActivityResult.
        activity.startActivityForResult(new Intent(activity, BindingPhoneActivity.class)
                .putExtra("accountId", activity.bindState.accountId), 1001);
    }
}
