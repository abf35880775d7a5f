/*
 * Reload handler for WebViewActivity's retry view. On a reload request it looks for a default
 * network with a Wi-Fi, cellular, VPN or Ethernet transport. Only when one exists does it remove
 * the retry view and, if the activity's url starts with "http", load it again. Without such a
 * network nothing changes and the retry view stays.
 */
package app.privacy.agreement;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.text.TextUtils;

import com.transsion.xuanniao.account.help.view.WebViewActivity;

import ui.reload.ReloadView;

public class WebViewNetworkListener implements ReloadView.OnReloadListener {
    public final WebViewActivity activity;

    public WebViewNetworkListener(WebViewActivity activity) {
        this.activity = activity;
    }

    /**
     * 检测网络
     */
    private boolean checkNetworkAvailable(Context context) {
        // The result starts false and becomes true only when a default network exists, has
        // capabilities and reports one of the four listed transports. A null context, a null
        // manager or any exception leaves it false.
        boolean networkAvailable = false;
        if (context != null) {
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                // 获取与应用程序当前默认连接关联的网络。如果没有活跃的网络，将返回 null。
                Network activeNetwork;
                try {
                    // getActiveNetwork needs the ACCESS_NETWORK_STATE permission; a
                    // SecurityException from it is caught below.
                    activeNetwork = connectivityManager.getActiveNetwork();
                    if (activeNetwork != null) {
                        // 获取给定网络连接的NetworkCapabilities代表单个网络
                        NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
                        if (networkCapabilities != null) {
                            // Only the transport type is checked, not whether internet access is
                            // validated, so a Wi-Fi link without internet still counts as
                            // available.
                            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                                //当前连接上WiFi
                                networkAvailable = true;
                            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                                //当前连接上移动网络
                                networkAvailable = true;
                            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                                //当前连接上VPN
                                networkAvailable = true;
                            } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                                //当前连接上了以太网
                                networkAvailable = true;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return networkAvailable;
    }

    @Override
    public void onReload() {
        boolean connected = checkNetworkAvailable(activity);
        if (connected) {
            // The retry view is removed even when the url check below fails, which leaves the
            // WebView as it was.
            activity.retryView.detachFrom(activity);
            // A null, empty or non-"http" url such as "about:blank" is not loaded; "https"
            // addresses pass because they start with "http".
            if (!TextUtils.isEmpty(activity.url) && activity.url.startsWith("http")) {
                activity.webView.loadUrl(activity.url);
            }
        }
    }


}
