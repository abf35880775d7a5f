package util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Helpers of the Palm ID SDK: its log, the network check, the Palm ID app's auth service and the
 * parameters every SDK request carries.
 */
public abstract class PalmUtils {
    public static final Logger LOG = new Logger("PalmSDK");

    public static class Logger {
        private final String tag;

        public Logger(String tag) {
            this.tag = tag;
        }

        public void debug(String message) {
            Log.d(tag, message);
        }

        public void error(String message) {
            Log.e(tag, message);
        }
    }

    /** True with an active Wi-Fi, cellular, Ethernet or VPN network. */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            Network network = manager == null ? null : manager.getActiveNetwork();
            NetworkCapabilities caps = network == null ? null : manager.getNetworkCapabilities(network);
            return caps != null && (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                    || caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                    || caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                    || caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * The auth service of the installed Palm ID app (tech.palm.id, with includeOld also the older
     * com.rlk.mi), or null when none has it. "host_mode" says whether that app is part of the
     * system.
     */
    public static Intent getPalmIdIntent(Context context, boolean includeOld) {
        PackageManager pm = context.getPackageManager();
        for (String pkg : includeOld ? new String[] {"tech.palm.id", "com.rlk.mi"} : new String[] {"tech.palm.id"}) {
            Intent intent = new Intent("intent.action.PALM_ACCOUNT_AUTH").setPackage(pkg);
            if (pm.resolveService(intent, 0) != null) {
                try {
                    ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
                    return intent.putExtra("host_mode", (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
                } catch (PackageManager.NameNotFoundException ignored) {
                }
            }
        }
        return null;
    }

    /** What the account server is told about the app and the device with each SDK request. */
    public static Map<String, String> getCommonParams(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("appId", context.getPackageName());
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            params.put("appVersion", String.valueOf(info.versionName));
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        params.put("language", Locale.getDefault().toLanguageTag());
        params.put("androidVersion", String.valueOf(Build.VERSION.SDK_INT));
        params.put("brand", Build.BRAND);
        return params;
    }
}
