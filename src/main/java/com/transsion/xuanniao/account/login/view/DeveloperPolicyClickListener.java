/*
 * Handles a tap on the developer policy link by opening the page given by the LoginActivity's
 * viewStyle third policy resources. It then reports a "privacy_policy_cl" result with code 7710,
 * carrying the developer policy version from the package-named preferences, or "" when none is
 * stored.
 */
package com.transsion.xuanniao.account.login.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.transsion.xuanniao.account.help.view.WebViewActivity;

import velbelor.AuthResultReporter;
import span.ClickSpan;

public class DeveloperPolicyClickListener implements ClickSpan.OnSpanClick {
    public final LoginActivity activity;

    public DeveloperPolicyClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        WebViewActivity.openInBrowser(activity, activity.viewStyle.thirdPolicyRes,
            activity.getString(activity.viewStyle.thirdPolicyLinkRes));
        String dpv=activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE)
            .getString("ext_developer_policy_version", "");
        Bundle bundle = new Bundle();
        bundle.putString("ext_dpv", dpv);
        AuthResultReporter.sendResult("privacy_policy_cl",7710,bundle, null);
    }
}
