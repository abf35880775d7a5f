package com.transsion.xuanniao.account.help.view;

/**
 * Ties the web page's network error dialog to its page.
 */
public class ErrorDialogCallback implements ErrorDialogHelper.ErrorDialogListener {
    public final WebViewActivity activity;

    public ErrorDialogCallback(WebViewActivity activity) {
        this.activity = activity;
    }
}
