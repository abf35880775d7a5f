package example;

import java.security.Security;

import standin.AccountServer;
import standin.AndroidKeyStoreProvider;
import themeserver.ThemeServer;

/**
 * The host's part of a run: starts the theme and account stand-in servers on loopback ports and
 * points the GSLB setting at them, so the app's theme host and account hosts reach this machine;
 * installs the device's key store that Robolectric lacks (AndroidKeyStoreProvider).
 * It also registers the launcher's theme provider stand-in ({@link LauncherThemeProvider}), which
 * records what the app asks of it. Call {@link #start()} before the app's first request;
 * {@link #stop()} ends both servers (a test that checks the offline state calls it).
 */
public final class StandIns {
    public static ThemeServer theme;
    public static AccountServer account;

    private StandIns() {
    }

    public static synchronized void start() throws Exception {
        Security.addProvider(new AndroidKeyStoreProvider());
        LauncherThemeProvider.register();
        if (theme == null) {
            theme = new ThemeServer();
            System.setProperty("gslb.theme.example", theme.start());
        }
        if (account == null) {
            account = new AccountServer();
            String base = account.start();
            for (String host : new String[] {"login.service.example", "signin.service.example",
                    "gateway.service.example"}) {
                System.setProperty("gslb." + host, base);
            }
        }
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
