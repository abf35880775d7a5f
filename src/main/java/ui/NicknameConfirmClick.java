/*
 * Takes the trimmed nickname from the holder's input, closes the dialog and passes the name to the
 * holder's callback.
 */
package ui;

import android.app.Activity;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Confirms the nickname typed.
 */
public class NicknameConfirmClick implements View.OnClickListener {
    public final NicknameDialogHolder holder;
    public final WeakReference<? extends Activity> reference;

    public NicknameConfirmClick(NicknameDialogHolder holder, WeakReference<? extends Activity> reference) {
        this.holder = holder;
        this.reference = reference;
    }

    @Override
    public void onClick(View view) {
        // Read before dismissing, while the input is still in place.
        String nickname = holder.input.getText().trim();
        holder.dialog.dismiss();
        // The callback runs only while the activity still exists; an empty trimmed name is passed
        // on unchanged.
        if (holder.callback != null && reference.get() != null) {
            holder.callback.onNicknameChanged(nickname);
        }
    }
}
