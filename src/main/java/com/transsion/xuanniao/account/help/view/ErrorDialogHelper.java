/*
 * Holds the activity, a listener and a dialog slot. WebViewActivity.onResume creates the dialog
 * into that slot and reuses it later.
 */
package com.transsion.xuanniao.account.help.view;

import app.base.BaseActivity;
import app.dialog.AppDialog;

public class ErrorDialogHelper {
    public AppDialog dialog;
    public BaseActivity activity;
    public ErrorDialogListener listener;

    public ErrorDialogHelper(BaseActivity activity, ErrorDialogListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public interface ErrorDialogListener {
    }
}
