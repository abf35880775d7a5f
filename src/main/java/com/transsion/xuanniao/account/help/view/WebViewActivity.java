/*
 * Opens web pages, either in an external browser or in this in-app WebView screen as a fallback.
 * openInBrowser is the entry point. onCreate sets up the WebView and loads the "url" extra.
 * onResume checks connectivity each time the screen returns: when offline it attaches a reload
 * view and shows a network-error dialog through ErrorDialogHelper, and when online it removes
 * both. WebViewChromeClient drives the progress bar, and onDestroy tears the WebView down.
 */
package com.transsion.xuanniao.account.help.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import util.AppHelper;

import app.base.BaseActivity;
import res.LayoutRes;
import app.common.res.StringRes;
import app.common.res.ThemeColors;
import res.ViewIds;
import app.dialog.AppDialog;
import app.privacy.agreement.UrlClickListener;
import app.privacy.agreement.UrlCopyLongClickListener;
import app.privacy.agreement.WebViewActivityClient;
import app.privacy.agreement.WebViewNetworkListener;

import ui.reload.ReloadView;

import analytics.AccountTracker;

public class WebViewActivity extends BaseActivity {

    public WebView webView;
    public ProgressBar progressBar;
    public ErrorDialogHelper errorDialog;
    public ReloadView retryView;
    public String url;

    /**
     * Sends ACTION_VIEW for the URL and pins it to the named browser package when that is
     * installed. Any exception from parsing or starting the activity, such as no app handling the
     * intent, falls back to this activity. The title resource id and the URL are passed along as
     * extras.
     */
    public static void openInBrowser(Context context, int title, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (AppHelper.isInstalled(context, "com.android.chrome")) {
                intent.setPackage("com.android.chrome");
            }
            context.startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("title", title);
            intent.putExtra("url", url);
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the layout cannot be inflated, the screen closes at once instead of running the setup
        // below against missing views.
        try {
            setContentView(LayoutRes.activityWebView);
        } catch (Exception e) {
            finish();
            return;
        }
        url = getIntent().getStringExtra("url");
        progressBar = findViewById(ViewIds.progressBar);
        // A title of -1 means no title extra was given, so the action bar keeps its default text.
        int title = getIntent().getIntExtra("title", -1);
        if (title != -1) {
            getActionBar().setTitle(getString(title));
        }
        getActionBar().setDisplayHomeAsUpEnabled(true);
        webView = findViewById(ViewIds.webView);
        WebSettings settings = webView.getSettings();
        // Pages scale to fit the width and can be pinch-zoomed without on-screen zoom buttons.
        // Cached content is used before the network.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setAllowFileAccess(false);
        settings.setAllowContentAccess(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setJavaScriptEnabled(false);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewActivityClient(this));
        webView.setWebChromeClient(new WebViewChromeClient(this));
        // Only URLs starting with "http", which includes "https", are loaded. A null, empty or
        // other-scheme URL leaves the view blank.
        if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onDestroy() {
        // The WebView is removed from its parent and stopped before destroy(), and all of this
        // happens before super.onDestroy.
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }

    /**
     * 捕获屏幕上的back键盘按键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            // Back moves through the page history first. The activity's own back handling runs
            // only when there is no earlier page.
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same transport check as the privacy screen's FAQ row. Wi-Fi, cellular, VPN or Ethernet
        // counts as connected, and an exception counts as offline.
        boolean isNetworkConnected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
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
        if (!isNetworkConnected) {
            // The reload view and the dialog helper are created once and reused on every later
            // offline resume.
            if (retryView == null) {
                retryView = new ReloadView(this);
                retryView.setReload(new WebViewNetworkListener(this));
            }
            retryView.attachTo(this);
            if (errorDialog == null) {
                errorDialog = new ErrorDialogHelper(this, new ErrorDialogCallback(this));
            }
            Dialog displayedDialog = errorDialog.dialog;
            // Only tracks and shows a dialog when none is visible, so repeated resumes while it is
            // up do nothing more. An "isFAQ" extra selects which tracker event is logged.
            if (displayedDialog == null || !displayedDialog.isShowing()) {
                if (getIntent().getBooleanExtra("isFAQ", false)) {
                    AccountTracker.getInstance(this).trackNetworkError();
                } else {
                    AccountTracker.getInstance(this).trackErrorDialogShow();
                }
                String pageUrl = this.url;
                Dialog shownDialog = errorDialog.dialog;
                // The first time, the dialog is built with its message and the page URL, and the
                // URL view gets click and long-click listeners. Later, the same dialog is shown
                // again.
                if (shownDialog == null) {
                    errorDialog.dialog = new AppDialog.Builder(errorDialog.activity, ThemeColors.dialogTheme)
                            .setView(LayoutRes.dialogNetworkError)
                            .setTitle(errorDialog.activity.getString(StringRes.networkErrorTitle))
                            .setPositiveButton(errorDialog.activity.getString(StringRes.networkErrorButton),
                                    new ErrorDialogButtonListener(errorDialog))
                            .show();
                    ((TextView) errorDialog.dialog.findViewById(ViewIds.dialogMessage))
                            .setText(errorDialog.activity.getStringSafe(StringRes.networkErrorMessage, ""));
                    TextView urlView = (TextView) errorDialog.dialog.findViewById(ViewIds.dialogUrl);
                    urlView.setText(pageUrl);
                    urlView.setOnClickListener(new UrlClickListener(errorDialog, pageUrl));
                    urlView.setOnLongClickListener(new UrlCopyLongClickListener(errorDialog, pageUrl));
                } else if (!shownDialog.isShowing()) {
                    errorDialog.dialog.show();
                }
            }
        } else {
            // Back online: the reload view is detached and any error dialog is dismissed. Both may
            // still be null if the screen was never offline.
            if (retryView != null) {
                retryView.detachFrom(this);
            }
            if (errorDialog != null) {
                Dialog shownDialog = errorDialog.dialog;
                if (shownDialog != null) {
                    shownDialog.dismiss();
                }
            }
        }
    }
}
