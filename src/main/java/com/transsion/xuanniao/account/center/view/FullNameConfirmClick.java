/*
 * Handles the confirm button of the full-name dialog by checking the trimmed text with the
 * dialog's callback, then closing the dialog and reporting the accepted text.
 */
package com.transsion.xuanniao.account.center.view;

import android.content.Context;
import android.view.View;

/**
 * Confirms the full name typed: a refused one keeps the dialog open.
 */
public class FullNameConfirmClick implements View.OnClickListener {
    public final TextInputDialog owner;
    public final Context context;

    public FullNameConfirmClick(TextInputDialog owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onClick(View view) {
        // Trimmed first, so the check and the success callback both see the name without
        // surrounding spaces.
        String text = owner.editText.getText().toString().trim();
        // A callback that returns true from onInputFailed stops the click here with the dialog
        // still open. With no callback, the dialog simply closes.
        if (owner.callback != null && owner.callback.onInputFailed(text)) {
            return;
        }
        // The dialog is closed before onInputSuccess runs.
        owner.dialog.dismiss();
        if (owner.callback != null) {
            owner.callback.onInputSuccess(text);
        }
    }
}
