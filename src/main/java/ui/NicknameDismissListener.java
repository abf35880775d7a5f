/*
 * Clears the holder's dialog when the dialog is dismissed.
 */
package ui;

import android.content.DialogInterface;

/**
 * Forgets the nickname dialog once it is closed.
 */
public class NicknameDismissListener implements DialogInterface.OnDismissListener {
    public final NicknameDialogHolder holder;

    public NicknameDismissListener(NicknameDialogHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A null dialog tells later code that no nickname dialog is open.
        holder.dialog = null;
    }
}
