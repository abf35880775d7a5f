/*
 * Shows a full-screen image whose URL comes from the launching intent, and turns a tap on it into
 * a view intent for a second URL from the same intent. onCreate sets the layout, lets the window
 * draw behind the system bars, copies the three string extras into fields, then loads the image
 * and sends clicks on both the image and the close button to the shared onClick. The fields must
 * be filled before setupImageView and before any click, because both read them.
 */
package com.transsion.theme.brironex;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import app.util.DebugConfig;
import app.util.AppEnvironment;

import app.resources.IdRes;
import app.resources.LayoutRes;

import app.recycler2.BaseActivity;

import app.brironex.BriroNexHelper;

public class BriroNexActivity extends BaseActivity implements View.OnClickListener {
    private String type;
    private String imageUrl;
    private String jumpUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityBriroNex);
        setupWindow();
        readIntentExtras();
        setupImageView();
    }

    private void setupWindow() {
        View decor = getWindow().getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        // OR-ing onto the current visibility keeps any flags already set, and the layout flags let
        // content extend under the status and navigation bars.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | uiOptions);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // Each extra is null when the intent lacks it. A null type makes the equals call in
        // onClick throw, so the tap is only logged in debug builds and the screen stays open.
        type = intent.getStringExtra("type");
        imageUrl = intent.getStringExtra("imageUrl");
        jumpUrl = intent.getStringExtra("jumpUrl");
    }

    private void setupImageView() {
        ImageView imgIV = (ImageView) findViewById(IdRes.recImage);
        BriroNexHelper.loadImage(this, imgIV, imageUrl);
        imgIV.setOnClickListener(this);
        ImageView closeIV = (ImageView) findViewById(IdRes.closeButton);
        closeIV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == IdRes.recImage) {
            try {
                // With no network the tap acts like the close button instead of starting the link.
                if (AppEnvironment.isNetworkConnected(BriroNexActivity.this)) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    Uri uri = Uri.parse(jumpUrl);
                    intent.setData(uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // For these two types the intent is bound to this app's own package, so only
                    // this app can resolve the link.
                    if (type.equals("topic") || type.equals("tdetail")) {
                        intent.setPackage(getPackageName());
                    }
                    BriroNexActivity.this.startActivity(intent);
                    // The click is recorded only after startActivity returns without throwing.
                    BriroNexHelper.setClickRecorded(BriroNexActivity.this, true);
                    finish();
                } else {
                    onBackPressed();
                }
            } catch (Exception e) {
                if (DebugConfig.debugEnabled)
                    Log.e("BriroNexActivity", "click error =" + e);
            }

        } else if (id == IdRes.closeButton) {
            onBackPressed();
        }
    }
}
