/*
 * Parses each HTTP response, checks and decrypts bodies from the paths in pathsToEncrypt, and
 * hands the result to the subclass on the main thread. onResponse sorts results by HTTP status.
 * For a 400, the BaseData code in the body chooses what happens next: apply a new key (applyKey),
 * store a clock offset and retry, force a logout, or post a failure; a 401 leads to refreshToken.
 * applyKey and refreshToken make blocking requests on the calling OkHttp thread, and when they
 * succeed they call postRetry so onRetry can send the request again. Each post first checks
 * isContextAlive, and the static keyApplying flag is shared by every instance.
 */
package net;

import guard.LoginGuard;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.model.data.ApplyKeyReq;
import com.transsion.xuanniao.account.model.data.CloudConfigRes;
import com.transsion.xuanniao.account.model.data.EncryptRes;
import com.transsion.xuanniao.account.model.data.LoginRes;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import app.common.res.StringRes;

import app.base.BaseActivity;

import prefs.PreferenceEditor;
import prefs.PreferenceStore;

import util.DeviceUtils;

import account.AccountManager;
import account.RequestContext;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * OkHttp callback that routes each HTTP outcome to onSuccess, onRetry or handleFailure. Results
 * reach the UI thread only while isContextAlive holds.
 */
public abstract class ApiCallback<T> implements Callback {

    /**
     * Paths whose successful responses are signed and encrypted. onResponse treats a request as
     * one of these when its full URL contains any entry as a substring; it then checks the
     * signature and decrypts with sessionKeys before parsing.
     */
    public static ArrayList pathsToEncrypt = new ArrayList();  // 响应需要验签解密的 path

    static {
        pathsToEncrypt.add("/sdk/login/login-by-password-with-captcha-crypt");
        pathsToEncrypt.add("/sdk/account/get-profile-crypt");
        pathsToEncrypt.add("/sdk/account/update-profile-crypt");
        pathsToEncrypt.add("/sdk/account/bind-phone-email-crypt");
        pathsToEncrypt.add("/app/address/list-crypt");
        pathsToEncrypt.add("/app/address/new-crypt");
        pathsToEncrypt.add("/app/address/update-crypt");

        pathsToEncrypt.add("/sdk/login/login-by-third-crypt");
        pathsToEncrypt.add("/sdk/password/new-crypt");
        pathsToEncrypt.add("/sdk/password/reset-crypt");
        pathsToEncrypt.add("/sdk/password/change-crypt");
        pathsToEncrypt.add("/sdk/password/verify-crypt");
        pathsToEncrypt.add("/sdk/verification/verify-code-crypt");
        pathsToEncrypt.add("/client/token-crypt");
    }

    /**
     * Receives the parsed responseClass instance on the main thread. The code is 0 from
     * postSuccess, and object is null when the body was empty.
     */
    public abstract void onSuccess(int code, T object, String tag);

    //刷新token次数 控制
    public int tokenRefreshCount = 0;

    /**
     * Counts 400302 clock-offset retries. On the second one a failure is posted instead of a
     * retry, and the count goes back to 0.
     */
    public int errorRetryCount = 0;

    /**
     * Shows the login guard's notice on the request's activity, if it is still there. The key and
     * token requests run on an OkHttp worker thread, so the notice is posted to the main thread.
     */
    private void showUnavailable() {
        // A null activityRef (the callback was built from a non-activity context) or a cleared
        // soft reference leaves nowhere to show the notice, so nothing is posted.
        final Activity activity = activityRef != null ? (Activity) activityRef.get() : null;
        if (activity != null) {
            MainThreadPoster.InstanceHolder.instance.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    LoginGuard.LoginGuardHolder.instance.showUnavailable(activity);
                }
            });
        }
    }

    /**
     * Runs on the main thread after a key was applied, a token was refreshed, or a 400302 clock
     * offset was stored; it is the point where a subclass can send its request again.
     */
    public abstract void onRetry();

    public final Context context;
    /**
     * Soft reference to the activity given to the constructor. It is null when a non-activity
     * context was given, and isContextAlive then treats the callback as alive.
     */
    public SoftReference activityRef;
    /**
     * Gson target type for successful bodies in onResponse.
     */
    public final Class responseClass;
    /**
     * Passed back unchanged to onSuccess and handleFailure; it is null when the two-argument
     * constructor is used.
     */
    public String requestTag;
    public RequestContext sessionKeys;
    /**
     * Shared by all callbacks. onResponse sets it on a 400301 and applyKey clears it, so one key
     * request runs at a time; a 400301 that arrives while it is set posts neither a retry nor a
     * failure.
     */
    public static AtomicBoolean keyApplying = new AtomicBoolean(false);

    /**
     * Keeps only the application context strongly, so a pending request does not hold an activity.
     * The activity itself is held softly for dialogs, toasts and the alive check.
     */
    public ApiCallback(final Context context, final Class responseClass) {
        this.responseClass = responseClass;
        if (context instanceof Activity) {
            this.context = context.getApplicationContext();
            activityRef = new SoftReference((Activity) context);
        } else {
            this.context = context;
        }
    }

    /**
     * Same as the two-argument constructor, plus the tag handed back to onSuccess and
     * handleFailure.
     */
    public ApiCallback(final Context context, final String requestTag, final Class responseClass) {
        this.requestTag = requestTag;
        this.responseClass = responseClass;
        if (context instanceof Activity) {
            this.context = context.getApplicationContext();
            activityRef = new SoftReference((Activity) context);
        } else {
            this.context = context;
        }
    }

    /**
     * Blocking request that sends this device's public key, key id and device id. It runs on the
     * thread of the onResponse that saw 400301. A 2xx triggers postRetry, a 400 body is posted as
     * a failure, and keyApplying is cleared on the early return and in the finally block.
     */
    public final void applyKey() {
        ApplyKeyReq applyKeyReq = new ApplyKeyReq();
        applyKeyReq.publicKey1061 = AccountManager.AccountManagerHolder.instance.getPublicKey(context);

        // Without a public key there is nothing to send, so a generic 400 failure is posted and
        // the flag is released before any request.
        if (TextUtils.isEmpty(applyKeyReq.publicKey1061)) {
            Log.d("com.palm.id.log", "applyKey publicKey1061 = null");
            BaseData baseData = new BaseData();
            baseData.code = 400;
            baseData.message = context.getString(StringRes.requestFailed);
            postFailure(baseData);
            keyApplying.set(false);
            return;
        }

        applyKeyReq.keyId = AccountManager.AccountManagerHolder.instance.getKeyId(context);
        applyKeyReq.deviceId = DeviceUtils.getDeviceId(context);
        LoginGuard loginGuard = LoginGuard.LoginGuardHolder.instance;
        Response response;
        // When the login guard reports it unavailable, no request is made, its notice is shown
        // instead, and response stays null.
        if (loginGuard.isAvailable(context)) {
            String url = ApiPaths.buildUrl("/sdk/config/apply-key");
            response = new NetClient().post(context, url, applyKeyReq);
        } else {
            showUnavailable();
            response = null;
        }
        try {
            // Only 2xx and 400 are handled here; any other status posts neither a retry nor a
            // failure.
            if (response.isSuccessful()) {
                Log.d("com.palm.id.log", "applyKey -----> isSuccessful");
                postRetry();
            } else if (response.code() == 400) {
                String resp = response.body().string();

                Log.d("com.palm.id.log", " applyKey -----> ERROR_PARAM" + resp);

                BaseData data = new Gson().fromJson(
                        resp, BaseData.class);
                Log.d("com.palm.id.log", " applyKey -----> data.code " + data.code);
                postFailure(data);
            }
        } catch (Exception e) {
            e.printStackTrace();
            BaseData data = new BaseData();
            data.code = response.code();
            data.message = context.getString(StringRes.requestFailed);
            postFailure(data);
            Log.d("com.palm.id.log", " applyKey ----->" + e.getMessage());
        } finally {
            // Released here so a later 400301 can start a new key request.
            keyApplying.set(false);
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * Dropped silently when isContextAlive is false; otherwise handleFailure runs on the main
     * thread with this callback's requestTag.
     */
    public void postFailure(final BaseData data) {
        if (isContextAlive()) {
            MainThreadPoster.InstanceHolder.instance.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Log.d("com.palm.id.log", "postFailed");
                    handleFailure(data, requestTag);
                }
            });
        }
    }

    /**
     * Default handling closes the activity's dialog. Only when the server message is non-empty
     * does it show a toast, and the toast uses the generic request-failed text, not the message.
     * Blanking the message, as refreshToken does for 400006, therefore suppresses the toast.
     * Subclasses can override this.
     */
    public void handleFailure(BaseData baseData, String tag) {
        if (activityRef != null) {
            Context activity = (Activity) activityRef.get();
            if (activity != null && activity instanceof BaseActivity) {
                BaseActivity baseActivity = (BaseActivity) activity;
                baseActivity.dismissDialog();
                if (!TextUtils.isEmpty(baseData.message)) {
                    baseActivity.showToast(activity.getString(StringRes.requestFailed));
                }
            }
        }
    }

    /**
     * The unchecked cast to T relies on responseClass matching T; a mismatch shows up as a
     * ClassCastException once onSuccess receives it.
     */
    public void postSuccess(final Object data) {
        if (isContextAlive()) {
            MainThreadPoster.InstanceHolder.instance.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onSuccess(0, (T) data, requestTag);
                }
            });
        }
    }

    /**
     * Returns true for a non-null context with no activity. With an activity, it returns false
     * once the activity has been collected or is finishing, which stops every post to a closed
     * screen.
     */
    public final boolean isContextAlive() {
        if (context == null) {
            return false;
        } else if (activityRef == null) {
            // Make it compatible for ApplicationContext
            return true;
        } else {
            Activity activity = (Activity) activityRef.get();
            if (activity == null) {
                return false;
            } else {
                return !activity.isFinishing();
            }
        }
    }

    /**
     * Uses the same alive check as postFailure, so a retry is also dropped once the activity has
     * gone.
     */
    public final void postRetry() {
        if (isContextAlive()) {
            MainThreadPoster.InstanceHolder.instance.mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onRetry();
                }
            });
        }
    }

    /**
     * Blocking refresh of the access token, run on the OkHttp thread that received the 401. A 2xx
     * saves both new tokens and the refresh time, then posts a retry. After three attempts on one
     * callback instance it returns without posting anything.
     */
    public final void refreshToken() {
        if (tokenRefreshCount >= 3) {
            return;
        }
        // Counted before the request, so an attempt that fails or is skipped by the login guard
        // still uses up one of the three.
        tokenRefreshCount++;
        Log.d("com.palm.id.log", " refreshToken");

        Response response;
        HashMap<String, String> tokenParams = new HashMap();
        tokenParams.put("refreshToken", AccountManager.AccountManagerHolder.instance.getRefreshToken(context));

        LoginGuard loginGuard = LoginGuard.LoginGuardHolder.instance;
        if (loginGuard.isAvailable(context)) {
            String url = ApiPaths.buildUrl("/sdk/login/refresh-token");
            response = new NetClient().post(context, url, tokenParams);
        } else {
            showUnavailable();
            response = null;
        }
        try {
            if (response.isSuccessful()) {
                String resp = response.body().string();
                Log.d("com.palm.id.log", " refreshToken -----> isSuccessful");

                LoginRes.SdkToken myResponse = new Gson().fromJson(resp,
                        LoginRes.SdkToken.class);
                AccountManager.AccountManagerHolder.instance.saveTokens(context, myResponse.accessToken,
                        myResponse.refreshToken);

                // Records when the tokens were refreshed, as local clock time in milliseconds.
                PreferenceStore store = PreferenceStore.get(context);
                store.saveTokenTime(System.currentTimeMillis());
                store.commit();

                postRetry();
            } else if (response.code() == 400) {
                String resp = response.body().string();

                Log.d("com.palm.id.log", " refreshToken -----> ERROR_PARAM" + resp);

                BaseData data = new Gson().fromJson(
                        resp, BaseData.class);
                Log.d("com.palm.id.log", " refreshToken -----> data.code " + data.code);
                // For 400006 the failure is posted with an empty message so handleFailure shows no
                // toast, then PostLoginTask logs the user out on the main thread. When the failure
                // is posted, it runs before the logout because both go to the same handler.
                if (data.code == 400006) {//返回400006 时提示信息置空 需要登录
                    data.message = "";
                    postFailure(data);
                     MainThreadPoster.InstanceHolder.instance.mainHandler.post(new PostLoginTask(this));
                } else {
                    postFailure(data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            BaseData data = new BaseData();
            data.code = response.code();
            data.message = context.getString(StringRes.requestFailed);
            postFailure(data);
            Log.d("com.palm.id.log", " refreshToken ----->" + e.getMessage());
        } finally {
            if (response != null) {
                response.close();
            }
        }
    }

    /**
     * Transport failures get code 1, and only a SocketTimeoutException gets the timeout text.
     */
    @Override
    public void onFailure(Call call, IOException e) {
        Log.d("com.palm.id.log", call.request().url() + "onFailure IOException response ----->" + e);
        e.printStackTrace();
        BaseData data = new BaseData();
        data.code = 1;
        data.message = (e instanceof SocketTimeoutException) ? context.getString(StringRes.requestTimeout) : context.getString(StringRes.requestFailed);

        postFailure(data);
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            Log.d("com.palm.id.log", "onResponse code ----->" + response.code());
            // For a 2xx, an empty body succeeds with a null object. Otherwise the body is checked
            // and decrypted when the URL matches pathsToEncrypt, then parsed as responseClass.
            if (response.isSuccessful()) {
                String resp = response.body().string();
                if (resp == null || "".equals(resp)) {
                    Log.d("com.palm.id.log", call.request().url() + " response -----> null");
                    postSuccess(null);
                    return;
                }
                Log.d("com.palm.id.log", call.request().url() + " response -----> success");
                Gson gson = new Gson();

                boolean noSign = false;

                String requestUrl = call.request().url().toString();
                // Substring match on the whole URL, so a URL ending in /sdk/password/change-crypt
                // matches that entry; the first hit ends the search.
                for (int i = 0; i < pathsToEncrypt.size(); i++) {
                    if (requestUrl.contains((String) pathsToEncrypt.get(i))) {
                        noSign = true;
                        break;
                    }
                }

                if (noSign) {//包含加密 path，需要验签解密
                    EncryptRes encryptRes = gson.fromJson(resp,

                            EncryptRes.class);

                    // The signature is checked on the raw envelope before decryption. A bad
                    // signature is posted as a failure with the generic text, under whatever code
                    // the envelope parses to as BaseData.
                    if (!encryptRes.checkSign()) {
                        BaseData data = gson.fromJson(resp,

                                BaseData.class);
                        data.message = context.getString(StringRes.requestFailed);
                        postFailure(data);
                        return;
                    }

                    // For encrypted paths, sessionKeys must be set before the call. It drives
                    // decryption and supplies the nonce checked next.
                    resp = encryptRes.dataJson(sessionKeys);

                    Log.d("com.palm.id.log", " response -----> checkSign success");

                    // After decryption the plaintext is checked against sessionKeys.verifyId; a
                    // mismatch is handled like a bad signature.
                    if (!encryptRes.isSafe(resp, sessionKeys.verifyId)) {

                        Log.d("com.palm.id.log", " response -----> not safe");

                        BaseData data = gson.fromJson(resp,

                                BaseData.class);
                        data.message = context.getString(StringRes.requestFailed);
                        postFailure(data);
                        return;
                    }
                } else {
                    Log.d("com.palm.id.log", " response -----> noSign true" + " " + noSign);
                }


                // resp is the decrypted JSON for encrypted paths and the raw body otherwise.
                Object object = gson.fromJson(resp, responseClass);
                postSuccess(object);
            } else {
                // For a 400, the code in the body's BaseData chooses the recovery step.
                if (response.code() == 400) {
                    String resp = response.body().string();

                    Log.d("com.palm.id.log", call.request().url() + " response -----> error param" + response.code() + resp);
                    BaseData data = new Gson().fromJson(
                            resp, BaseData.class);

                    switch (data.code) {
                        // On 400301 the first callback to see it sets keyApplying and applies a
                        // key synchronously; the others skip and post nothing.
                        case 400301:
                            if (!keyApplying.getAndSet(true)) {
                                applyKey();
                            }

                            break;
                        // A 400302 carries the server time. The offset from the local clock is
                        // stored under key_time_diff, and an offset within the configured valid
                        // period is stored as 0. Example: server 1,005,000 and local 1,000,000
                        // give 5,000, which is kept only if validPeriod is below 5,000. Without
                        // errorExtend nothing is stored or posted.
                        case 400302:
                            if (data.errorExtend != null) {
                                errorRetryCount++;

                                long currentTime = data.errorExtend.currentTime;
                                long timeDiff = currentTime - System.currentTimeMillis();
                                long validPeriod = CloudConfigRes.getValidPeriod(context);
                                if (Math.abs(timeDiff) <= validPeriod) {
                                    timeDiff = 0;
                                }

                                PreferenceEditor edit = PreferenceStore.get(context);
                                edit.startEdit();
                                edit.editor.putLong("key_time_diff", timeDiff);
                                edit.commit();

                                // The first 400302 that carries errorExtend triggers a retry. The
                                // second one posts a failure instead.
                                if (errorRetryCount > 1) {
                                    data.message = context.getString(StringRes.requestFailed);
                                    postFailure(data);
                                    // Reset so the next 400302 on this callback retries again.
                                    errorRetryCount = 0;
                                } else {
                                    postRetry();
                                }
                            }

                            break;
                        default:
                            // A 400000 for a logged-in user also forces a logout through
                            // PostLoginTask; every other code only posts the failure with the
                            // server's message.
                            if (data.code == 400000 && PreferenceStore.get(context).isLoggedIn()) {
                                MainThreadPoster.InstanceHolder.instance.mainHandler.post(new PostLoginTask(this));
                            }

                            postFailure(data);
                            break;
                    }
                } else if (response.code() == 401) {
                    String resp = response.body().string();
                    Log.d("com.palm.id.log", call.request().url() + " response ----->" + response.code() + resp);
                    refreshToken();
                } else {
                    // Any other status posts a failure with the generic text in place of the
                    // server message.
                    String resp = response.body().string();

                    BaseData data = new Gson().fromJson(resp, BaseData.class);
                    data.message = context.getString(StringRes.requestFailed);
                    Log.d("com.palm.id.log", call.request().url() + " response ----->" + resp);
                    postFailure(data);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("com.palm.id.log", call.request().url() + "Exception response ----->" + e.getMessage());
            // Read, parse and decryption errors are posted as failures whose code is the HTTP
            // status.
            BaseData data = new BaseData();
            data.code = response.code();
            data.message = context.getString(StringRes.requestFailed);
            postFailure(data);
        }
    }
}
