/*
 * Opens a screen with a message and an optional result code, and closes it on the up button.
 * onCreate reads both extras and chooses the text to show. The generic failure text replaces the
 * message only when the code is non-zero and the message is null, empty or whitespace.
 */
package com.transsion.xuanniao.account.center.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.TextView;

import app.base.BaseActivity;
import app.common.res.IdRes;
import app.common.res.LayoutRes;
import app.common.res.StringRes;

/**
 * Shows where the account's cloud data stands after a sync or a clear: the service's message, or
 * the generic failure for a code other than 0.
 */
public class CloudSyncActivity extends BaseActivity {

    /**
     * Uses code 0, so msg is always shown exactly as given.
     */
    public static void start(Context context, String msg) {
        start(context, 0, msg);
    }

    public static void start(Context context, int code, String msg) {
        context.startActivity(new Intent(context, CloudSyncActivity.class).putExtra("code", code).putExtra("msg", msg));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_cloud_sync);
        getActionBar().setTitle(getString(StringRes.cloud_title_clear_data));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        String msg = getIntent().getStringExtra("msg");
        // A missing extra counts as 0. Code 5 with msg "  " shows cloud_sync_failed, while code 0
        // with a null msg sets null as the text.
        int code = getIntent().getIntExtra("code", 0);
        ((TextView) findViewById(IdRes.sync_message)).setText(
                code != 0 && TextUtils.isEmpty(msg == null ? null : msg.trim()) ? getString(StringRes.cloud_sync_failed) : msg);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up finishes the screen, and the item still goes to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
