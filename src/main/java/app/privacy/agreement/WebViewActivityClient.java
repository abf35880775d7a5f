/*
 * Web view client for WebViewActivity. It cancels any load that meets an SSL error, sets the
 * action bar title from the address each time a page starts, and keeps every followed link inside
 * the same WebView.
 */
package app.privacy.agreement;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.common.res.StringRes;

import com.transsion.xuanniao.account.help.view.WebViewActivity;

public class WebViewActivityClient extends WebViewClient {
    public final WebViewActivity activity;

    public WebViewActivityClient(WebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        Log.d("com.palm.id.log", "onReceivedSslError");
        // cancel() refuses the load rather than proceeding, so a page with a certificate error is
        // not shown.
        handler.cancel();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        if (!TextUtils.isEmpty(url)) {
            // This is a substring test on the whole address, checked in this order.
            // ".../policy.html?x" gets the policy title, ".../terms.html" gets the usage title,
            // and any other address keeps the previous title.
            if (url.contains("policy.html")) {
                activity.getActionBar().setTitle(activity.getString(StringRes.POLICY_LABEL));
            } else if (url.contains("terms.html")) {
                activity.getActionBar().setTitle(activity.getString(StringRes.USAGE_LABEL));
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // 所有链接都在当前 WebView 内加载
        view.loadUrl(request.getUrl().toString());
        // Returning true after loadUrl tells the WebView the navigation was handled here, so no
        // outside app is asked to open the link.
        return true;
    }
}
