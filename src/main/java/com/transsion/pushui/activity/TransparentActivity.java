/*
 * Invisible Activity that handles one push intent and closes itself inside onCreate. It first
 * initializes the app context and tracker and makes the bars transparent. It then either passes a
 * notification click to NotificationHandler or forwards a JSON push message to the target service.
 */
package com.transsion.pushui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import core.AppInitializer;

import com.transsion.json.JsonUtils;
import com.transsion.push.bean.PushMessage;
import com.transsion.push.tracker.Tracker;
import com.transsion.push.utils.PushLogUtils;
import com.transsion.push.utils.ServiceUtils;
import com.transsion.push.utils.StatusBarUtils;

import notification.NotificationHandler;

public class TransparentActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AppInitializer.init(getApplicationContext());
            Tracker.getInstance().init();
            StatusBarUtils.setStatusBarColor(this, android.R.color.transparent);
            StatusBarUtils.setStatusBarLightMode(getWindow(), true);
            StatusBarUtils.setNavigationBarColor(this, android.R.color.transparent);
            StatusBarUtils.setNavigationBarLightMode(this, true);
            // A click intent is handled on its own; the return still reaches finish() through the
            // finally block.
            if (getIntent().getBooleanExtra("extra_noti_click", false)) {
                NotificationHandler.handleNotificationClick(getApplicationContext(), getIntent());
                return;
            }

            String extra = getIntent().getStringExtra("message");
            if (!TextUtils.isEmpty(extra)) {
                // The forwarded JSON is PushMessage's own serialization, not the raw extra; a
                // missing or empty extra forwards nothing.
                PushMessage pushMessage = JsonUtils.fromJson(extra, PushMessage.class);
                Bundle bundle = new Bundle();
                bundle.putString("message", JsonUtils.toJson(pushMessage));
                bundle.putString("service_type", "message");
                ServiceUtils.startTargetIntentService(AppInitializer.getContext(), bundle);
            }
        } catch (Exception e) {
            PushLogUtils.LOG.i("Transparent page exception，e:" + e.getMessage());
        } finally {
            // Runs on every path, including the early return and a caught exception, so the
            // activity never stays open.
            finish();
        }
    }
}
