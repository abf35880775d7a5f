/*
 * Turns a list position into a gender code and reports it only when it differs from the gender
 * passed in at construction.
 */
package com.transsion.xuanniao.account.center.view;

import android.content.DialogInterface;

/**
 * A gender picked: items male, female, unspecified are genders 1, 2, 0; a change is reported.
 */
public class GenderChoiceListener implements DialogInterface.OnClickListener {
    public final ChoiceDialog owner;
    public final int gender;

    public GenderChoiceListener(ChoiceDialog owner, int gender) {
        this.owner = owner;
        this.gender = gender;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog closes on every pick, including a pick of the current gender.
        dialog.dismiss();
        // Position 0 gives 1, position 1 gives 2, and position 2 wraps to 0.
        owner.selectedIndex = (which + 1) % 3;
        // Re-picking the gender the dialog was built with updates selectedIndex but fires no
        // callback.
        if (owner.selectedIndex != gender && owner.callback != null) {
            owner.callback.onSelected(owner.selectedIndex);
        }
    }
}
