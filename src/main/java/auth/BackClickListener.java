/*
 * Handles a back click: with an auth request pending, it calls requestAuthorization(true) on the
 * screen; without one, it just finishes the screen.
 */
package auth;

import android.view.View;

import com.transsion.xuanniao.account.auth.view.PalmPrevActivity;

public class BackClickListener implements View.OnClickListener {
    public final PalmPrevActivity activity;

    public BackClickListener(PalmPrevActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.authRequest != null) {
            activity.requestAuthorization(true);
        } else {
            activity.finish();
        }
    }
}
