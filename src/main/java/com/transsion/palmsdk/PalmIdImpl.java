/*
 * Implements the PalmID entry points for the host app: authorization, reading token, profile and
 * login state, and opening the account center. Two flags set once in initSdk steer most methods.
 * mainProcess is true when no process name is configured or the configured one matches the current
 * process. fullSdk is true when the bundled account classes can be loaded. In the main process,
 * state goes through XNManager, and background init, account sync and cloud-config refresh run on
 * the TaskExecutor. Other processes read state through PalmAccProvider queries. The public static
 * helpers at the end give AuthTask, AuthListener and AuthResultCallback access to the private
 * fields and methods.
 */
package com.transsion.palmsdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.UserManager;
import android.text.TextUtils;
import android.util.Log;

import broadcast.AccountChangeReceiver;
import broadcast.AccountSyncManager;
import app.receiver.ConnectivityReceiver;
import com.google.gson.Gson;
import com.transsion.ga.GaAgent;
import com.transsion.gslb.GslbSdk;
import com.transsion.palmsdk.account.PalmAccProvider;
import com.transsion.palmsdk.account.XNManager;
import com.transsion.palmsdk.auth.AccountSyncTask;
import com.transsion.palmsdk.auth.AuthServiceClient;
import com.transsion.palmsdk.data.PalmAuthResult;
import com.transsion.xuanniao.account.api.PalmInitialize;
import com.transsion.xuanniao.account.center.view.UserCenterActivity;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import config.SdkConfig;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import http.HttpClient;
import store.PalmStore;
import tracking.TrackEvent;
import util.PalmUtils;
import util.TaskExecutor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class PalmIdImpl extends PalmID {
    /**
     * The application context is kept instead of the caller's context, so the instance never holds
     * an Activity.
     */
    private final Context appContext;
    private final VelbeLorParam authParam;
    /**
     * Both flags are assigned only in initSdk, which the constructor runs. Every later method
     * therefore sees their final values.
     */
    private boolean fullSdk = false;
    private boolean mainProcess = false;
    /**
     * Created and registered only in the main process.
     */
    private AccountChangeReceiver authReceiver;

    public PalmIdImpl(Context context, VelbeLorParam authParam) {
        this.appContext = context.getApplicationContext();
        this.authParam = authParam;
        authParam.attach(context);
        // initSdk runs last, so authParam is attached before its process name and environment are
        // read there.
        initSdk(appContext);
    }

    @Override
    public void authorize(Context context, AuthCallback callback) {
        // Plain authorization is always the non-silent path.
        startAuth(context, false, callback);
    }

    @Override
    public Profile getProfile() {
        // Returns null when nothing is stored, when parsing fails, or when the query throws.
        try {
            String json;

            if (mainProcess) {
                json = XNManager.getInstance().getProfile(appContext);
            } else {
                json = PalmAccProvider.query(appContext, "profile");
            }

            if (json != null) {
                return new Gson().fromJson(json, Profile.class);
            }
        } catch (Exception e) {
            PalmUtils.LOG.error(Log.getStackTraceString(e));
        }

        return null;
    }

    @Override
    public String getToken() {
        try {
            // Main process reads from XNManager, others from the provider; any exception gives
            // null.
            if (mainProcess) {
                return XNManager.getInstance().getToken(appContext);
            } else {
                return PalmAccProvider.query(appContext, "token");
            }
        } catch (Exception e) {
            PalmUtils.LOG.error(Log.getStackTraceString(e));
        }

        return null;
    }

    @Override
    public boolean isLoggedIn() {
        try {
            // In other processes, only the stored string "1" counts as logged in; null or any
            // other value gives false.
            if (mainProcess) {
                return XNManager.getInstance().isLoggedIn(appContext);
            } else {
                return "1".equals(PalmAccProvider.query(appContext, "status"));
            }
        } catch (Exception e) {
            PalmUtils.LOG.error(Log.getStackTraceString(e));
        }

        return false;
    }

    @Override
    public void openPalmCenter(Activity activity, String source) {
        // The tracking event is sent before the null check, so calls with a null activity are
        // still counted.
        Bundle trackBundle = new Bundle();
        trackBundle.putString("appid", authParam.getAppId());
        trackBundle.putString("version", "2.0.0.47_202412111143");
        new TrackEvent("sdk_open_palm_center", 7710).withParams(trackBundle, null).send();

        if (activity == null) {
            Log.e("PalmSDK", "invalid arguments");
            return;
        }

        try {
            PalmUtils.LOG.debug("isLogged = " + isLoggedIn());

            // With the full SDK, the in-app account center is opened. Otherwise an explicit
            // component in the external account app is used; if that app is absent, startActivity
            // throws and the error is only logged.
            if (fullSdk) {
                Intent intent = new Intent(appContext, UserCenterActivity.class);
                activity.startActivity(intent);
            } else {
                try {
                    Intent intent = new Intent();
                    intent.setClassName("tech.palm.id", "com.transsion.xuanniao.account.center.view.UserCenterActivity");

                    activity.startActivity(intent);
                } catch (Exception e) {
                    Log.e("PalmSDK", Log.getStackTraceString(e));
                }
            }
        } catch (Exception e) {
            Log.e("PalmSDK", Log.getStackTraceString(e));
        }
    }

    /**
     * Shared entry for interactive and silent authorization. The steps run in order: track the
     * start, wrap the caller's callback, fail fast without network, return stored credentials if
     * already logged in, otherwise queue an AuthTask on the executor. The silent flag only matters
     * inside AuthTask.
     */
    public void startAuth(Context context, boolean silent, AuthCallback callback) {
        Bundle trackBundle = new Bundle();
        trackBundle.putString("appid", authParam.getAppId());
        trackBundle.putString("version", "2.0.0.47_202412111143");
        if (context instanceof Activity) {
            trackBundle.putString("ti_s_source", context.getClass().getSimpleName());
        }
        new TrackEvent("sdk_start_auth", 7710).withParams(trackBundle, null).send();

        // Every result path, including AuthTask, AuthListener and AuthResultCallback, reports
        // through this wrapper. It logs each result and tolerates a null caller callback.
        AuthCallback finalCallback = new AuthCallback() {
            @Override
            public void onCancel() {
                PalmUtils.LOG.debug("onCancel");

                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                PalmUtils.LOG.debug("onFailure errorCode = " + errorCode + ", errorMessage = " + errorMessage);

                if (callback != null) {
                    callback.onFailure(errorCode, errorMessage);
                }
            }

            @Override
            public void onSuccess(PalmAuthResult result) {
                PalmUtils.LOG.debug("onSuccess");

                // When a redirect activity is configured, success launches it with token_info and
                // user_info JSON strings instead of calling the caller's onSuccess. If JSON
                // building fails, or no name is present, the corresponding string stays "".
                String startActivity = authParam.getRedirectActivity();
                if (!TextUtils.isEmpty(startActivity)) {
                    String token = "";
                    String user = "";
                    try {
                        token = new JSONObject().put("access_token", result.getAccessToken())
                                .put("refresh_token", result.getRefreshToken())
                                .put("open_id", result.getOpenid()).toString();

                        if (result.getNickName() != null || result.getUserName() != null) {
                            user = new JSONObject().put("nickName", result.getNickName())
                                    .put("userName", result.getUserName())
                                    .put("avatarUrl", result.getAvatarUrl()).toString();
                        }
                    } catch (Exception e) {
                        PalmUtils.LOG.error(Log.getStackTraceString(e));
                    }

                    Bundle extras = new Bundle();
                    extras.putString("token_info", token);
                    extras.putString("user_info", user);

                    try {
                        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from
                        // the application context rather than an Activity.
                        Intent intent = new Intent(Intent.ACTION_VIEW)
                                .setClassName(appContext, startActivity)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                .putExtras(extras);

                        appContext.startActivity(intent);
                    } catch (Exception e) {
                        PalmUtils.LOG.error(Log.getStackTraceString(e));
                    }
                } else if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        };

        // Without network the request fails with 40103 immediately. The callback tracking event is
        // sent here because no AuthResultCallback exists on this path.
        if (!PalmUtils.isNetworkAvailable(appContext)) {
            finalCallback.onFailure(40103, "network unavailable");

            trackBundle.putString("ti_s_result", "failure");
            trackBundle.putInt("errcode", 40103);
            new TrackEvent("sdk_start_auth_callback", 7710).withParams(trackBundle, null).send();

            return;
        }

        // When already logged in, the stored token and profile JSON are returned directly. No
        // AuthTask runs, and neither the callback tracking event nor the auth-state listeners
        // fire.
        if (isLoggedIn()) {
            finalCallback.onSuccess(new PalmAuthResult(getToken(), getProfileJson()));

            PalmUtils.LOG.debug("palm id is already logged in");
        } else {
            if (mainProcess) {
                // XNManager is initialised again before each main-process attempt, with the same
                // app id and environment used in initSdk.
                XNManager.getInstance().init(appContext, authParam.getAppId(), authParam.getEnvironment());
            }

            TaskExecutor.getInstance().executor.execute(new AuthTask(this, finalCallback, trackBundle, silent));
        }
    }

    public VelbeLorParam getAuthParam() {
        return authParam;
    }

    /**
     * Same source as getProfile, but returns the raw JSON string for building a PalmAuthResult.
     */
    private String getProfileJson() {
        try {
            if (mainProcess) {
                return XNManager.getInstance().getProfile(appContext);
            }
            return PalmAccProvider.query(appContext, "profile");
        } catch (Exception e) {
            PalmUtils.LOG.error(Log.getStackTraceString(e));
        }

        return null;
    }

    /**
     * Asks the installed account app whether an account is logged in, by querying its /logged
     * provider. The authority is chosen by the package of the resolved intent. Any other package
     * or a null intent gives false. Otherwise the result is true when the cursor has at least one
     * row. The cursor is closed in finally on every path.
     */
    public boolean hasLoggedInAccount() {
        Cursor cursor = null;

        try {
            Intent intent = PalmUtils.getPalmIdIntent(appContext, true);
            if (intent != null) {
                final String pkg = intent.getPackage();

                if ("tech.palm.id".equals(pkg)) {
                    cursor = appContext.getContentResolver()
                            .query(Uri.parse("content://com.palm.id.account.AccountProvider/logged"), null, null, null, null);
                } else if ("com.rlk.mi".equals(pkg)) {
                    cursor = appContext.getContentResolver()
                            .query(Uri.parse("content://com.palm.id.old.account.AccountProvider/logged"), null, null, null, null);
                }

                if (cursor != null) {
                    return cursor.getCount() > 0;
                }
            }
        } catch (Exception e) {
            PalmUtils.LOG.error(Log.getStackTraceString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return false;
    }

    // Reading these classes checks that the full account module is bundled
    public boolean checkFullSdk(boolean sdk) {
        // Reading a static field forces its class to load. If the class is not packaged,
        // NoClassDefFoundError, a LinkageError, lands in the catch and yields false. The main
        // process checks PalmInitialize; other processes check LoginActivity.
        try {
            if (sdk) {
                int initFlag = PalmInitialize.initState;
            } else {
                int loginFlag = LoginActivity.defaultFlag;
            }

            return true;
        } catch (Exception | LinkageError e) {
            return false;
        }
    }

    public void notifyAuthStateListeners(final boolean authState) {
        try {
            // An exception from one listener ends the loop and is logged, so listeners after it
            // are not called.
            for (AuthStateListener listener : (List<AuthStateListener>) authStateListeners) {
                listener.onAuthStateChanged(authState);
            }
        } catch (Exception e) {
            PalmUtils.LOG.debug(Log.getStackTraceString(e));
        }
    }

    public void notifyProfileListeners(String profile) {
        try {
            // Gson returns null for empty input, which only logs. Malformed JSON throws and is
            // logged by the catch below.
            if (new Gson().fromJson(profile, PalmID.Profile.class) != null) {
                Iterator iterator = profileListeners.iterator();
                if (iterator.hasNext()) {
                    iterator.next();
                    // No profile listener implementation is kept, so dispatching ends in an exception
                    throw null;
                }
            } else {
                Log.d("PalmSDK", "notifyProfileListener newProfile = null");
            }
        } catch (Exception e) {
            PalmUtils.LOG.debug(Log.getStackTraceString(e));
        }
    }

    private void initSdk(Context context) {
        // Analytics and GSLB are initialised in every process, before the main-process decision.
        GaAgent.init(context, "", 7710, false);

        GslbSdk.init(context, new String[] {"login.service.example", "signin.service.example", "gateway.service.example"},
                (GslbSdk.InitListener) null);

        // With no configured process name this is treated as the main process. Otherwise the names
        // are compared; if the current process name is unavailable, the package name is used,
        // since that is the default main process name. Example: configured "com.app:remote" while
        // running in "com.app" makes mainProcess false.
        String processName = authParam.getProcessName();
        if (TextUtils.isEmpty(processName)) {
            mainProcess = true;
        } else {
            final Context appContext = this.appContext;
            String process = null;
            try {
                process = Application.getProcessName();
            } catch (Exception e) {
                e.printStackTrace();
            }

            String defaultProcessName = process;
            if (TextUtils.isEmpty(defaultProcessName)) {
                defaultProcessName = appContext.getPackageName();
            }

            mainProcess = TextUtils.equals(processName, defaultProcessName);
        }

        // Runs after mainProcess is set because the class checked depends on it.
        fullSdk = checkFullSdk(mainProcess);

        if (mainProcess) {
            // The background start-up runs in this order: set the environment, initialise
            // XNManager, sync accounts, optionally run the linked sync, send the sdk_init event,
            // then refresh cloud config.
            TaskExecutor.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    SdkConfig.environment = authParamOf(PalmIdImpl.this).getEnvironment();

                    if (!isFullSdk(PalmIdImpl.this)) {
                        XNManager.getInstance().setAuthParam(authParamOf(PalmIdImpl.this));
                    }

                    XNManager.getInstance().init(getAppContext(PalmIdImpl.this), authParamOf(PalmIdImpl.this).getAppId(),
                            authParamOf(PalmIdImpl.this).getEnvironment());

                    AccountSyncManager syncManager = AccountSyncManager.getInstance(getAppContext(PalmIdImpl.this));

                    syncManager.authParam = authParamOf(PalmIdImpl.this);
                    syncManager.sync(null, true);

                    final boolean loggedIn = XNManager.getInstance().isLoggedIn(getAppContext(PalmIdImpl.this));

                    if (loggedIn) {
                        if (authParamOf(PalmIdImpl.this).isLinkedSync()) {
                            final String linkedPkg = PalmStore.getInstance(context).prefs.loadString("linked_pkg");

                            final Intent palmIntent = PalmUtils.getPalmIdIntent(context, true);

                            PalmUtils.LOG.debug("palm id intent = " + palmIntent + " linkedPkg = "  + linkedPkg);

                            // The linked sync runs only when the installed account app's package
                            // equals the stored linked_pkg. It starts a background AccountSyncTask
                            // and then compares account hashes.
                            if (palmIntent != null && TextUtils.equals(palmIntent.getPackage(), linkedPkg)) {
                                AccountSyncTask task = new AccountSyncTask(context, palmIntent, authParamOf(PalmIdImpl.this), null);

                                task.background = true;

                                task.start();

                                checkAccountHash(PalmIdImpl.this, linkedPkg);
                            }
                        }
                    }

                    Bundle trackBundle = new Bundle();
                    trackBundle.putString("appid", authParamOf(PalmIdImpl.this).getAppId());
                    trackBundle.putString("version", "2.0.0.47_202412111143");
                    trackBundle.putBoolean("isLogged", loggedIn);
                    new TrackEvent("sdk_init", 7710).withParams(trackBundle, null).send();

                    triggerCloudConfigFetch(PalmIdImpl.this);
                }
            });

            // The exported system registration receives only PALM_ID_CHANGE and is skipped in
            // standalone mode. The local broadcast registration listens for both PALM_ID_CHANGE
            // and SILENT_LOGOUT.
            authReceiver = new AccountChangeReceiver(authParam);

            IntentFilter filter = new IntentFilter();
            filter.addAction("intent.action.PALM_ID_CHANGE");

            if (!authParam.isStandalone()) {
                appContext.registerReceiver(authReceiver, filter, Context.RECEIVER_EXPORTED);
            }

            filter.addAction("intent.action.SILENT_LOGOUT");
            LocalBroadcastManager.getInstance(appContext).registerReceiver(authReceiver, filter);

            IntentFilter networkFilter = new IntentFilter();
            networkFilter.addAction(Intent.ACTION_TIME_TICK);
            networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

            // Also listens for connectivity changes and for ACTION_TIME_TICK, which the system
            // sends once a minute.
            appContext.registerReceiver(new ConnectivityReceiver(), networkFilter, Context.RECEIVER_EXPORTED);
        } else {
            // Non-main processes only record the environment; they skip XNManager, sync and the
            // receivers.
            SdkConfig.environment = authParam.getEnvironment();
        }

        PalmUtils.LOG.debug("initSDK isFullSDK = " + fullSdk + ", version = 2.0.0.47_202412111143");
    }

    /**
     * Binds the host app's own PALM_ACCOUNT_AUTH service, which is restricted to this package by
     * setPackage. It makes two attempts and then reports 40104. AuthTask and AuthListener call it
     * through startAccountAuthFor when the full SDK is present outside the main process.
     */
    private void startAccountAuth(AuthCallback callback) {
        Bundle extras = new Bundle();
        extras.putParcelable("auth_param", authParam.copy());

        Intent intent = new Intent("intent.action.PALM_ACCOUNT_AUTH");
        intent.setPackage(appContext.getPackageName());

        for (int i = 0; i < 2; i++) {
            AuthServiceClient authTask = new AuthServiceClient(appContext, intent, extras, callback, mainProcess);
            if (authTask.connect()) {
                return;
            }
        }
        callback.onFailure(40104, "palm id service unavailable");
    }

    /**
     * Compares the first column of the account app's hash_info row with the decimal
     * String.hashCode of avatarUrl + nickname + username. A mismatch invalidates the local account
     * through XNManager. Null fields join as "null": avatarUrl null, nickname "a", username "b"
     * hashes "nullab". Nothing happens when there is no row or no stored profile.
     */
    private void verifyAccountHash(String linkedPkg) {
        Cursor cursor = null;

        try {
            if ("tech.palm.id".equals(linkedPkg)) {
                cursor = appContext.getContentResolver()
                        .query(Uri.parse("content://com.palm.id.account.AccountProvider/hash_info"), null, null, null, null);
            } else if ("com.rlk.mi".equals(linkedPkg)) {
                cursor = appContext.getContentResolver()
                        .query(Uri.parse("content://com.palm.id.old.account.AccountProvider/hash_info"), null, null, null, null);
            }

            if (cursor != null && cursor.moveToNext()) {
                Profile profile = getProfile();
                if (profile != null) {
                    String osHashCode = cursor.getString(0);
                    String hashCode = "" + (profile.avatarUrl + profile.nickname + profile.username).hashCode();

                    PalmUtils.LOG.debug("osHashCode = " + osHashCode + ", hashCode = " + hashCode);

                    if (!TextUtils.equals(osHashCode, hashCode)) {
                        XNManager.getInstance().invalidate(appContext, true);
                    }
                }
            }
        } catch (Exception e) {
            PalmUtils.LOG.debug(Log.getStackTraceString(e));
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * These static helpers give other classes in the package access to the private fields and
     * methods.
     */
    public static void checkAccountHash(PalmIdImpl thiz, String linkedPkg) {
        thiz.verifyAccountHash(linkedPkg);
    }

    public static void triggerCloudConfigFetch(PalmIdImpl thiz) {
        thiz.fetchCloudConfig();
    }

    public static boolean checkMainProcess(PalmIdImpl thiz) {
        return thiz.mainProcess;
    }

    public static void startAccountAuthFor(PalmIdImpl thiz, AuthCallback callback) {
        thiz.startAccountAuth(callback);
    }

    public static VelbeLorParam authParamOf(PalmIdImpl thiz) {
        return thiz.authParam;
    }

    public static boolean isFullSdk(PalmIdImpl thiz) {
        return thiz.fullSdk;
    }

    public static Context getAppContext(PalmIdImpl thiz) {
        return thiz.appContext;
    }

    // Refreshes the cached cloud config at most once a day
    private void fetchCloudConfig() {
        try {
            // Before the user first unlocks the device, credential-protected preferences cannot be
            // read, so device-protected storage is used instead.
            Context storageContext = appContext;
            if (!((UserManager) appContext.getSystemService(Context.USER_SERVICE)).isUserUnlocked()) {
                storageContext = appContext.createDeviceProtectedStorageContext();
            }

            SharedPreferences pref = storageContext.getSharedPreferences("palm_config", Context.MODE_PRIVATE);

            String appArray = pref.getString("palm_app_array", null);
            long updateTime = pref.getLong("palm_update_time", 0);

            // A refetch happens when there is no cached app array, or when more than 86,400,000 ms
            // (24 hours) have passed since the last update. Math.abs also triggers it when the
            // clock has moved backwards: an update time 2 days ahead gives a 172,800,000 ms
            // difference.
            if (appArray == null || Math.abs(System.currentTimeMillis() - updateTime) > 86400000) {
                if (PalmUtils.isNetworkAvailable(appContext)) {
                    Map<String, String> params = PalmUtils.getCommonParams(appContext);

                    Map<String, String> headers = new HashMap<>();
                    headers.put("Client-ID", "palmid");

                    String response = null;

                    HttpClient request = HttpClient.getInstance();

                    try {
                        response = request.fetch(request.getBaseUrl() + "/app/cloud/config", headers, params);
                    } catch (Exception e) {
                        PalmUtils.LOG.error(Log.getStackTraceString(e));
                    }

                    if (response != null) {
                        try {
                            JSONArray array = new JSONObject(response).getJSONArray("cloudClientConfigs");

                            // The whole response is stored even when no entry has type 17. In that
                            // case palm_update_time is not refreshed, so the next call fetches
                            // again.
                            SharedPreferences.Editor editor = pref.edit().putString("cloudClientConfigs", response);

                            for (int i = 0; i < array.length(); i++) {
                                JSONObject config = array.getJSONObject(i);
                                // Only the first entry with type 17 is cached; later matches are
                                // ignored.
                                if (config.getInt("type") == 17) {
                                    editor.putString("palm_app_array", config.getJSONObject("configMap").toString())
                                            .putLong("palm_update_time", System.currentTimeMillis());

                                    break;
                                }
                            }

                            editor.apply();
                        } catch (Exception e) {
                            PalmUtils.LOG.error(Log.getStackTraceString(e));
                        }
                    }
                }
            }
        } catch (Exception ignored) {}
    }
}
