/*
 * Runs one authorization request for another app. onCreate restores the request from saved state
 * or from the intent, sends users who are not logged in to LoginActivity, and otherwise calls
 * requestAuthorization. requestAuthorization posts the token and app headers through PalmIdApi and
 * branches on the JSON reply: a code goes either to requestToken or straight back with user and
 * code info, scopes go to the next screen, and errors end in onRefreshFailure. A 40055 reply
 * triggers one token refresh, and onRefreshSuccess repeats the request without the loading dialog.
 * The activity is authClient's delegate until onDestroy clears that link.
 */
package com.transsion.xuanniao.account.auth.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import app.base.BaseActivity;

import auth.VelbeLorResultCallback;

import com.transsion.palmsdk.VelbeLorParam;
import com.transsion.palmsdk.data.PalmAuthRequest;
import com.transsion.xuanniao.account.auth.data.AuthTokenRes;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.Config;

import login.LoginView;
import login.PalmIdApi;

import account.AccountManager;

import velbelor.AuthBundleHelper;
import velbelor.AuthResultReporter;
import velbelor.StringBuilderUtil;

import authrequest.AuthRequestRepository;

import res.FeatureFlags;
import app.common.res.ResourceFlags;
import app.common.res.StringRes;
import app.common.res.ThemeColors;

import text.ConfigSync;

import tracking.TrackEvent;

import util.AppUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * This screen requests authorization for the calling app. It sends the user to login first when
 * needed. Each run ends in onSuccess, onError or cancel on authRequest, or hands off to
 * VelbeLorActivity2 when the server returns scopes.
 */
public class VelbeLorActivity extends BaseActivity implements LoginView {
    /**
     * Created in onCreate with this activity as its delegate; both the authorize call and the
     * token call go through it.
     */
    public PalmIdApi authClient;
    /**
     * onRefreshFailure, onBackPressed and onSaveInstanceState check this for null, because
     * onCreate can finish with it unset.
     */
    public PalmAuthRequest authRequest;
    /**
     * Allows only one 40055 token refresh per activity instance; it is not saved with the instance
     * state, so a recreated activity may refresh again.
     */
    public boolean retried = false;

    /**
     * @describe: 请求用户授权信息
     * @param retry: 是否需要请求loading
     */
    public final void requestAuthorization(boolean retry) {
        // Uses the same reachability test as init in the account delegate: the active network must
        // have Wi-Fi, cellular, VPN or Ethernet transport.
        ConnectivityManager manager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isNetworkReachable = false;
        if (manager != null) {
            try {
                Network network = manager.getActiveNetwork();
                if (network != null) {
                    NetworkCapabilities networkCapabilities = manager.getNetworkCapabilities(network);
                    if (networkCapabilities != null && (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))) {
                        isNetworkReachable = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Without a reachable network no request is sent, and the caller gets error 40103.
        if (!isNetworkReachable) {
            onRefreshFailure(40103, "network unavailable");
            return;
        }

        VelbeLorParam authParam = authRequest.getAuthParam();
        Map<String, String> header = new HashMap<>();
        StringBuilder builder = StringBuilderUtil.newStringBuilder("Bearer ");
        AccountManager accountManager = AccountManager.Holder.INSTANCE;
        accountManager.loadConfig(this);
        Config config = accountManager.getConfig();
        // The header is "Bearer " followed by the stored token; with no config it is just "Bearer
        // ".
        header.put("Authorization", builder.append(config == null ? "" : config.token).toString());
        Resources resources = getResources();
        // The Language header comes from a string resource, or is empty when resources are
        // unavailable.
        header.put("Language", resources == null ? "" : resources.getString(StringRes.language));
        header.put("Client-ID", authParam.getClientId());
        header.put("AppSign", authParam.getAppSign());
        header.put("AppPackage", authParam.getAppPackage());
        Map<String, Object> params = authParam.getParams();
        // These are put after getParams, so they override any same-named keys from the param map.
        params.put("grant_type", "authorization_code");
        params.put("response_type", "code");

        // The flag only controls the loading dialog: onCreate passes true, and onRefreshSuccess
        // passes false, so the repeat shows no dialog.
        if (retry) {
            showMessageDialog(getString(StringRes.loadingMessage));
        }

        authClient.requestAuthorize(header, params, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("com.palm.id.log", Log.getStackTraceString(e));
                // Transport failures end the flow with 40104 and the exception message, and then a
                // failure event with that code is sent.
                onRefreshFailure(40104, e.getMessage());
                Bundle to = new Bundle();
                AuthBundleHelper.putAppInfo(authRequest, to, "appid", "version", "2.0.0.47_202412111143");
                to.putString("ti_s_result", "failure");
                to.putInt("errcode", 40104);
                AuthResultReporter.sendResult("sdk_auth_scope_result", 7710, to, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    int code = response.code();
                    // The body is read once as a string; a missing body throws, and the catch
                    // below reports 40104.
                    final String body = response.body().string();
                    Log.d("com.palm.id.log", "onResponse code = " + code);
                    if (code != 200) {
                        Log.d("com.palm.id.log", "onResponse body = " + body);
                    }

                    int errorCode;
                    JSONObject object = new JSONObject(body);
                    // A positive errorCode, or failing that a positive numeric code, marks the
                    // reply as an error, and the inner checks read the fields again to pick a
                    // branch. Example: {"code":40055} on the first try sets retried and refreshes
                    // the token; a second 40055 fails with the message field.
                    if ((errorCode = object.optInt("errorCode", 0)) > 0 || (errorCode = object.optInt("code")) > 0) {
                        if ((errorCode = object.optInt("errorCode", 0)) > 0) {
                            onRefreshFailure(errorCode, object.optString("error_description"));
                        } else if ((errorCode = object.optInt("code")) == 40055 && !retried) {
                            retried = true;
                            authClient.refreshToken(VelbeLorActivity.this);
                        } else {
                            onRefreshFailure(errorCode, object.optString("message"));
                        }
                        // The failure event goes out in every error branch, including the refresh
                        // case, with errcode set to the last value read, such as 40055.
                        Bundle to = new Bundle();
                        to.putString("appid", authRequest.getAuthParam().getClientId());
                        to.putString("version", "2.0.0.47_202412111143");
                        to.putString("ti_s_result", "failure");
                        to.putInt("errcode", errorCode);
                        new TrackEvent("sdk_auth_scope_result", 7710).withParams(to, null).send();
                        return;
                    }

                    // The state must match the one sent; a missing state throws, and the catch
                    // reports 40104.
                    String state = object.getString("state");
                    if (!TextUtils.equals(state, authParam.getState())) {
                        onRefreshFailure(40104, "state data error");
                        return;
                    }
                    // code is tested before scopes, so a reply carrying both takes the code path.
                    if (object.has("code")) {
                        // When the caller wants a token, the code is exchanged in requestToken,
                        // and that request's callback delivers the result.
                        if (authParam.isTokenRequired()) {
                            String authCode = object.getString("code");
                            requestToken(VelbeLorActivity.this, authCode);
                            return;
                        } else {
                            Bundle extras = new Bundle();
                            //> getUserInfo
                            AccountRes accountRes = AccountManager.Holder.INSTANCE.getAccount(VelbeLorActivity.this);
                            try {
                                // With no cached account, user_info and the linked fields are left
                                // out, but token_info is still sent.
                                if (accountRes != null) {
                                    JSONObject userInfo = new JSONObject();
                                    userInfo.put("nickName", accountRes.nickname).put("userName", accountRes.username).put("avatarUrl", accountRes.avatarUrl);
                                    extras.putString("user_info", userInfo.toString());
                                    // linked_id is the decimal string of xuanniaoId's hashCode,
                                    // which can be negative; a null xuanniaoId throws here, and
                                    // the catch ends the flow with 40104.
                                    extras.putString("linked_id", String.valueOf(accountRes.xuanniaoId.hashCode()));
                                    extras.putString("linked_pkg", getPackageName());
                                    extras.putString("linked_bd", AppUtils.getBundleId());
                                }

                                //> getAuthCode
                                JSONObject tokenInfo = new JSONObject();
                                // auth_code must be present, while open_id becomes an empty string
                                // when absent.
                                tokenInfo.put("auth_code", object.getString("code")).put("open_id", object.optString("open_id"));
                                extras.putString("token_info", tokenInfo.toString());
                            } catch (Exception e) {
                                Log.d("com.palm.id.log", Log.getStackTraceString(e));
                                onRefreshFailure(40104, e.getMessage());
                                return;
                            }

                            Bundle to = new Bundle();
                            to.putString("appid", authRequest.getAuthParam().getClientId());
                            to.putString("version", "2.0.0.47_202412111143");
                            to.putString("ti_s_result", "success");
                            new TrackEvent("sdk_auth_result", 7710).withParams(to, null).send();
                            // The result goes to the caller with onSuccess, and the screen closes;
                            // no error or cancel follows from here.
                            authRequest.onSuccess(extras);
                            finish();
                            return;
                        }
                    } else if (object.has("scopes")) {
                        Bundle to = new Bundle();
                        to.putString("appid", authRequest.getAuthParam().getClientId());
                        to.putString("version", "2.0.0.47_202412111143");
                        to.putString("ti_s_result", "success");
                        new TrackEvent("sdk_auth_scope_result", 7710).withParams(to, null).send();
                        Intent intent = new Intent(VelbeLorActivity.this, VelbeLorActivity2.class);
                        // The whole reply JSON travels as the scopes extra and the request goes
                        // along serialized; this screen finishes without calling any of the
                        // request's callbacks.
                        intent.putExtra("scopes", object.toString());
                        intent.putExtra("auth_request", authRequest.serialize());
                        startActivity(intent);
                        finish();
                        return;
                    }
                    // Reached when the state matches but the reply has neither code nor scopes.
                    onRefreshFailure(40104, "response data error");
                } catch (Exception e) {
                    // JSON parse errors, missing fields and other exceptions all end as 40104 with
                    // the exception message.
                    Log.d("com.palm.id.log", Log.getStackTraceString(e));
                    onRefreshFailure(40104, e.getMessage());
                }
            }
        });
    }

    /**
     * @describe: 请求获取授授权 token
     * @param code:
     */
    public static void requestToken(VelbeLorActivity activity, String code) {
        // Static and given the activity explicitly; it uses the same reachability test and the
        // same 40103 and 40104 failures as requestAuthorization.
        ConnectivityManager manager = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isNetworkReachable = false;
        if (manager != null) {
            try {
                Network network = manager.getActiveNetwork();
                if (network != null) {
                    NetworkCapabilities networkCapabilities = manager.getNetworkCapabilities(network);
                    if (networkCapabilities != null && (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) || networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))) {
                        isNetworkReachable = true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!isNetworkReachable) {
            activity.onRefreshFailure(40103, "network unavailable");
            return;
        }

        // Adds the code and grant_type to the map from the auth params before the token call;
        // VelbeLorResultCallback receives the activity twice, the response class and the code.
        Map<String, Object> queryMap = activity.authRequest.getAuthParam().getParams();
        queryMap.put("code", code);
        queryMap.put("grant_type", "authorization_code");
        try {
            activity.authClient.requestAuthToken(activity, queryMap, new VelbeLorResultCallback(activity, activity, AuthTokenRes.class, code));
        } catch (Exception e) {
            // Only exceptions thrown while starting the request land here. Results arrive through
            // VelbeLorResultCallback.
            activity.onRefreshFailure(40104, e.getMessage());
            Bundle bundle = new Bundle();
            AuthBundleHelper.putAppInfo(activity.authRequest, bundle, "appid", "version", "2.0.0.47_202412111143");
            bundle.putString("ti_s_result", "failure");
            bundle.putInt("errcode", 40104);
            AuthResultReporter.sendResult("sdk_auth_result", 7710, bundle, null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String request = null;
        // Saved state wins over the intent, so a recreated activity uses the request it stored in
        // onSaveInstanceState.
        if (savedInstanceState != null) {
            request = savedInstanceState.getString("auth_request");
        }
        if (request == null) {
            request = getIntent().getStringExtra("auth_request");
        }
        authRequest = AuthRequestRepository.getInstance(this).parse(request);
        // A missing or unparsable request closes the screen without any callback, since there is
        // no request to report to.
        if (authRequest == null) {
            finish();
            return;
        }
        authClient = new PalmIdApi();
        // The delegate is set before any request is made, and onDestroy clears it.
        authClient.delegate = this;

        // Reads the is_logged_in flag that the account delegate's login writes; when it is false,
        // the serialized request, isFinish and the caller's package as source are passed to
        // LoginActivity, and this screen closes.
        boolean isLoggedIn = getApplicationContext().getSharedPreferences("AccountPrefs", MODE_PRIVATE).getBoolean("is_logged_in", false);
        if (!isLoggedIn) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("isFinish", true);
            intent.putExtra("source", authRequest.getAuthParam().getAppPackage());
            intent.putExtra("auth_request", authRequest.serialize());
            startActivity(intent);
            finish();
            return;
        }

        // confirm authorization
        setContentView(FeatureFlags.authLayout);
        // true shows the loading dialog on this first attempt.
        requestAuthorization(true);
    }

    @Override
    public void setupOrientation(boolean isHorizontal) {
        // Bar colors are applied only when the resource flag is set; isHorizontal is not used.
        if (getResources().getBoolean(ResourceFlags.tintSystemBars)) {
            ConfigSync.applyBarColors(this, ThemeColors.statusBarColor, ThemeColors.navigationBarColor, ThemeColors.navigationDividerColor);
        }
    }

    @Override
    public void onBackPressed() {
        // Cancel is reported after the default back handling, which closes the activity.
        super.onBackPressed();
        if (authRequest != null) {
            authRequest.onCancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the delegate stops authClient from referring to this activity after destroy.
        if (authClient != null) {
            authClient.delegate = null;
        }
    }

    @Override
    public void onRefreshFailure(int code, String msg) {
        // Every failure path ends here: the caller hears onError once and the screen closes; with
        // no request, it only closes.
        if (authRequest != null) {
            authRequest.onError(code, msg);
        }
        finish();
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void onRefreshSuccess() {
        // Repeats the authorization with retry false, so no loading dialog is shown.
        requestAuthorization(false);
    }

    @Override
    public void onSessionExpired() {
        // Same hand-off to LoginActivity as in onCreate, so the serialized request goes along with
        // the new login.
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("isFinish", true);
        intent.putExtra("source", authRequest.getAuthParam().getAppPackage());
        intent.putExtra("auth_request", authRequest.serialize());
        startActivity(intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (authRequest != null) {
            // Storing the serialized request lets onCreate rebuild it after the activity is
            // recreated.
            outState.putString("auth_request", authRequest.serialize());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Any loading dialog is dismissed whenever the screen stops being visible.
        dismissDialog();
    }

}
