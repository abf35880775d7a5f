package example;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.google.firebase.provider.FirebaseInitProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.security.Security;

import standin.AccountServer;
import standin.AndroidKeyStoreProvider;
import themeserver.ThemeServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run: starts the theme and account stand-in servers on loopback ports and
 * points the GSLB setting at them, so the app's theme host and account hosts reach this machine;
 * installs the device's key store that Robolectric lacks (AndroidKeyStoreProvider).
 * It also registers the launcher's theme provider stand-in ({@link LauncherThemeProvider}), which
 * records what the app asks of it, and creates the app's FirebaseInitProvider from the manifest, as
 * Android does when the app's process starts (Robolectric leaves that to the host). Call
 * {@link #start()} before the app's first request;
 * {@link #stop()} ends both servers (a test that checks the offline state calls it).
 */
public final class StandIns {
    public static ThemeServer theme;
    public static AccountServer account;
    private static String themeBase;
    private static String accountBase;

    private StandIns() {
    }

    public static synchronized void start() throws Exception {
        Security.addProvider(new AndroidKeyStoreProvider());
        LauncherThemeProvider.register();
        Robolectric.buildContentProvider(FirebaseInitProvider.class).create("com.transsion.theme.firebaseinitprovider");
        if (theme == null) {
            theme = new ThemeServer();
            themeBase = theme.start();
        }
        if (account == null) {
            account = new AccountServer();
            accountBase = account.start();
        }
        // Set on each start: a test class in another Robolectric sandbox has its own servers and
        // points the (process-wide) setting at them.
        System.setProperty("gslb.theme.example", themeBase);
        for (String host : new String[] {"login.service.example", "signin.service.example",
                "gateway.service.example"}) {
            System.setProperty("gslb." + host, accountBase);
        }
    }

    /** The device is on Wi-Fi, as the account module reads it from the network's capabilities. */
    public static void onWifi() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);
    }

    public static synchronized void stop() {
        if (theme != null) {
            theme.stop();
            theme = null;
        }
        if (account != null) {
            account.stop();
            account = null;
        }
    }
}
