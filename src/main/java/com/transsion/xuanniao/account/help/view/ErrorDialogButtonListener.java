package com.transsion.xuanniao.account.help.view;

import android.content.DialogInterface;

import app.privacy.agreement.WebViewNetworkListener;

/**
 * "Retry" of the network error dialog loads the page again once a network is back.
 */
public class ErrorDialogButtonListener implements DialogInterface.OnClickListener {
    public final ErrorDialogHelper helper;

    public ErrorDialogButtonListener(ErrorDialogHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (helper.listener instanceof ErrorDialogCallback) {
            new WebViewNetworkListener(((ErrorDialogCallback) helper.listener).activity).onReload();
        }
    }
}
