/*
 * Help and privacy screen with rows for the privacy policy, usage terms and, on phones only, an
 * FAQ. Each row click is tracked. For the first two rows, a non-empty URL from AccountNameHelper
 * is opened straight away; otherwise the presenter is asked for the page. openPolicyPage maps a
 * page id to a title and URL from PolicyRes, and WebViewActivity.openInBrowser opens it. The
 * presenter keeps a back-reference to this activity from onCreate until onDestroy.
 */
package com.transsion.xuanniao.account.help.view;

import util.AppUtils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import app.account2.AccountNameHelper;
import app.base.BaseActivity;
import res.LayoutRes;
import app.common.res.StringRes;
import res.ViewIds;

import privacy.PrivacyCenterPresenter;
import privacy.PrivacyCenterView;

import com.transsion.widgetslib.view.OverBoundNestedScrollView;
import com.transsion.xuanniao.account.model.data.PolicyRes;

import analytics.AccountTracker;

import ui.ClickHandler;

public class PrivacyCenterActivity extends BaseActivity implements PrivacyCenterView {

    public PrivacyCenterPresenter presenter;

    @Override
    public Context getViewContext() {
        return this;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A RESULT_OK for request 30001 closes this screen as well. Any other result keeps it
        // open.
        if (requestCode == 30001) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activityPrivacyCenter);
        getIntent().getBooleanExtra("is_oobe", false);

        presenter = new PrivacyCenterPresenter();
        // Gives the presenter its view. onDestroy clears the reference again, so the presenter
        // does not hold a destroyed activity.
        presenter.view = this;

        getActionBar().setTitle(getString(StringRes.privacyCenterTitle));
        getActionBar().setDisplayHomeAsUpEnabled(true);

        HelpItemClickListener clickListener = new HelpItemClickListener();
        View policy = findViewById(ViewIds.privacyPolicyItem);
        policy.setOnClickListener(clickListener);
        View usage = findViewById(ViewIds.usageItem);
        usage.setOnClickListener(clickListener);
        // Tablets get a different title and hide the FAQ row and its divider. They never attach
        // the FAQ click listener.
        if (AppUtils.isTablet(this)) {
            getActionBar().setTitle(getString(StringRes.privacyTitle));
            findViewById(ViewIds.faqDivider).setVisibility(View.GONE);
            findViewById(ViewIds.faqGroup).setVisibility(View.GONE);
        } else {
            View faq = findViewById(ViewIds.faqItem);
            faq.setOnClickListener(clickListener);
        }

        OverBoundNestedScrollView scrollView = findViewById(ViewIds.scrollView);
        scrollView.enableOverBound();
        AccountTracker.getInstance(this).trackPageExpose();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.view = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Closes the screen on the action-bar up arrow and still passes the item to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void openPolicyPage(PolicyRes policyRes, String pageId) {
        final int title;
        final String url;
        if ("usage".equals(pageId)) {
            title = StringRes.usageTitle;
            url = policyRes.usageUrl;
        } else if ("policy".equals(pageId)) {
            title = StringRes.privacyPolicyTitle;
            url = policyRes.privacyUrl;
        } else {
            title = StringRes.faqTitle;
            url = policyRes.faqUrl;
        }

        WebViewActivity.openInBrowser(this, title, url);
    }

    public class HelpItemClickListener extends ClickHandler {
        @Override
        public void onSafeClick(View v) {
            if (v.getId() == ViewIds.privacyPolicyItem) {
                AccountTracker.getInstance(PrivacyCenterActivity.this).trackPolicyClick();
                // A non-empty value is normalized and opened directly. The return then skips the
                // presenter route below.
                String privacyPolicyUrl = AccountNameHelper.getDisplayHint(PrivacyCenterActivity.this);
                if (!TextUtils.isEmpty(privacyPolicyUrl)) {
                    WebViewActivity.openInBrowser(PrivacyCenterActivity.this, StringRes.privacyPolicyTitle, AppUtils
                            .normalizeUrl(privacyPolicyUrl));
                    return;
                }
                presenter.openPage("policy");
            } else if (v.getId() == ViewIds.usageItem) {
                AccountTracker.getInstance(PrivacyCenterActivity.this).trackUsageClick();
                String pageUrl = AccountNameHelper.getDisplayName(PrivacyCenterActivity.this);
                if (!TextUtils.isEmpty(pageUrl)) {
                    WebViewActivity.openInBrowser(PrivacyCenterActivity.this, StringRes.usageTitle, AppUtils
                            .normalizeUrl(pageUrl));
                    return;
                }
                presenter.openPage("usage");
            } else if (v.getId() == ViewIds.faqItem) {
                AccountTracker.getInstance(PrivacyCenterActivity.this).trackFaqClick();
                // Counts as online only when the active network has a Wi-Fi, cellular, VPN or
                // Ethernet transport. Any exception during the check is printed and leaves the
                // flag false.
                boolean isNetworkConnected = false;
                ConnectivityManager connectivityManager = (ConnectivityManager) PrivacyCenterActivity.this
                        .getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connectivityManager != null) {
                    try {
                        Network activeNetwork = connectivityManager.getActiveNetwork();
                        if (activeNetwork != null) {
                            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                            if (capabilities != null
                                    && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                                    || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))) {
                                isNetworkConnected = true;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Being offline is only tracked. The FAQ page is still requested either way.
                if (!isNetworkConnected) {
                    AccountTracker.getInstance(PrivacyCenterActivity.this).trackNetworkError();
                }
                presenter.openPage("faq");
            }
        }
    }
}
