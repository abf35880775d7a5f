/*
 * Clears the owner's picker reference whenever the birthday picker closes, however it was closed.
 */
package listeners;

import android.content.DialogInterface;

import com.transsion.xuanniao.account.center.view.BirthdayDialog;

/**
 * Forgets the birthday picker once it is closed.
 */
public class BirthdayDismissListener implements DialogInterface.OnDismissListener {
    public final BirthdayDialog owner;

    public BirthdayDismissListener(BirthdayDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // After this, owner.picker stays null until the owner sets a new one.
        owner.picker = null;
    }
}
