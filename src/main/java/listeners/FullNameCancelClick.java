/*
 * Cancel button of the full name dialog. The dialog closes, and this listener saves none of the
 * typed text.
 */
package listeners;

import android.content.Context;
import android.content.DialogInterface;

import com.transsion.xuanniao.account.center.view.TextInputDialog;

/**
 * Closes the full name dialog without a change.
 */
public class FullNameCancelClick implements DialogInterface.OnClickListener {
    public final TextInputDialog owner;
    public final Context context;

    public FullNameCancelClick(TextInputDialog owner, Context context) {
        this.owner = owner;
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismisses the dialog passed in, which is the one clicked.
        dialog.dismiss();
    }
}
