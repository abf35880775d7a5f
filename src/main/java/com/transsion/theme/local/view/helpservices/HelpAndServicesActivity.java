/*
 * Help screen with a back icon, a title and one item that opens the sign-in site's
 * account-recovery page through an ACTION_VIEW intent. The URL is built on each click from authUrl
 * plus query parameters: client ids, the URI-encoded app name, the Facebook app id from resources,
 * the locale code and find-account=true.
 */
package com.transsion.theme.local.view.helpservices;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import app.resources.DrawableIds;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;

import app.recycler2.BaseThemeActivity;

import app.util.LocaleUtil;

import account.AccountManager;

public class HelpAndServicesActivity extends BaseThemeActivity {

    // Staging endpoint, currently unused.
    private final String testAuthUrl = "https://signin-test.example/auth/client?";
    /**
     * Ends in "?", so parameters are appended directly with no separator.
     */
    private final String authUrl = "https://signin.example/auth/client?";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityHelpAndServices);
        setupViews();
    }

    /**
     * The super call is skipped, so the framework's default saving of view and fragment state does
     * not run for this screen.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    private void setupViews() {
        // bindIconAndText, iconView and backClickListener come from BaseThemeActivity.
        bindIconAndText(DrawableIds.backIcon, StringRes.helpAndServicesTitle);
        iconView.setOnClickListener(backClickListener);
        RelativeLayout findAccountItem = (RelativeLayout) findViewById(IdRes.findAccountItem);
        findAccountItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the app name is URI-encoded. The other client id, the Facebook id and the
                // locale code are inserted as they are, and the client id is read from
                // AccountManager again on every click.
                Uri uri = Uri.parse(authUrl + "client-id=" + "YOUR_CLIENT_ID" + "&app-name=" + Uri.encode(getAppName()) + "&client-id-other="+ AccountManager.getInstance().getClientId() + "&facebook-app-id=" + getFacebookAppId() + "&language="+ LocaleUtil.getLocaleCode() +"&find-account=true");
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
                startActivity(intent);
            }
        });
    }

    private String getAppName() {
        return getString(StringRes.appName);
    }

    private String getFacebookAppId() {
        return getString(StringRes.facebookAppId);
    }
}
