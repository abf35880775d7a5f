/*
 * Runs one authorization attempt on the executor thread started by PalmIdImpl.startAuth. It builds
 * a PalmAuthRequest wired to an AuthResultCallback and applies any configured option. In silent
 * mode it checks the installed account app's version, its logged-in state and a logout flag. It
 * then tries up to twice to bind the account app's auth service, whose result comes back through
 * AuthListener. If there is no such app, the app is skipped in standalone mode, or both binds
 * fail, it falls back to local login in the main process, to the in-app account service in other
 * processes, or to error 40104 without the full SDK. AuthListener and AuthResultCallback share the
 * extras bundle created here.
 */
package com.transsion.palmsdk;

import static com.transsion.palmsdk.PalmIdImpl.authParamOf;
import static com.transsion.palmsdk.PalmIdImpl.checkMainProcess;
import static com.transsion.palmsdk.PalmIdImpl.getAppContext;
import static com.transsion.palmsdk.PalmIdImpl.isFullSdk;
import static com.transsion.palmsdk.PalmIdImpl.startAccountAuthFor;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.os.Bundle;

import com.transsion.palmsdk.account.PalmAccProvider;
import com.transsion.palmsdk.auth.AuthServiceClient;
import com.transsion.palmsdk.data.PalmAuthRequest;
import login.LocalLogin;
import option.OptionApplier;
import util.PalmUtils;

public class AuthTask implements Runnable {
    public final PalmIdImpl owner;
    public final PalmID.AuthCallback callback;
    public final Bundle trackBundle;
    public final boolean silent;

    public AuthTask(PalmIdImpl owner, PalmID.AuthCallback cb, Bundle trackBundle, boolean silent) {
        this.owner = owner;
        this.callback = cb;
        this.trackBundle = trackBundle;
        this.silent = silent;
    }

    @Override
    public void run() {
        Bundle extras = new Bundle();

        // The request carries the AuthResultCallback, so the local login fallback reports through
        // the same result path.
        PalmAuthRequest request = new PalmAuthRequest(
                authParamOf(owner), isFullSdk(owner), new AuthResultCallback(this, extras));

        if (authParamOf(owner).hasOption()) {
            OptionApplier.of(authParamOf(owner).getOption())
                    .apply(getAppContext(owner));
        }

        // The checks run in order and each failure returns its own code: 40102 when the version is
        // too old or unreadable, 40105 when no account is logged in, 30000 when the logout flag is
        // "1".
        if (silent) {
            // Silent mode needs a palm id app that reports sdk version 1.0.2.05 or newer
            Context context = getAppContext(owner);
            boolean supported;
            try {
                BaseBundle metaData = context.getPackageManager()
                        .getApplicationInfo("tech.palm.id", PackageManager.GET_META_DATA).metaData;
                supported = metaData != null && compareVersion(metaData.getString("palm_sdk_version", ""), "1.0.2.05") >= 0;
            } catch (Exception e) {
                supported = false;
            }

            if (!supported) {
                callback.onFailure(40102, "not support silent mode");
                return;
            }

            if (!owner.hasLoggedInAccount()) {
                callback.onFailure(40105, "palm id not login");
                return;
            }

            // A failing provider query does not block silent mode; only a stored "1" does.
            try {
                if ("1".equals(PalmAccProvider.query(getAppContext(owner), "userLogout"))) {
                    callback.onFailure(30000, "user logout before");
                    return;
                }
            } catch (Exception e) {
                //Ignore
            }
        }

        Intent intent = null;

        // Standalone mode never looks up the external app and goes straight to the fallback below.
        if (!authParamOf(owner).isStandalone()) {
            intent = PalmUtils.getPalmIdIntent(getAppContext(owner), false);
        }

        PalmUtils.LOG.debug("palm id intent = " + intent);

        if (intent != null) {
            VelbeLorParam paramClone = authParamOf(owner).copy();

            // Without the full SDK, the parameter copy sent to the service has fullSdk cleared.
            if (!isFullSdk(owner)) {
                paramClone.setFullSdk(false);
            }

            Bundle params = new Bundle();
            params.putParcelable("auth_param", paramClone);
            // host_mode is copied from the resolved intent's extra and defaults to false.
            params.putBoolean("host_mode", intent.getBooleanExtra("host_mode", false));

            if (silent) {
                params.putBoolean("silent_mode", silent);
            }

            PalmID.AuthCallback listener = new AuthListener(this, extras, request);

            // At most two bind attempts. The first successful connect returns, and the result then
            // arrives through the listener.
            for (int i = 0; i < 2; i++) {
                AuthServiceClient authTask = new AuthServiceClient(getAppContext(owner), intent, params, listener, checkMainProcess(owner));

                if (authTask.connect()) {
                    return;
                }
            }
        }

        // Reached when no intent was found or both connects failed.
        if (isFullSdk(owner)) {
            if (checkMainProcess(owner)) {
                LocalLogin.getInstance(getAppContext(owner)).start(request);
            } else {
                startAccountAuthFor(owner, callback);
            }
        } else {
            callback.onFailure(40104, "palm id service unavailable");
        }
    }

    private static int compareVersion(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }
}
