/*
 * Handles the confirm button of the name input dialog by checking the trimmed text with the
 * dialog's callback, then closing the dialog and reporting the accepted text.
 */
package com.transsion.xuanniao.account.center.view;

import android.view.View;

/**
 * Confirms the signature typed: a refused one keeps the dialog open.
 */
public class SignatureConfirmClick implements View.OnClickListener {
    public final NameInputDialog owner;
    public final PersonInfoActivity activity;

    public SignatureConfirmClick(NameInputDialog owner, PersonInfoActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // Surrounding spaces are removed before the text is checked or reported.
        String text = owner.editText.getText().toString().trim();
        // When onInputFailed returns true, the click ends here and the dialog stays open for
        // another try.
        if (owner.callback != null && owner.callback.onInputFailed(text)) {
            return;
        }
        // Closing the dialog comes before onInputSuccess, and happens even when no callback is
        // set.
        owner.dialog.dismiss();
        if (owner.callback != null) {
            owner.callback.onInputSuccess(text);
        }
    }
}
