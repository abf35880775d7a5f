/*
 * Confirms the name input dialog: it closes the dialog, reports the click and passes the typed
 * text to the presenter's saveName.
 */
package com.transsion.xuanniao.account.center.view;

import android.view.View;

import app.base.BaseActivity;
import analytics.AccountTracker;

public class ConfirmInputListener implements View.OnClickListener {
    public final BaseActivity listener;
    public final NameInputDialog owner;

    public ConfirmInputListener(NameInputDialog owner, BaseActivity listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (owner.dialog != null && owner.dialog.isShowing()) {
            owner.dialog.dismiss();
        }
        AccountTracker.getInstance(listener).reportNameInputDialog("confirm");
        // The callback is only cast to NameInputHandler to reach the presenter. Its onInputFailed
        // and onInputSuccess are not called here, so any text, even empty, is saved.
        if (owner.callback != null) {
            String input = owner.editText.getText().toString();
            ((PersonInfoActivity.InfoClickListener.NameInputHandler) owner.callback).listener.activity.presenter.saveName(input);
        }
    }
}
