/*
 * Cancel button of the gender choice dialog. The dialog closes and the gender stays unchanged.
 */
package listeners;

import android.content.DialogInterface;

import com.transsion.xuanniao.account.center.view.ChoiceDialog;

/**
 * Closes the gender choice without a change.
 */
public class GenderCancelClick implements DialogInterface.OnClickListener {
    public final ChoiceDialog owner;

    public GenderCancelClick(ChoiceDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismisses the dialog the click came from.
        dialog.dismiss();
    }
}
