/*
 * Drives the account and authorization network flows for client apps through one shared manager.
 * fetchAccountProfile downloads and stores the signed-in profile when the preferences say the user
 * is logged in. requestScopeAuth checks connectivity, sends an authorize request built from the
 * registered auth request and the local session token, and verifies the returned state. It then
 * either returns the auth code or hands it to exchangeCodeForToken, whose result AuthTokenCallback
 * delivers. refreshLocalToken renews the stored tokens synchronously, and requestScopeAuth uses it
 * when the server answers 40055. Outcomes reach the caller through the auth request's onSuccess or
 * onError, and several are also sent as tracking events.
 */
package velbelor;

import account.AccountManager;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import login.PalmIdApi;

import authrequest.AuthRequestRepository;

import app.base.BaseActivity;

import broadcast.Broadcaster;
import broadcast.ConfigProvider;

import com.google.gson.Gson;
import com.transsion.palmsdk.VelbeLorParam;
import com.transsion.palmsdk.PalmID;
import com.transsion.palmsdk.data.PalmAuthRequest;
import com.transsion.xuanniao.account.auth.data.AuthTokenReq;
import com.transsion.xuanniao.account.auth.data.AuthTokenRes;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.CommReq;
import com.transsion.xuanniao.account.model.data.Config;
import com.transsion.xuanniao.account.model.data.LoginRes;

import guard.LoginGuard;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.ApiCallback;
import net.ApiPaths;
import net.NetClient;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import org.json.JSONObject;

import app.common.res.StringRes;

import session.AccountLogout;

import tracking.TrackEvent;

public class VelbeLorManager {
    /**
     * Lazily created single instance. getInstance is the only place in this class that assigns it.
     */
    public static VelbeLorManager instance;

    public static VelbeLorManager getInstance() {
        VelbeLorManager velbeLorManager = instance;
        if (velbeLorManager == null) {
            synchronized (VelbeLorManager.class) {
                // Read again under the class lock, so a caller that waited behind another first
                // call reuses that instance instead of building a second one.
                velbeLorManager = instance;
                if (velbeLorManager == null) {
                    velbeLorManager = new VelbeLorManager();
                    instance = velbeLorManager;
                }
            }
        }
        return velbeLorManager;
    }

    /**
     * 获取用户信息
     */
    public void fetchAccountProfile(final Context context) {
        // Any exception from the preferences, request building or sending is only logged, and the
        // caller gets no signal.
        try {
            // Nothing is fetched unless the private preference is_logged_in is true. A missing key
            // counts as false, and refreshLocalToken is what sets it to true.
            boolean loggedIn = context.getApplicationContext()
                    .getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE)
                    .getBoolean("is_logged_in", false);
            if (!loggedIn)
                return;

            // The reply is decoded as AccountRes. A null result is ignored, so this call never
            // clears a stored account.
            ApiCallback apiCallback = new ApiCallback(context, null, AccountRes.class) {
                @Override
                public void onSuccess(int code, Object data, String msg) {
                    AccountRes account = (AccountRes) data;
                    if (account != null) {
                        AccountManager.Holder.INSTANCE.saveAccount(context, account); // 保存账号
                    }
                }

                @Override
                public void onRetry() {
                    // A retry starts over from the login check, so it stops once the user is no
                    // longer marked as logged in.
                    fetchAccountProfile(context);
                }
            };
            // The session keys are set on the callback and also passed to generateReq to build the
            // request body.
            apiCallback.sessionKeys = AccountManager.Holder.INSTANCE.getSessionKeys();
            HashMap<String, String> param = new HashMap<>();
            param.put("sign", "sign");
            param.put("enableBase64Img", "1");
            Object requestBody = CommReq.generateReq(context, apiCallback.sessionKeys, param);
            LoginGuard loginGuard = LoginGuard.Holder.INSTANCE;
            // When the guard refuses, nothing is sent. A BaseActivity's dialog is dismissed, and
            // the guard's onBlocked runs only when the context is an Activity, so a plain
            // application context gets no callback.
            if (loginGuard.isAllowed(context)) {
                new NetClient().postJsonAsync(context, ApiPaths.buildUrl("/sdk/account/get-profile-crypt"), requestBody, apiCallback);
            } else {
                if (context instanceof BaseActivity) {
                    BaseActivity activity = (BaseActivity) context;
                    activity.dismissDialog();
                }
                if (context instanceof Activity) {
                    //被拦截,需回调UI响应
                    loginGuard.onBlocked(context);
                }
            }

        } catch (Exception ex) {
            Log.d("com.palm.id.log", StringBuilderUtil.newStringBuilder("getAccountFromNet e = ").append(ex.getMessage()).toString());
        }
    }

    /**
     * Requests an authorization code for the app registered under appId. If no request is
     * registered, the call ends silently, and if there is no connection, it ends with 40103. The
     * reply is handled in the OkHttp callback, which may call this method again after a successful
     * token refresh.
     */
    public void requestScopeAuth(final Context context, final String appId) {
        final PalmAuthRequest authRequest = AuthRequestRepository.getInstance(context).getRequest(appId);
        if (authRequest == null) {
            return;
        }
        // A network counts as present only if the active one has Wi-Fi, cellular, Ethernet or VPN
        // transport. A null context, manager, network or capabilities, or any exception, leaves it
        // false.
        boolean hasNetwork = false; // get network status
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                try {
                    Network network = connectivityManager.getActiveNetwork();
                    if (network != null) {
                        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                        if (capabilities != null) {
                            hasNetwork = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Past this check context is non-null, since a null context leaves hasNetwork false.
        if (!hasNetwork) {
            authRequest.onError(40103, "network unavailable");
            return;
        }

        final VelbeLorParam velbeLorParam = authRequest.getAuthParam();
        Map<String, String> headers = new HashMap<>();
        StringBuilder bearer = StringBuilderUtil.newStringBuilder("Bearer ");

        // The stored config is loaded and its token is placed after "Bearer ". Token abc gives
        // "Bearer abc", and with no config the header is "Bearer " alone.
        AccountManager.Holder.INSTANCE.loadConfig(context);
        Config config = AccountManager.Holder.INSTANCE.getConfig();
        headers.put("Authorization", bearer.append(config != null ? config.token : "").toString());
        Resources resources = context.getResources();
        // Language comes from a string resource, or is empty when getResources returns null.
        headers.put("Language", resources != null ? resources.getString(StringRes.language) : "");
        headers.put("Client-ID", velbeLorParam.getClientId());
        headers.put("AppSign", velbeLorParam.getAppSign());
        headers.put("AppPackage", velbeLorParam.getAppPackage());
        // grant_type and response_type are written into the map that getParams returns, next to
        // the parameters the client supplied. exchangeCodeForToken later reads client_id,
        // redirect_uri and scope from getParams of the same param object.
        Map authParams = velbeLorParam.getParams();
        authParams.put("grant_type", "authorization_code");
        authParams.put("response_type", "code");
        new PalmIdApi().requestAuthorize(headers, authParams, new Callback() {
            @Override // okhttp3.Callback
            public void onFailure(Call call, IOException iOException) {
                Log.d("com.palm.id.log", Log.getStackTraceString(iOException));
                authRequest.onError(40104, iOException.getMessage());
                Bundle bundle = new Bundle();
                AuthBundleHelper.putAppInfo(authRequest, bundle, "appid", "version", "2.0.0.47_202412111143");
                bundle.putString("ti_s_result", "failure");
                new TrackEvent("sdk_auth_scope_result", 7710).withParams(bundle, null).send();
            }

            @Override // okhttp3.Callback
            public void onResponse(Call call, Response response) {
                JSONObject json;
                JSONObject info;
                try {
                    int code = response.code();
                    // The body is read once into a string. For non-200 codes it is also logged,
                    // but parsing goes on either way, so error JSON with any status reaches the
                    // checks below.
                    String body = response.body().string();
                    Log.d("com.palm.id.log", "onResponse code = " + code);
                    if (code != 200) {
                        Log.d("com.palm.id.log", "onResponse body = " + body);
                    }
                    json = new JSONObject(body);
                    int errorCode = json.optInt("errorCode", 0);
                    // optInt yields 0 for a missing or non-numeric key, so only a positive numeric
                    // errorCode or code counts as an error. errorCode takes priority and is
                    // reported with error_description; otherwise code and message are used. For
                    // example, {"code":40055} triggers a token refresh and, if that works, a new
                    // call to this method.
                    if (errorCode > 0 || json.optInt("code") > 0) {
                        if (errorCode > 0) {
                            authRequest.onError(errorCode, json.optString("error_description"));
                        } else {
                            errorCode = json.optInt("code");
                            String message = json.optString("message");
                            // on 40055 refresh the local token and ask again
                            if (errorCode == 40055) {
                                // refreshLocalToken sends its request and returns only after the
                                // response, with no callback. Only a true result leads to a new
                                // authorize request.
                                if (refreshLocalToken(context, null, null)) {
                                    requestScopeAuth(context, appId);
                                } else {
                                    authRequest.onError(errorCode, message);
                                }
                            } else {
                                authRequest.onError(errorCode, message);
                            }
                        }
                        // This failure event is sent for every error branch above, including the
                        // 40055 case where a retry was started, and it carries the code that was
                        // detected.
                        Bundle bundle = new Bundle();
                        bundle.putString("appid", authRequest.getAuthParam().getClientId());
                        bundle.putString("version", "2.0.0.47_202412111143");
                        bundle.putString("ti_s_result", "failure");
                        bundle.putInt("errcode", errorCode);
                        new TrackEvent("sdk_auth_scope_result", 7710).withParams(bundle, null).send();
                        return;
                    }
                    // getString throws when state is missing, and the catch below then reports
                    // 40104. A state that differs from the one the request was built with is
                    // rejected with 40104 and no tracking event.
                    String state = json.getString("state");
                    if (!TextUtils.equals(state, velbeLorParam.getState())) {
                        authRequest.onError(40104, "state data error");
                    } else if (json.has("code")) {
                        // When a token is wanted, the code is exchanged, and that path reports the
                        // outcome, so nothing more is done here.
                        if (velbeLorParam.isTokenRequired()) {
                            exchangeCodeForToken(VelbeLorManager.this, context, appId, json.getString("code"));
                            return;
                        }
                        // Otherwise the auth code itself is returned in token_info as auth_code,
                        // with open_id empty when absent. user_info and linked_id are added only
                        // for a stored account.
                        AccountRes account = AccountManager.Holder.INSTANCE.getAccount(context);
                        Bundle authResult = new Bundle();
                        try {
                            if (account != null) {
                                info = new JSONObject();
                                info.put("nickName", account.nickname);
                                info.put("userName", account.username);
                                info.put("avatarUrl", account.avatarUrl);
                                authResult.putString("user_info", info.toString());
                                authResult.putString("linked_id", String.valueOf(account.xuanniaoId.hashCode()));
                            }
                            info = new JSONObject();
                            info.put("auth_code", json.getString("code"));
                            info.put("open_id", json.optString("open_id"));
                            authResult.putString("token_info", info.toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                            throw e;
                        }
                        Bundle eventParams = new Bundle();
                        eventParams.putString("appid", authRequest.getAuthParam().getClientId());
                        eventParams.putString("version", "2.0.0.47_202412111143");
                        eventParams.putString("ti_s_result", "success");
                        new TrackEvent("sdk_auth_result", 7710).withParams(eventParams, null).send();
                        // The success event is sent before the request is told, so an exception
                        // from onSuccess ends in the catch below as 40104.
                        authRequest.onSuccess(authResult);
                    }
                } catch (Exception e) {
                    // Any exception while handling the reply, including a failed body read or bad
                    // JSON, ends as 40104 with its message and no tracking event.
                    Log.d("com.palm.id.log", Log.getStackTraceString(e));
                    authRequest.onError(40104, e.getMessage());
                }
            }
        });
    }

    /**
     * Static, and given the manager explicitly so that AuthTokenCallback can run it again on
     * retry. It reads the registered request by appId, checks connectivity the same way
     * requestScopeAuth does, and posts the code to the token endpoint asynchronously.
     */
    public static void exchangeCodeForToken(final VelbeLorManager velbeLorManager, final Context context, final String appId, String authCode) {
        PalmAuthRequest request = AuthRequestRepository.getInstance(context).getRequest(appId);
        boolean hasNetwork = false; // get network status
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                try {
                    Network network = connectivityManager.getActiveNetwork();
                    if (network != null) {
                        NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                        if (capabilities != null) {
                            hasNetwork = capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                                    capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (!hasNetwork) {
            request.onError(40103, "network unavailable");
            return;
        }

        // code and grant_type are put into the request's parameter map, and the token request
        // copies client_id, redirect_uri, scope, code and grant_type from it. Keys the map lacks
        // become null fields.
        VelbeLorParam param = request.getAuthParam();
        Map params = param.getParams();
        params.put("code", authCode);
        params.put("grant_type", "authorization_code");
        try {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            TimeUnit timeUnit = TimeUnit.SECONDS;
            builder.connectTimeout(40, timeUnit).readTimeout(40, timeUnit);
            builder.build();
            // The callback carries appId and authCode so that a retry can repeat this exact
            // exchange.
            ApiCallback apiCallback = new AuthTokenCallback(velbeLorManager, context, AuthTokenRes.class, context, request, appId, authCode);
            AuthTokenReq tokenReq = new AuthTokenReq();
            tokenReq.setClientId((String) params.get("client_id"));
            tokenReq.setRedirectUri((String) params.get("redirect_uri"));
            tokenReq.setScope((String) params.get("scope"));
            tokenReq.setCode((String) params.get("code"));
            tokenReq.setGrantType((String) params.get("grant_type"));
            apiCallback.sessionKeys = AccountManager.Holder.INSTANCE.getSessionKeys();
            // The same session keys are set on the callback and passed to generateReq for the
            // request body.
            Object requestBody = CommReq.generateReq(context, apiCallback.sessionKeys, tokenReq);
            new NetClient().postJsonAsync(context, ApiPaths.buildUrl("/client/token-crypt"), requestBody, apiCallback);
        } catch (Exception e) {
            request.onError(40104, e.getMessage());
            Bundle bundle = new Bundle();
            AuthBundleHelper.putAppInfo(request, bundle, "appid", "version", "2.0.0.47_202412111143");
            bundle.putString("ti_s_result", "failure");
            bundle.putInt("errcode", 40104);
            AuthResultReporter.sendResult("sdk_auth_result", 7710, bundle, null);
        }
    }

    /**
     * Renews the local tokens with a refresh token and returns true only when the server accepted
     * it and the new tokens were saved. It waits for the response. If callback is given, it gets
     * onSuccess with the new access token, or onFailure with 40105 or 40104.
     */
    public boolean refreshLocalToken(final Context context, final String refreshToken, final PalmID.TokenCallback callback) {
        Log.d("com.palm.id.log", "refreshLocalToken -----> start");
        String token = "";
        // A non-empty argument takes priority; otherwise the refresh token from the freshly loaded
        // config is used. Passing a token also sets key_tudc_relogin and broadcasts a login notice
        // on success.
        if (refreshToken != null && refreshToken.length() > 0) {
            token = refreshToken;
        } else {
            AccountManager.Holder.INSTANCE.loadConfig(context);
            Config config = AccountManager.Holder.INSTANCE.getConfig();
            if (config != null) {
                token = config.refreshToken;
            }
        }

        // With no token at all, nothing is sent, and the callback gets 40105 "not login".
        if (TextUtils.isEmpty(token)) {
            Log.d("com.palm.id.log", "refreshLocalToken rt = null");
            if (callback != null) {
                callback.onFailure(40105, "not login");
            }
            return false;
        }

        HashMap<String, String> tokenParams = new HashMap<>();
        tokenParams.put("refreshToken", token);
        try {
            Response response = new NetClient().postJson(context, ApiPaths.buildUrl("/sdk/login/refresh-token"), tokenParams);
            // isSuccessful covers every 2xx status.
            if (response != null && response.isSuccessful()) {
                String body = response.body().string();
                Log.d("com.palm.id.log", "refreshLocalToken -----> success");
                // Gson returns null for an empty body. The dereference then throws into the outer
                // catch, which reports 40104 without touching the preferences.
                LoginRes.SdkToken sdkToken = new Gson().fromJson(body, LoginRes.SdkToken.class);
                AccountManager.Holder.INSTANCE.saveTokens(context, sdkToken.accessToken, sdkToken.refreshToken);

                // The preferences mark the user as logged in, which fetchAccountProfile checks,
                // and record the refresh time in milliseconds since the epoch.
                SharedPreferences.Editor edit = context.getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE).edit();
                edit.putBoolean("is_logged_in", true);
                edit.putLong("key_refresh_time", System.currentTimeMillis());
                if (!TextUtils.isEmpty(refreshToken)) {
                    edit.putBoolean("key_tudc_relogin", true);
                }
                edit.apply();
                if (!TextUtils.isEmpty(refreshToken)) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("notify", true);
                    bundle.putBoolean("is_login", true);
                    Broadcaster.send(context, ConfigProvider.getAction(), bundle);
                }
                if (callback != null) {
                    callback.onSuccess(sdkToken.accessToken);
                }
                return true;

            } else if (response != null && response.code() == 400) {
                try {
                    String errorBody = response.body().string();
                    Log.d("com.palm.id.log", "refreshLocalToken -----> " + errorBody);
                    BaseData baseData = new Gson().fromJson(errorBody, BaseData.class);
                    // on 400006 log out locally and notify
                    if (baseData.code == 400006) {
                        AccountLogout.clear(context);

                        Broadcaster.send(context, ConfigProvider.getAction(), null);
                        if (callback != null) {
                            callback.onFailure(40105, baseData.message);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(40104, baseData.code + "," + baseData.message);
                        }
                    }
                } catch (Exception e) {
                    Log.d("com.palm.id.log", Log.getStackTraceString(e));
                    if (callback != null) {
                        callback.onFailure(40104, e.getMessage());
                    }
                }
            } else if (response == null) {
                Log.d("com.palm.id.log", "refreshLocalToken -----> response = null");
                if (callback != null) {
                    callback.onFailure(40104, "response is null");
                }
            } else {
                response.close();
                Log.d("com.palm.id.log", "refreshLocalToken -----> code = " + response.code());
                if (callback != null) {
                    callback.onFailure(40104, "response code " + response.code());
                }
            }
            // Every branch except the 2xx one falls through to false.
            return false;

        } catch (Exception e) {
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
            if (callback != null) {
                callback.onFailure(40104, e.getMessage());
            }
            return false;
        }
    }
}//class end
