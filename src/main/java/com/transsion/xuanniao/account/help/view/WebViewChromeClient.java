/*
 * Relays WebView events to WebViewActivity: page-load progress drives the activity's progress bar,
 * and JavaScript console errors are written to the debug log.
 */
package com.transsion.xuanniao.account.help.view;

import android.util.Log;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class WebViewChromeClient extends WebChromeClient {

    public final WebViewActivity activity;

    public WebViewChromeClient(WebViewActivity activity) {
        this.activity = activity;
    }

    /*
     * 处理各种通知和请求事件
     */
    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        super.onProgressChanged(webView, newProgress);
        // At 100 the bar is hidden. Any lower value shows it and sets it, so a new load makes it
        // visible again.
        if (newProgress == 100) {
            activity.progressBar.setVisibility(View.GONE);
        } else {
            activity.progressBar.setVisibility(View.VISIBLE);
            activity.progressBar.setProgress(newProgress);
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        // Only ERROR-level console messages are logged, at debug level, with the message text and
        // level. Every message is still passed to the superclass, and its result is returned.
        switch (consoleMessage.messageLevel()) {
            case ERROR:
                Log.d("com.palm.id.log", "webview==" + consoleMessage.message() + " level=" + consoleMessage
                        .messageLevel());
                break;
            default:
                break;
        }
        return super.onConsoleMessage(consoleMessage);
    }
}
