/*
 * Shows the signed-in account's name and avatar for a pending third-party authorization request
 * and drives that request to one outcome: an error, an authorization code, a token exchange, or a
 * hand-off to the scope screen. The request arrives serialized in the intent or the saved state.
 * It is parsed in onCreate and held in authRequest, which every screen, network callback and
 * lifecycle method shares. Each path that reports or forwards the request checks that the field is
 * non-null and then clears it, so a later path such as onStop finds nothing left to cancel.
 */
package com.transsion.xuanniao.account.auth.view;

import util.AppUtils;
import util.Base64Decoder;
import guard.LoginGuard;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import app.account.AvatarImageStore;
import app.base.BaseActivity;
import resources.DrawableIds;
import resources.LayoutIds;
import app.common.res.ResourceFlags;
import app.common.res.StringRes;
import app.common.res.ThemeColors;
import resources.ViewIds;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.transsion.palmsdk.VelbeLorParam;
import com.transsion.palmsdk.data.PalmAuthRequest;
import com.transsion.xuanniao.account.auth.data.AuthTokenRes;
import com.transsion.xuanniao.account.comm.widget.RoundImageView;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.CommReq;
import com.transsion.xuanniao.account.model.data.Config;

import auth.AccountLoginCallback;
import auth.BackClickListener;
import auth.CancelClickListener;
import auth.PalmPrevAuthCallback;
import auth.SwitchAccountClickListener;

import authrequest.AuthRequestRepository;

import login.LoginView;
import login.PalmIdApi;

import net.ApiCallback;
import net.ApiPaths;
import net.NetClient;

import velbelor.AuthResultReporter;
import velbelor.StringBuilderUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

import text.ConfigSync;

import tracking.TrackEvent;

import account.AccountManager;
import account.RequestContext;

/**
 * Acts as the LoginView for PalmIdApi through its delegate field. requestAuthorization and
 * requestToken send every failure they detect through onRefreshFailure.
 */
public class PalmPrevActivity extends BaseActivity implements LoginView {
    /**
     * Fallback for a missing errorCode in the authorize response; the failure test only fires for
     * values above zero, so 0 counts as no error.
     */
    public static final int DEFAULT_CODE = 0;

    public PalmIdApi authClient;
    /**
     * Set the first time the server answers with code 40055 and never reset in this class, so each
     * activity instance refreshes the token at most once.
     */
    public boolean retried = false;
    /**
     * The request still waiting for an answer; null means it was already answered, forwarded,
     * cancelled or never parsed.
     */
    public PalmAuthRequest authRequest;

    /**
     * Forwards the still-pending request to LoginActivity with isFinish and the calling app's
     * package, then finishes this screen.
     */
    @Override
    public void onSessionExpired() {
        if (authRequest != null) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("isFinish", true);
            intent.putExtra("source", authRequest.getAuthParam().getAppPackage());
            intent.putExtra("auth_request", authRequest.serialize());
            startActivity(intent);
            // Cleared after the hand-off so the onStop that follows finish() does not cancel a
            // request that LoginActivity now owns.
            authRequest = null;
        }
        finish();
    }

    /**
     * Runs after a token refresh, which is how the 40055 retry comes back; it asks again without
     * showing the loading dialog.
     */
    @Override
    public void onRefreshSuccess() {
        requestAuthorization(false);
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Synchronized because it is called from OkHttp callback threads as well as the main thread,
     * and it shares this monitor with the success and scope blocks and onStop, so only one of them
     * can answer the request.
     */
    @Override
    public synchronized void onRefreshFailure(int errCode, String errMessage) {
        if (authRequest != null) {
            authRequest.onError(errCode, errMessage);
            authRequest = null;
        }
        finish();
    }

    @Override
    public void setupOrientation(boolean landscape) {
        // Applies the three theme colours only when the boolean resource flag is true; otherwise
        // nothing happens.
        if (getResources().getBoolean(ResourceFlags.enableFlag)) {
            ConfigSync.applyThemeColors(this,
                    ThemeColors.primary,
                    ThemeColors.secondary,
                    ThemeColors.accent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The intent extra wins, and the saved bundle written by onSaveInstanceState is only read
        // when the extra is empty.
        String authRequestString = getIntent().getStringExtra("auth_request");
        if (savedInstanceState != null && TextUtils.isEmpty(authRequestString)) {
            authRequestString = savedInstanceState.getString("auth_request", null);
        }
        authRequest = AuthRequestRepository.getInstance(this).parse(authRequestString);
        // An unparseable or missing request ends the screen at once; there is no caller to notify.
        if (authRequest == null) {
            finish();
            return;
        }

        authClient = new PalmIdApi();
        // Cleared again in onDestroy.
        authClient.delegate = this;

        final SharedPreferences prefs = getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
        // A missing preference defaults to false, so an unknown login state is treated as logged
        // out.
        final boolean isLoggedIn = prefs.getBoolean("is_logged_in", false);

        // When logged out, the request is handed to LoginActivity and the field cleared before
        // finish, and no layout is ever set.
        if (!isLoggedIn) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("isFinish", true);
            intent.putExtra("source", authRequest.getAuthParam().getAppPackage());
            intent.putExtra("auth_request", authRequest.serialize());
            startActivity(intent);
            authRequest = null;
            finish();
        } else {
            setContentView(LayoutIds.activityPalmPrev);

            AccountManager accountManager = AccountManager.Holder.INSTANCE;
            final AccountRes accountRes = accountManager.getAccountInfo(this);
            // With no stored account there is nothing to preview, so the request moves on to
            // VelbeLorActivity instead.
            if (accountRes != null) {
                showAccountInfo(accountRes);
                try {
                    // The profile fetch is asynchronous; its reply is handled by
                    // AccountLoginCallback, which receives this activity and the session keys
                    // taken from the current request context.
                    ApiCallback callback = new AccountLoginCallback(this, this, null, AccountRes.class, this);
                    RequestContext requestContext = accountManager.getRequestContext();
                    callback.sessionKeys = requestContext;

                    Map<String, String> dataBody = new HashMap<>();
                    dataBody.put("sign", "sign");
                    dataBody.put("enableBase64Img", "1");
                    Object comReq = CommReq.generateReq(this, requestContext, dataBody);
                    LoginGuard loginGuard = LoginGuard.Holder.INSTANCE;
                    // The POST is sent only when LoginGuard accepts the session; otherwise any
                    // dialog is dismissed and the guard handles the expiry.
                    if (loginGuard.check(this)) {
                        new NetClient().postJsonAsync(this, ApiPaths.build("/sdk/account/get-profile-crypt"), comReq, callback);
                    } else {
                        dismissDialog();
                        loginGuard.handleExpired(this);
                    }
                } catch (Exception e) {
                    // Any failure while building or sending the profile request is only logged,
                    // and the screen keeps showing the stored account info.
                    Log.d("com.palm.id.log", StringBuilderUtil.newStringBuilder("getAccountFromNet e = ").append(e.getMessage()).toString());
                }
            } else {
                if (authRequest != null) {
                    Intent intent = new Intent(this, VelbeLorActivity.class);
                    intent.putExtra("auth_request", authRequest.serialize());
                    startActivity(intent);
                    authRequest = null;
                }
                finish();
            }

            TextView applyInfoTV = findViewById(ViewIds.applyInfoText);
            applyInfoTV.setText(AppUtils.formatText(getString(StringRes.applyInfo)));
            // Each of the back, switch-account and cancel buttons gets a listener that holds this
            // activity.
            findViewById(ViewIds.backButton).setOnClickListener(new BackClickListener(this));
            findViewById(ViewIds.switchAccountButton).setOnClickListener(new SwitchAccountClickListener(this));
            findViewById(ViewIds.cancelButton).setOnClickListener(new CancelClickListener(this));
        }
    }

    /**
     * The display name falls back to username when nickname is null or empty. The avatar is loaded
     * from the local store first. On a miss it is downloaded, and the callback gets a local path
     * or null, with null meaning the remote URL is loaded instead. Without a files directory the
     * URL goes straight to Glide.
     */
    public final void showAccountInfo(AccountRes info) {
        TextView nameTV = findViewById(ViewIds.nameText);
        nameTV.setText(TextUtils.isEmpty(info.nickname) ? info.username : info.nickname);
        final RoundImageView avatarView = findViewById(ViewIds.avatarImage);
        if (getFilesDir() != null) {
            Bitmap cache = AvatarImageStore.Holder.INSTANCE.loadAvatar(PalmPrevActivity.this, info.avatarUrl);
            if (cache != null) {
                avatarView.setImageBitmap(cache);
            } else {
                AvatarImageStore.Holder.INSTANCE.downloadAvatar(PalmPrevActivity.this, info.avatarUrl, new Base64Decoder.ImageCallback() {
                    @Override
                    public void onResult(String cache) {
                        String localeFile = cache == null ? info.avatarUrl : cache;
                        // Glide is bound to the application context here and below, so the load
                        // follows the application's lifecycle rather than this activity's.
                        Glide.with(getApplicationContext()).load(localeFile).apply(buildImageOptions()).into(avatarView);
                    }
                });
            }
        } else {
            Glide.with(getApplicationContext()).load(info.avatarUrl).apply(buildImageOptions()).into(avatarView);
        }
    }

    /**
     * Checks connectivity, builds the authorize headers and body, and posts them. The asynchronous
     * reply ends in onRefreshFailure, a token request, a success bundle, or the scope screen.
     */
    public final void requestAuthorization(boolean showProgress) {
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean networkAvailable = false;
        if (connectivityManager != null) {
            try {
                Network network = connectivityManager.getActiveNetwork();
                if (network != null) {
                    NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                    // The network counts as available only if the active network has Wi-Fi,
                    // cellular, Ethernet or VPN transport; for example, a network that reports
                    // only Bluetooth gives false. An exception while checking also leaves it
                    // false.
                    networkAvailable = (networkCapabilities != null &&
                            (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!networkAvailable) {
            // No network fails the request with 40103 before any header is built.
            onRefreshFailure(40103, "network unavailable");
            return;
        }

        // Copied to a local so the callback keeps a usable param even if another thread clears the
        // field; a null here means the request was already resolved.
        final PalmAuthRequest pendingRequest = authRequest;
        if (pendingRequest == null) {
            return;
        }
        final VelbeLorParam param = pendingRequest.getAuthParam();
        Map<String, String> header = new HashMap<>();
        StringBuilder builder = StringBuilderUtil.newStringBuilder("Bearer ");
        AccountManager accountManager = AccountManager.Holder.INSTANCE;
        accountManager.loadConfig(this);
        Config config = accountManager.getConfig();
        // With no loaded config the header becomes just "Bearer " with nothing after it.
        header.put("Authorization", builder.append(config != null ? config.token : "").toString());
        Resources res = getResources();
        header.put("Language", res != null ? res.getString(StringRes.language) : "");
        header.put("Client-ID", param.getClientId());
        header.put("AppSign", param.getAppSign());
        header.put("AppPackage", param.getAppPackage());

        // grant_type and response_type are put into the map returned by getParams(), replacing any
        // values already under those keys.
        Map<String, String> body = param.getParams();
        body.put("grant_type", "authorization_code");
        body.put("response_type", "code");

        if (showProgress) {
            // The 40055 retry passes false, so no second dialog opens.
            showMessageDialog(getString(StringRes.loadingMessage));
        }

        authClient.requestAuthorize(header, body, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("com.palm.id.log", Log.getStackTraceString(e));
                // A transport failure reports 40104 with the exception message, then logs an
                // analytics result with the same code.
                onRefreshFailure(40104, e.getMessage());
                Bundle args = new Bundle();
                args.putString("appid", param.getClientId());
                args.putString("version", "2.0.0.47_202412111143");
                args.putString("ti_s_result", "failure");
                args.putInt("errcode", 40104);
                AuthResultReporter.sendResult("sdk_auth_scope_result", 7710, args, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    int code = response.code();
                    // The body can only be read once, so it is kept in data for both logging and
                    // parsing.
                    String data = response.body().string();
                    Log.d("com.palm.id.log", "onResponse code = " + code);
                    if (code != 200) {
                        Log.d("com.palm.id.log", "onResponse body = " + data);
                    }

                    JSONObject jsonObject = new JSONObject(data);
                    int errCode = jsonObject.optInt("errorCode", DEFAULT_CODE);
                    // errorCode takes precedence and uses error_description; otherwise a positive
                    // numeric code uses message. optInt returns 0 for a missing or non-numeric
                    // code, so a textual authorization code in a success body falls through to the
                    // checks below.
                    if (errCode > 0 || jsonObject.optInt("code") > 0) {
                        if (errCode > 0) {
                            onRefreshFailure(errCode, jsonObject.optString("error_description"));
                        } else {
                            errCode = jsonObject.optInt("code");
                            // 40055: refresh the token once and retry
                            if (errCode == 40055 && !retried) {
                                // The flag is set before the refresh, so a second 40055 takes the
                                // else branch and fails. The failure event below is still sent on
                                // the retry path.
                                retried = true;
                                authClient.refreshToken(PalmPrevActivity.this);
                            } else {
                                onRefreshFailure(errCode, jsonObject.optString("message"));
                            }
                        }
                        Bundle args = new Bundle();
                        args.putString("appid", param.getClientId());
                        args.putString("version", "2.0.0.47_202412111143");
                        args.putString("ti_s_result", "failure");
                        args.putInt("errcode", errCode);
                        new TrackEvent("sdk_auth_scope_result", 7710).withParams(args, null).send();
                        return;
                    }

                    // getString throws when state is missing, which the outer catch reports as
                    // 40104. A present but different value fails with "state data error".
                    String state = jsonObject.getString("state");
                    if (!TextUtils.equals(state, param.getState())) {
                        onRefreshFailure(40104, "state data error");
                        return;
                    }

                    // A success body carries either code, which answers the caller directly or
                    // after a token exchange, or scopes, which need the consent screen. Anything
                    // else is a data error.
                    if (jsonObject.has("code")) {
                        if (param.isTokenRequired()) {
                            // When a token is required, the rest of the flow is left to
                            // requestToken and its callback, so nothing is answered or finished
                            // here.
                            requestToken(PalmPrevActivity.this, jsonObject.getString("code"), param);
                            return;
                        }

                        AccountManager accountManager = AccountManager.Holder.INSTANCE;
                        AccountRes accountRes = accountManager.getAccountInfo(PalmPrevActivity.this);
                        Bundle bundle = new Bundle();
                        try {
                            if (accountRes != null) {
                                bundle.putString(
                                        "user_info",
                                        new JSONObject()
                                                .put("nickName", accountRes.nickname)
                                                .put("userName", accountRes.username)
                                                .put("avatarUrl", accountRes.avatarUrl)
                                                .toString()
                                );
                                // The linked id is the decimal hashCode of xuanniaoId; for a
                                // String id "abc" that is "96354".
                                bundle.putString("linked_id", String.valueOf(accountRes.xuanniaoId.hashCode()));
                                bundle.putString("linked_pkg", getPackageName());
                                bundle.putString("linked_bd", AppUtils.getLinkedBd());
                            }
                            // open_id becomes an empty string when absent, because optString
                            // returns "" for missing keys.
                            bundle.putString(
                                    "token_info",
                                    new JSONObject()
                                            .put("auth_code", jsonObject.getString("code"))
                                            .put("open_id", jsonObject.optString("open_id"))
                                            .toString()
                            );
                        } catch (Exception e) {
                            Log.d("com.palm.id.log", Log.getStackTraceString(e));
                            // A JSON error while building the bundle fails the request instead of
                            // sending a partial result.
                            onRefreshFailure(40104, e.getMessage());
                            return;
                        }

                        Bundle args = new Bundle();
                        args.putString("appid", param.getClientId());
                        args.putString("version", "2.0.0.47_202412111143");
                        args.putString("ti_s_result", "success");
                        new TrackEvent("sdk_auth_result", 7710).withParams(args, null).send();
                        // Shares the monitor with onRefreshFailure and onStop, so success cannot
                        // be delivered after a cancel or error has already cleared the field.
                        synchronized (PalmPrevActivity.this) {
                            if (authRequest != null) {
                                authRequest.onSuccess(bundle);
                                authRequest = null;
                            }
                        }
                        finish();
                    } else if (jsonObject.has("scopes")) {
                        Bundle args = new Bundle();
                        args.putString("appid", param.getClientId());
                        args.putString("version", "2.0.0.47_202412111143");
                        args.putString("ti_s_result", "success");
                        new TrackEvent("sdk_auth_scope_result", 7710).withParams(args, null).send();

                        synchronized (PalmPrevActivity.this) {
                            if (authRequest != null) {
                                // The full response JSON goes along as scopes, and the request is
                                // serialized again. The field is then cleared so the onStop
                                // triggered by finish() does not cancel what VelbeLorActivity2 now
                                // owns.
                                Intent intent = new Intent(PalmPrevActivity.this, VelbeLorActivity2.class);
                                intent.putExtra("scopes", jsonObject.toString());
                                intent.putExtra("auth_request", authRequest.serialize());
                                startActivity(intent);
                                authRequest = null;
                            }
                        }
                        finish();
                    } else {
                        onRefreshFailure(40104, "response data error");
                    }
                } catch (Exception e) {
                    Log.d("com.palm.id.log", Log.getStackTraceString(e));
                    onRefreshFailure(40104, e.getMessage());
                }
            }
        });
    }

    /**
     * Exchanges the authorization code for a token. It uses the same connectivity test as
     * requestAuthorization and also fails with 40103 when offline.
     */
    public static void requestToken(PalmPrevActivity authActivity, String authCode, VelbeLorParam param) {
        ConnectivityManager connectivityManager = (ConnectivityManager) authActivity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean networkAvailable = false;
        if (connectivityManager != null) {
            try {
                Network network = connectivityManager.getActiveNetwork();
                if (network != null) {
                    NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                    networkAvailable = (networkCapabilities != null &&
                            (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                                    networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!networkAvailable) {
            authActivity.onRefreshFailure(40103, "network unavailable");
            return;
        }

        Map<String, String> body = param.getParams();
        // code and grant_type are written into the map from getParams(), overwriting earlier
        // values.
        body.put("code", authCode);
        body.put("grant_type", "authorization_code");
        final PalmPrevActivity activity = authActivity;
        try {
            // The reply is handled by PalmPrevAuthCallback, which receives the activity, param and
            // code.
            activity.authClient.requestAuthToken(
                    activity,
                    body,
                    new PalmPrevAuthCallback(activity, authActivity, AuthTokenRes.class, param, authCode)
            );
        } catch (Exception e) {
            // Only exceptions thrown while starting the call land here; they fail with 40104 and
            // are reported under sdk_auth_result.
            authActivity.onRefreshFailure(40104, e.getMessage());
            Bundle args = new Bundle();
            args.putString("appid", param.getClientId());
            args.putString("version", "2.0.0.47_202412111143");
            args.putString("ti_s_result", "failure");
            args.putInt("errcode", 40104);
            AuthResultReporter.sendResult("sdk_auth_result", 7710, args, null);
        }
    }

    public final RequestOptions buildImageOptions() {
        // The default avatar is used while loading, for a null model, and on any load error.
        return new RequestOptions()
                .placeholder(DrawableIds.defaultAvatar)
                .fallback(DrawableIds.defaultAvatar)
                .error(DrawableIds.defaultAvatar);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (authClient != null) {
            // Unlinks the client from the destroyed activity so it stops pointing at it.
            authClient.delegate = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a pending request is saved; onCreate reads it back when the relaunch intent has
        // none.
        if (authRequest != null) {
            outState.putString("auth_request", authRequest.serialize());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        dismissDialog();
        // Any request still pending when the screen stops is cancelled, so leaving the screen ends
        // the flow; hand-offs clear the field first to avoid this. finish() then runs even when
        // nothing was pending.
        synchronized (this) {
            if (authRequest != null) {
                authRequest.onCancel();
                authRequest = null;
            }
        }
        finish();
    }
}
