/*
 * Decides whether an account request may go out, and otherwise what the user sees. isAllowed asks
 * the ConnectivityManager for the active network's capabilities, and isAvailable, check and
 * checkAllowed return its answer unchanged. Every show, expiry and blocked method ends in the same
 * short network error toast. isLoggedIn reads a flag from the account preferences, and the three
 * login methods all open the login screen through startLogin. Both holder classes start out
 * pointing at one shared instance.
 */
package guard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.widget.Toast;

import account.AccountManager;
import app.common.res.StringRes;

/**
 * Checked before each account request. A request goes out only while a network is there (the
 * same transports the account code counts elsewhere: Wi-Fi, cellular, Ethernet, VPN); otherwise
 * the screen shows the network error. Requests that need a signed-in account also check
 * isLoggedIn and open the login screen when no one is.
 */
public class LoginGuard {

    /**
     * INSTANCE and instance refer to one LoginGuard built when Holder is initialised. The fields
     * are public and not final, so a caller could still replace them.
     */
    public static abstract class Holder {
        public static LoginGuard INSTANCE = new LoginGuard();
        public static LoginGuard instance = INSTANCE;
    }

    /**
     * Copies Holder.INSTANCE when this class initialises, so it shares that object unless Holder's
     * field was changed before then.
     */
    public static abstract class LoginGuardHolder {
        public static LoginGuard INSTANCE = Holder.INSTANCE;
        public static LoginGuard instance = Holder.INSTANCE;
    }

    public boolean isAllowed(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service there is no way to tell, so the request is refused.
        if (manager == null) {
            return false;
        }
        Network network = manager.getActiveNetwork();
        // No active network leaves capabilities null, which makes the check below false.
        NetworkCapabilities capabilities = network == null ? null : manager.getNetworkCapabilities(network);
        // A network whose transports are all outside these four counts as unavailable. Having a
        // transport says nothing about whether the network actually reaches the internet.
        return capabilities != null && (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN));
    }

    /**
     * Returns the same answer as isAllowed.
     */
    public boolean isAvailable(Context context) {
        return isAllowed(context);
    }

    public boolean check(Context context) {
        return isAllowed(context);
    }

    public boolean checkAllowed(Context context) {
        return isAllowed(context);
    }

    /**
     * All of the show and blocked methods below end here, so changing this message changes it for
     * every one of them.
     */
    public void showNotAllowed(Context context) {
        Toast.makeText(context, StringRes.network_error, Toast.LENGTH_SHORT).show();
    }

    public void showUnavailable(Context context) {
        showNotAllowed(context);
    }

    public void showPrompt(Context context) {
        showNotAllowed(context);
    }

    public void showBlockedDialog(Context context) {
        showNotAllowed(context);
    }

    public void handleExpired(Context context) {
        showNotAllowed(context);
    }

    public void onBlocked(Context context) {
        showNotAllowed(context);
    }

    /**
     * Returns false when the key was never written.
     */
    public boolean isLoggedIn(Context context) {
        return context.getApplicationContext().getSharedPreferences(AccountManager.PREFS, Context.MODE_PRIVATE)
                .getBoolean("is_logged_in", false);
    }

    /**
     * Opens the account's login screen.
     */
    public void startLogin(Context context) {
        // setClassName takes the package from the context, so the login activity must be declared
        // in this app's package.
        Intent intent = new Intent().setClassName(context,
                "com.transsion.xuanniao.account.login.view.LoginActivity");
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an Activity, such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Has the same effect as requestLogin and gotoLogin.
     */
    public void requireLogin(Context context) {
        startLogin(context);
    }

    public void requestLogin(Context context) {
        startLogin(context);
    }

    public void gotoLogin(Context context) {
        startLogin(context);
    }
}
