/*
 * Reports the confirm click and passes the dialog's value to the presenter's saveConfirmedValue
 * through the ConfirmHandler callback.
 */
package com.transsion.xuanniao.account.center.view;

import android.content.Context;
import android.content.DialogInterface;

import java.lang.ref.WeakReference;

import analytics.AccountTracker;

public class ConfirmClickListener implements DialogInterface.OnClickListener {
    /**
     * The context is held weakly; once it is gone, only the tracker report is skipped and saving
     * still runs.
     */
    public final WeakReference contextRef;
    public final ConfirmDialog owner;

    public ConfirmClickListener(ConfirmDialog owner, WeakReference context) {
        this.owner = owner;
        this.contextRef = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (contextRef.get() != null) {
            AccountTracker.getInstance(((Context)contextRef.get())).reportConfirmDialog("confirm");
        }
        if (owner.callback != null) {
            String value = owner.value;
            ((PersonInfoActivity.InfoClickListener.ConfirmHandler) owner.callback).listener.activity.presenter.saveConfirmedValue(value);
        }
    }
}
