/*
 * Handles a cancel click by notifying any pending auth request and then finishing the screen.
 */
package auth;

import android.view.View;

import com.transsion.xuanniao.account.auth.view.PalmPrevActivity;

public class CancelClickListener implements View.OnClickListener {
    public final PalmPrevActivity activity;

    public CancelClickListener(PalmPrevActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.authRequest != null) {
            activity.authRequest.onCancel();
            // Clearing the request means later code that checks it for null delivers no second
            // result.
            activity.authRequest = null;
        }
        activity.finish();
    }
}
