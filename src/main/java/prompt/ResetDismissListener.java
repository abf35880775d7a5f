package prompt;

import android.content.DialogInterface;

/**
 * Forgets the reset prompt's dialog once it is gone, so the next showing builds it anew.
 */
public class ResetDismissListener implements DialogInterface.OnDismissListener {
    public final ResetPrompt prompt;

    public ResetDismissListener(ResetPrompt prompt) {
        this.prompt = prompt;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        prompt.dialog = null;
        prompt.positiveButton = null;
    }
}
