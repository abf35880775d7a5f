/*
 * Handles a tap on the user agreement link. It opens the URL stored under
 * "ext_user_agreement_url", or the viewStyle link resource when that value is empty. It then sends
 * a "user_agreement_cl" event with code 7710, carrying the stored version as "ext_uav".
 */
package com.transsion.xuanniao.account.login.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.transsion.xuanniao.account.help.view.WebViewActivity;

import tracking.TrackEvent;
import span.ClickSpan;

public class UserAgreementClickListener implements ClickSpan.OnSpanClick {
    public final LoginActivity activity;

    public UserAgreementClickListener(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        try {
            // The preferences file is named after the package.
            SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
            // A stored URL overrides the resource link only when it is non-empty; a missing key
            // reads as the default "".
            String userAgreementUrl = sp.getString("ext_user_agreement_url", "");
            WebViewActivity.openInBrowser(activity, activity.viewStyle.firstPolicyRes,
                    (!TextUtils.isEmpty(userAgreementUrl)) ? userAgreementUrl
                            : activity.getString(activity.viewStyle.firstPolicyLinkRes));
            String uav = sp.getString("ext_user_agreement_version", "");
            Bundle bundle = new Bundle();
            bundle.putString("ext_uav", uav);
            new TrackEvent("user_agreement_cl", 7710).withParams(bundle,
                    null).send();
        } catch (Exception e) {
            // Exceptions are logged at debug level and swallowed, so a failure while opening also
            // skips the tracking event.
            Log.d("com.example.id.log", Log.getStackTraceString(e));
        }

    }
}
