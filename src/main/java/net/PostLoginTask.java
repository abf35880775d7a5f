/*
 * Runs on the main thread when ApiCallback gets 400006 or a logged-in 400000. It logs the account
 * out, notifies observers of the config provider URI, and, when SessionChecker allows, opens
 * UserCenterActivity from the callback's activity.
 */
package net;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.transsion.xuanniao.account.center.view.UserCenterActivity;

import session.AccountLogout;
import broadcast.Broadcaster;
import broadcast.ConfigProvider;
import session.SessionChecker;

public class PostLoginTask implements Runnable {

    /**
     * Provides the application context and, through activityRef, the activity used to start the
     * user center.
     */
    public final ApiCallback owner;

    public PostLoginTask(ApiCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        AccountLogout.logout(owner.context);

        Broadcaster.notifyChange(owner.context, ConfigProvider.getUri(), null);

        Log.d("com.palm.id.log", " postLogin -----> 1");

        if (SessionChecker.canOpenUserCenter(owner.context)) {
            Activity activity = null;

            if (owner.activityRef != null) {
                activity = (Activity) owner.activityRef.get();
            }

            // No activity is started when the callback was built from a non-activity context, or
            // when its activity has been collected or destroyed; the logout above still happens.
            if (activity != null && !activity.isDestroyed()) {
                Log.d("com.palm.id.log", " postLogin -----> 2");
                Intent intent = new Intent(activity, UserCenterActivity.class);
                // If UserCenterActivity is already in the task, CLEAR_TOP closes the activities
                // above it instead of stacking a new one.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
            }
        }
    }
}
