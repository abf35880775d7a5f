/*
 * Routes a switch-account click through the screen's failure handler, with code 49999 and the
 * message "switch account".
 */
package auth;

import android.view.View;

import com.transsion.xuanniao.account.auth.view.PalmPrevActivity;

public class SwitchAccountClickListener implements View.OnClickListener {
    public final PalmPrevActivity activity;

    public SwitchAccountClickListener(PalmPrevActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onRefreshFailure(49999, "switch account");
    }
}
