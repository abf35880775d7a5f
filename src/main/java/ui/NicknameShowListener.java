/*
 * When the nickname dialog appears, moves focus to its edit field and asks for the soft keyboard,
 * using the activity held weakly.
 */
package ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

import java.lang.ref.WeakReference;

/**
 * Once the nickname dialog shows, its field takes focus and the keyboard opens.
 */
public class NicknameShowListener implements DialogInterface.OnShowListener {
    public final NicknameDialogHolder holder;
    public final WeakReference<? extends Activity> reference;

    public NicknameShowListener(NicknameDialogHolder holder, WeakReference<? extends Activity> reference) {
        this.holder = holder;
        this.reference = reference;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // The weak reference gives null once the activity is gone, and then nothing is done.
        Activity activity = reference.get();
        // The keyboard is requested only when the field actually took focus; SHOW_IMPLICIT marks
        // the request as not made by the user directly.
        if (activity != null && holder.input != null && holder.input.getEdit().requestFocus()) {
            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                    .showSoftInput(holder.input.getEdit(), InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
