/*
 * Handles a pick in the choice dialog: it closes the dialog and stores the chosen value. It saves
 * that value through the presenter only when it differs from the index this listener was created
 * with.
 */
package com.transsion.xuanniao.account.center.view;

import android.content.DialogInterface;

import analytics.AccountTracker;

public class ChoiceClickListener implements DialogInterface.OnClickListener {
    public final int index;
    public final ChoiceDialog owner;

    public ChoiceClickListener(ChoiceDialog owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        // Item positions map to values by (which + 1) % 3, so items 0, 1 and 2 give 1, 2 and 0.
        owner.selectedIndex = (which + 1) % 3;
        AccountTracker.getInstance(this.owner.context).reportChoiceDialog("confirm");
        if (owner.selectedIndex != index) {
            if (owner.callback != null) {
                ((PersonInfoActivity.InfoClickListener.ChoiceHandler) owner.callback).listener.activity.presenter.saveChoice(owner.selectedIndex);
            }
        }
    }
}
