/*
 * Opens SplashActivity and finishes at once, so it never shows a screen of its own. If the launch
 * fails, the error is logged only in debug builds, and finish still runs.
 */
package com.transsion.theme.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import app.util.DebugConfig;

import com.transsion.theme.SplashActivity;

public class XThemeMain extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            startActivity(new Intent(this, SplashActivity.class));
        } catch (Exception e) {
            if (DebugConfig.debugEnabled) {
                Log.e("XThemeMain", "start activity error = " + e);
            }
        }
        finish();
    }
}
