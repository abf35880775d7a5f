/*
 * Saves from the text input dialog: it closes the dialog, reports the click and passes the typed
 * text to the presenter's saveText.
 */
package com.transsion.xuanniao.account.center.view;

import android.content.Context;
import android.view.View;

import analytics.AccountTracker;

public class SaveClickListener implements View.OnClickListener {
    public final TextInputDialog owner;
    public final Context context;

    public SaveClickListener(TextInputDialog owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onClick(View v) {
        if (owner.dialog != null && owner.dialog.isShowing()) {
            owner.dialog.dismiss();
        }
        AccountTracker.getInstance(context).reportTextInputDialog("confirm");
        // The TextInputHandler cast is used only to reach the presenter. The callback's own
        // methods are not called, so empty text is saved too.
        if (owner.callback != null) {
            String input = owner.editText.getText().toString();
            ((PersonInfoActivity.InfoClickListener.TextInputHandler) owner.callback).listener.activity.presenter.saveText(input);
        }
    }
}
