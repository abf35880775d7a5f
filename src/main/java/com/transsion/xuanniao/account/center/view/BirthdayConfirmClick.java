/*
 * When the dialog's confirm button is pressed, passes the picker's date from
 * BirthdayDialog.getDate, formatted as "yyyy-MM-dd", to the dialog's callback.
 */
package com.transsion.xuanniao.account.center.view;

import android.content.DialogInterface;

import java.lang.ref.WeakReference;

/**
 * Confirms the birthday picked.
 */
public class BirthdayConfirmClick implements DialogInterface.OnClickListener {
    public final BirthdayDialog owner;
    /**
     * Held weakly, so the listener does not keep the screen alive; once the screen has been
     * collected, a click does nothing.
     */
    public final WeakReference<PersonInfoActivity> reference;

    public BirthdayConfirmClick(BirthdayDialog owner, WeakReference<PersonInfoActivity> reference) {
        this.owner = owner;
        this.reference = reference;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Both the callback and a live screen are required; without either one the date is
        // dropped.
        if (owner.callback != null && reference.get() != null) {
            owner.callback.onSelected(owner.getDate());
        }
    }
}
