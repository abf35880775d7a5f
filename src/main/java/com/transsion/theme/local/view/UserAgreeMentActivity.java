/*
 * Shows the web page named by the "webUrl" extra in a WebView, under a title bar with a back
 * arrow. The title comes from the "title" extra, or else from the loaded page's own title. Where
 * FORCE_DARK is supported, the page's dark mode follows the system night mode. The loading spinner
 * hides at 100% progress, and each link opens inside the same WebView. onDestroy detaches and
 * destroys the WebView.
 */
package com.transsion.theme.local.view;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.transsion.widgetslib.view.LoadingView;

import app.recycler2.BaseActivity;
import app.resources.DrawableIds;
import app.resources.IdRes;
import app.resources.LayoutRes;
import app.resources.StringRes;

public class UserAgreeMentActivity extends BaseActivity {
    private WebView webView;

    private ImageView backButton;
    private TextView titleText;
    private LoadingView loadingView;

    private String pageTitle; //标题
    private String webUrl; //网址

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPrepare();
        setContentView(LayoutRes.activity_user_agreement);

        pageTitle = getIntent().getStringExtra("title");
        webUrl = getIntent().getStringExtra("webUrl");

        loadingView = (LoadingView) findViewById(IdRes.loading_view);
        webView = (WebView) findViewById(IdRes.web_view);
        backButton = (ImageView) findViewById(IdRes.title_back);
        titleText = (TextView) findViewById(IdRes.title_text);

        backButton.setImageResource(DrawableIds.ic_back);
        if (!TextUtils.isEmpty(pageTitle)) {
            titleText.setText(pageTitle);
        }

        backButton.setOnClickListener(this::onBackClicked);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        if (WebViewFeature.isFeatureSupported("FORCE_DARK")) {
            // Masks uiMode down to its night bits: UI_MODE_NIGHT_YES forces the page dark, and any
            // other value turns forced dark off.
            WebSettingsCompat.setForceDark(settings, (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES ? WebSettings.FORCE_DARK_ON : WebSettings.FORCE_DARK_OFF);
        }

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The spinner hides only when progress reaches 100, so partial loads keep it
                // visible.
                if (newProgress == 100) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The page's own title is used only when no "title" extra was given.
                if (TextUtils.isEmpty(pageTitle)) {
                    titleText.setText(view.getTitle());
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (request.getUrl() != null) {
                    String urlStr = request.getUrl().toString();
                    if (!TextUtils.isEmpty(urlStr)) {

                        if (urlStr.endsWith("terms.html")) {
                            titleText.setText(getResources().getString(StringRes.terms_of_use));
                        } else if (urlStr.endsWith("policy.html")) {
                            titleText.setText(getResources().getString(StringRes.privacy_policy));
                        }
                        view.loadUrl(request.getUrl().toString());
                    }
                }
                return true;
            }
        });


        // The first load waits until the main thread runs this posted runnable; the null check
        // covers onDestroy clearing webView first.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                if (webView != null) {
                    webView.loadUrl(webUrl);
                }
            }
        });
    }

    private void onBackClicked(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the view from its parent, stops loading and drops both clients before destroy,
        // then clears the field so the posted loader skips it.
        if (webView != null) {
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
            webView.stopLoading();
            webView.setWebViewClient(null);
            webView.setWebChromeClient(null);
            webView.destroy();
            webView = null;
        }

    }
}
