/*
 * Shows a consent screen for an authorization request from another app and sends the user's choice
 * to the server. onCreate rebuilds the PalmAuthRequest from saved state or the intent and sends
 * users who are not logged in to LoginActivity. Otherwise it fills in the avatar, the requesting
 * app's label and icon, and a checkable scope list parsed from the "scopes" extra. Allow posts the
 * scopes to the authorize_confirm endpoint through the presenter's OkHttp client. The JSON reply
 * then ends in onRefreshFailure, triggers one token refresh and resubmit, exchanges the code for a
 * token via requestToken, or returns the code through authRequest.onSuccess. Failures, rejection
 * and direct success report back through authRequest and then finish the activity.
 */
package com.transsion.xuanniao.account.auth.view;

import util.AppUtils;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.transsion.gslb.GslbSdk;
import com.transsion.palmsdk.VelbeLorParam;
import com.transsion.palmsdk.data.PalmAuthRequest;
import com.transsion.xuanniao.account.auth.data.AuthTokenRes;
import com.transsion.xuanniao.account.comm.widget.RoundImageView;
import com.transsion.xuanniao.account.login.view.LoginActivity;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.Config;

import account.AccountManager;
import authrequest.AuthRequestRepository;
import app.account.AvatarImageStore;
import app.base.BaseActivity;
import auth.AvatarLoader;
import auth.VelbeLor2ResultCallback;
import velbelor.AuthBundleHelper;
import velbelor.AuthResultReporter;
import velbelor.StringBuilderUtil;
import net.ApiPaths;
import login.LoginView;
import login.PalmIdApi;
import res.DrawableRes;
import res.IdRes;
import res.LayoutRes;
import app.common.res.StringRes;
import scope.AuthorizationRequestInfo;
import tracking.TrackEvent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements LoginView so the PalmIdApi presenter can call back into it. onRefreshSuccess
 * resubmits the consent; onRefreshFailure, which every local error path also uses, reports the
 * error and closes the screen.
 */
public class VelbeLorActivity2 extends BaseActivity implements LoginView  {

    public static final int NO_ERROR = 0;

    /**
     * Restored in onCreate from saved state or the intent extra, and written back under the same
     * "auth_request" key in onSaveInstanceState.
     */
    public PalmAuthRequest authRequest;
    public PalmIdApi authPresenter;
    /**
     * Set only when the "scopes" extra parses; it supplies both the list shown by ScopeAdapter and
     * the request id sent on submit.
     */
    public AuthorizationRequestInfo authorizationRequestInfo;
    /**
     * Limits the 40055 refresh-and-resubmit path to one attempt per activity instance; a second
     * 40055 goes to onRefreshFailure.
     */
    public boolean consentRetried = false;

    /**
     * Binds ScopeItem objects to rows. The list is the same one authorizationRequestInfo holds, so
     * checkbox changes land in the items it holds when Allow calls toParams().
     */
    public static class ScopeAdapter extends BaseAdapter {
        public final LayoutInflater inflater;
        public final List scopes;

        public ScopeAdapter(Context context, List scopes) {
            inflater = LayoutInflater.from(context);
            this.scopes = scopes;
        }

        @Override
        public int getCount() {
            // A null list shows as empty rather than failing.
            return scopes == null ? 0 : scopes.size();
        }

        @Override
        public Object getItem(int position) {
            return scopes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are inflated once and reused; the ViewHolder tag saves repeated findViewById
            // lookups on later binds.
            if (convertView == null) {
                convertView = inflater.inflate(LayoutRes.itemScope, parent, false);
                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(IdRes.scopeTitle);
                holder.checkBox = (CheckBox) convertView.findViewById(IdRes.scopeCheck);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            AuthorizationRequestInfo.ScopeItem scopeItem = (AuthorizationRequestInfo.ScopeItem) scopes.get(position);
            holder.title.setText(scopeItem.title);
            // A recycled view still carries the listener of its previous item
            holder.checkBox.setOnCheckedChangeListener(null);
            // Fixed scopes cannot be toggled and always display as checked; other scopes show and
            // update their granted flag.
            holder.checkBox.setEnabled(!scopeItem.fixed);
            holder.checkBox.setChecked(scopeItem.fixed || scopeItem.granted);
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Captures this row's item, which is why the listener is rebuilt on every bind
                    // instead of being set once at inflation.
                    scopeItem.granted = isChecked;
                }
            });
            return convertView;
        }

        public static class ViewHolder {
            public TextView title;
            public CheckBox checkBox;
        }
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        // Saved state wins over the intent, so a recreated activity uses the request serialized in
        // onSaveInstanceState.
        String authRequestJson = state != null ? state.getString("auth_request") : null;
        if (null == authRequestJson) {
            authRequestJson = getIntent().getStringExtra("auth_request");
        }

        authRequest = AuthRequestRepository.getInstance(this).parse(authRequestJson);
        // When parsing yields null there is nothing to answer, so the activity ends without
        // reporting any result.
        if (null == authRequest) {
            finish();
            return;
        }

        authPresenter = new PalmIdApi();
        authPresenter.delegate = this;

        // Login status comes only from the is_logged_in flag in the AccountPrefs preferences,
        // defaulting to false.
        boolean isLoggedIn = getApplicationContext()
                .getSharedPreferences("AccountPrefs", MODE_PRIVATE)
                .getBoolean("is_logged_in", false);
        if (!isLoggedIn) {
            // The serialized request and the caller's package travel with the intent so the flow
            // can resume from LoginActivity; this instance then finishes.
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("isFinish", true);
            intent.putExtra("source", authRequest.getAuthParam().getAppPackage());
            intent.putExtra("auth_request", authRequest.serialize());
            startActivity(intent);
            finish();
        } else {
            setContentView(LayoutRes.activityVelbeLor);

            ActionBar actionBar = this.getActionBar();
            // The mask covers the custom, title and home bits while the value sets only custom, so
            // the title and home icon are hidden and the custom view is shown.
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);

            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setCustomView(LayoutRes.actionBarCustom);
            TextView mTvTitle = actionBar.getCustomView().findViewById(IdRes.title);
            mTvTitle.setText(StringRes.authTitle);
            actionBar.getCustomView().findViewById(IdRes.actionBarRight)
                    .setVisibility(View.GONE);

            AccountRes user = AccountManager.Holder.instance.getAccountRes(this);
            if (null != user) {
                // When the files directory exists, the avatar goes through AvatarImageStore: a
                // cached bitmap is shown directly, otherwise it is downloaded and AvatarLoader
                // fills the view. Without it, Glide loads the URL with the default avatar options.
                boolean isPublicDir = this.getContext().getFilesDir()!=null;
                RoundImageView imgView = findViewById(IdRes.avatar);
                if (isPublicDir) {
                    AvatarImageStore avatarImageStore = AvatarImageStore.Holder.instance;
                    Bitmap bm = avatarImageStore.loadAvatar(this, user.avatarUrl);
                    if (null == bm) {
                        avatarImageStore.downloadAvatar(this, user.avatarUrl, new AvatarLoader(this, user, imgView));
                    } else {
                        imgView.setImageBitmap(bm);
                    }
                } else {
                    Glide.with(getApplicationContext())
                            .load(user.avatarUrl)
                            .apply(buildAvatarOptions())
                            .into(imgView);
                }
                TextView txt = findViewById(IdRes.nickname);
                // Falls back to username when nickname is null or empty.
                txt.setText(TextUtils.isEmpty(user.nickname) ? user.username : user.nickname);
            }

            String packageName = authRequest.getAuthParam().getAppPackage();
            PackageManager manager = getPackageManager();
            // An unknown package throws NameNotFoundException; it is only logged, leaving the app
            // name, icon and description views as inflated.
            try {
                ApplicationInfo appInfo = manager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                CharSequence appLabel = manager.getApplicationLabel(appInfo);
                ((TextView) findViewById(IdRes.appName)).setText(getString(StringRes.authAppName, appLabel));
                ((ImageView) findViewById(IdRes.appIcon)).setImageDrawable(manager.getApplicationIcon(appInfo));
                ((TextView) findViewById(IdRes.authDesc)).setText(AppUtils.formatText(getString(StringRes.authDescription, appLabel)));
            } catch (Exception e) {
                Log.d("com.palm.id.log", Log.getStackTraceString(e));
            }

            // Expected shape is an object with a "scopes" array of scope objects and an
            // "authorization_request_id" string; setupViews runs only after both parse. A missing
            // or empty extra finishes the activity, while a parse error is only printed.
            String scopesExtra = getIntent().getStringExtra("scopes");
            if (!TextUtils.isEmpty(scopesExtra)) {
                try {
                    JSONObject scopesJson = new JSONObject(scopesExtra);
                    JSONArray scopeList = scopesJson.getJSONArray("scopes");
                    List list = new ArrayList<>();
                    for (int i = 0; i < scopeList.length(); i++) {
                        list.add(new AuthorizationRequestInfo.ScopeItem(scopeList.getJSONObject(i)));
                    }
                    authorizationRequestInfo = new AuthorizationRequestInfo(scopesJson.getString("authorization_request_id"), list);
                    setupViews();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                finish();
            }
        }
        // Reached on every path past the null-request check, so the show event is reported even
        // after the login redirect or a finish above.
        Bundle data = new Bundle();
        data.putString("appid", authRequest.getAuthParam().getAppId());
        data.putString("version", "2.0.0.47_202412111143");
        AuthResultReporter.sendResult("sdk_auth_show", 7710, data, null);
    }

    /**
     * Needs authorizationRequestInfo set, which onCreate ensures by calling this only after the
     * scopes parse.
     */
    public void setupViews() {
        ListView scopeListView = findViewById(IdRes.scopeList);
        ScopeAdapter scopeAdapter = new ScopeAdapter(this, authorizationRequestInfo.scopes);
        scopeListView.setAdapter(scopeAdapter);

        findViewById(IdRes.allow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                AuthBundleHelper.putAppInfo(authRequest, bundle, "appid", "version", "2.0.0.47_202412111143");
                bundle.putString("button", "allow");
                (new TrackEvent("sdk_auth_cl", 7710)).withParams(bundle, null).send();
                // Allow sends the current scope choices with a progress dialog; the request id is
                // added inside submitAuthorization.
                submitAuthorization(authorizationRequestInfo.toParams(), true);
            }
        });

        findViewById(IdRes.reject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                AuthBundleHelper.putAppInfo(authRequest, bundle, "appid", "version", "2.0.0.47_202412111143");
                bundle.putString("button", "reject");
                (new TrackEvent("sdk_auth_cl", 7710)).withParams(bundle, null).send();
                // Reject reports a cancel rather than an error and closes without any network
                // call.
                authRequest.onCancel();
                finish();
            }
        });
    }

    /**
     * The same default drawable covers loading, a null URL and a failed load.
     */
    public final RequestOptions buildAvatarOptions() {
        return (RequestOptions) (new RequestOptions()).placeholder(DrawableRes.defaultAvatar)
                .fallback(DrawableRes.defaultAvatar)
                .error(DrawableRes.defaultAvatar);
    }


    /**
     * Same redirect as the not-logged-in branch of onCreate, so the request survives a fresh
     * login.
     */
    @Override
    public void onSessionExpired() {
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("isFinish", true);
        intent.putExtra("source", authRequest.getAuthParam().getAppPackage());
        intent.putExtra("auth_request", authRequest.serialize());
        startActivity(intent);
        finish();
    }

    public final void submitAuthorization(Map submitParams, boolean showProgress) {
        // The network counts as available only when the active network reports Wi-Fi, cellular,
        // Ethernet or VPN transport. Any exception while checking leaves it unavailable, which
        // ends the request with 40103.
        boolean isNetworkAvailable = false;
        ConnectivityManager cm = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            try {
                Network activeNetwork = cm.getActiveNetwork();
                NetworkCapabilities caps;
                if (activeNetwork != null && (caps = cm.getNetworkCapabilities(activeNetwork)) != null &&
                        (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                || caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                || caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                                || caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN))) {
                    isNetworkAvailable = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (!isNetworkAvailable) {
            onRefreshFailure(40103, "network unavailable");
            return;
        }

        // An empty choice set cancels instead of posting.
        if (submitParams == null || submitParams.isEmpty()) {
            authRequest.onCancel();
            finish();
            return;
        }

        // With no Config the header is just "Bearer ", which is still non-empty and therefore
        // still sent by the header loop below.
        StringBuilder authorization = StringBuilderUtil.newStringBuilder("Bearer ");
        AccountManager am = AccountManager.Holder.instance;
        am.bind(this);
        Config config = am.getConfig();

        Map<String, String> requestHeaders = new HashMap<>();
        requestHeaders.put("Authorization", authorization.append((config != null) ? config.token : "").toString());

        Resources resources = getResources();
        // An empty language string is dropped by the header loop, as are null or empty AppSign and
        // AppPackage values.
        String lang = (resources != null) ? resources.getString(StringRes.language) : "";
        requestHeaders.put("Language", lang);
        VelbeLorParam authParams = authRequest.getAuthParam();
        requestHeaders.put("AppSign", authParams.getAppSign());
        requestHeaders.put("AppPackage", authParams.getAppPackage());

        // Copies the caller's map, so the two added keys overwrite any same-named entries in the
        // copy only.
        Map<String, Object> params = new HashMap<>((Map) submitParams);
        params.put("user_oauth_approval", Boolean.valueOf(true));
        params.put("authorization_request_id", authorizationRequestInfo.requestId);

        // The dialog is closed in onStop, which follows finish.
        if (showProgress) showMessageDialog(getString(StringRes.loading));

        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException ex) {
                // Transport failures become 40104 with the exception message, plus a failure
                // result event.
                Log.d("com.palm.id.log", Log.getStackTraceString(ex));
                onRefreshFailure(40104, ex.getMessage());
                Bundle data = new Bundle();
                AuthBundleHelper.putAppInfo(authRequest, data, "appid", "version", "2.0.0.47_202412111143");
                data.putString("ti_s_result", "failure");
                (new TrackEvent("sdk_auth_result", 7710)).withParams(data, null).send();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Non-200 bodies are logged but still parsed, so a JSON error body is read for
                    // errorCode or code like any other reply.
                    int code = response.code();
                    String body = response.body().string();
                    Log.d("com.palm.id.log", "onResponse code = " + code);
                    if (code != 200) {
                        Log.d("com.palm.id.log", "onResponse body = " + body);
                    }

                    JSONObject jsonObject = new JSONObject(body);
                    // errorCode takes precedence: {"errorCode":5} reports 5 with
                    // error_description, while {"code":40055,"message":"m"} with no errorCode uses
                    // the code and message pair. A non-numeric code string reads as 0 through
                    // optInt and falls through to the success checks.
                    int errCode = jsonObject.optInt("errorCode", 0);
                    if ((errCode > 0) || (jsonObject.optInt("code") > 0)) {
                        if (errCode > 0) {
                            onRefreshFailure(errCode, jsonObject.optString("error_description"));
                        } else {
                            errCode = jsonObject.optInt("code");
                            String errMsg = jsonObject.optString("message");

                            // 40055 is retried once after a refresh through the presenter
                            if (errCode == 40055 && !consentRetried) {
                                consentRetried = true;
                                // refreshToken gets this activity as its LoginView; its
                                // onRefreshSuccess resubmits without a dialog.
                                authPresenter.refreshToken(VelbeLorActivity2.this);
                            } else {
                                onRefreshFailure(errCode, errMsg);
                            }
                        }
                        // The failure event is sent on every error branch, including the one that
                        // only retries.
                        Bundle data = new Bundle();
                        data.putString("appid", authRequest.getAuthParam().getAppId());
                        data.putString("version", "2.0.0.47_202412111143");
                        data.putString("ti_s_result", "failure");
                        data.putInt("errcode", errCode);
                        (new TrackEvent("sdk_auth_result", 7710)).withParams(data, null).send();
                        return;
                    }

                    // A state that differs from the caller's ends the request with 40104. A
                    // missing state key makes getString throw into the outer catch, which reports
                    // 40104 too.
                    if (!TextUtils.equals(jsonObject.getString("state"), authParams.getState())) {
                        onRefreshFailure(40104, "state data error");
                    } else if (jsonObject.has("code")) {
                        // With isTokenRequired the code is exchanged for a token first; otherwise
                        // the raw auth code and open_id go straight back to the caller.
                        if (authParams.isTokenRequired()) {
                            requestToken(VelbeLorActivity2.this, jsonObject.getString("code"));
                        } else {
                            // user_info and the linked_* fields are added only when an account is
                            // stored; token_info is always added.
                            Bundle data = new Bundle();
                            try {
                                AccountRes userInfo = AccountManager.Holder.instance.getAccountRes(VelbeLorActivity2.this);
                                if (userInfo != null) {
                                    data.putString("user_info", (new JSONObject())
                                            .put("nickName", userInfo.nickname)
                                            .put("userName", userInfo.username)
                                            .put("avatarUrl", userInfo.avatarUrl)
                                            .toString());
                                    // linked_id carries the hashCode of the account id, not the id
                                    // itself.
                                    data.putString("linked_id", String.valueOf(userInfo.xuanniaoId.hashCode()));
                                    data.putString("linked_pkg", getPackageName());
                                    data.putString("linked_bd", AppUtils.getBuildId());
                                }
                                // If building either JSON throws, the error is reported instead.
                                data.putString("token_info", (new JSONObject())
                                        .put("auth_code", jsonObject.getString("code"))
                                        .put("open_id", jsonObject.optString("open_id"))
                                        .toString());
                            } catch (Exception e) {
                                Log.d("com.palm.id.log", Log.getStackTraceString(e));
                                onRefreshFailure(40104, e.getMessage());
                                return;
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString("appid", authRequest.getAuthParam().getAppId());
                            bundle.putString("version", "2.0.0.47_202412111143");
                            bundle.putString("ti_s_result", "success");
                            (new TrackEvent("sdk_auth_result", 7710)).withParams(bundle, null).send();
                            // The success event is sent before the bundle is handed to the caller.
                            authRequest.onSuccess(data);
                            finish();
                        }
                    } else {
                        // A reply with a matching state but no code key is treated as malformed.
                        onRefreshFailure(40104, "response data error");
                    }
                } catch (Exception e) {
                    Log.d("com.palm.id.log", Log.getStackTraceString(e));
                    onRefreshFailure(40104, e.getMessage());
                }
            }
        };

        // The URL is resolved through GslbSdk before the request is built.
        String domain = GslbSdk.getDomain(ApiPaths.buildUrl("/oauth/authorize_confirm"), true);
        Log.d("com.palm.id.log", "url = " + domain);
        Request.Builder requestBuilder = new Request.Builder().url(domain);
        if (requestHeaders.size() > 0) {
            for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
                // Headers with an empty key or value are skipped rather than sent blank.
                if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
                    requestBuilder.addHeader(entry.getKey(), entry.getValue());
                }
            }
        }
        FormBody.Builder formBuilder = new FormBody.Builder();
        if (params.size() > 0) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Every value is sent in its toString() form, so the Boolean approval flag goes
                // out as "true".
                formBuilder.add(entry.getKey(), entry.getValue().toString());
            }
        }
        requestBuilder.post(formBuilder.build());
        // Uses the presenter's OkHttp client; the callback above handles the reply asynchronously.
        authPresenter.httpClient.newCall(requestBuilder.build()).enqueue(callback);
    }

    /**
     * Static and given the activity explicitly; it repeats the network check of
     * submitAuthorization before exchanging the authorization code.
     */
    public static void requestToken(VelbeLorActivity2 activity, String authCode) {
        boolean isNetworkAvailable = false;
        {
            ConnectivityManager cm = (ConnectivityManager) activity.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                try {
                    Network activeNetwork = cm.getActiveNetwork();
                    NetworkCapabilities caps;
                    if (activeNetwork != null && (caps = cm.getNetworkCapabilities(activeNetwork)) != null &&
                            (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                                    || caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                                    || caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                                    || caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN))) {
                        isNetworkAvailable = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (!isNetworkAvailable) {
            activity.onRefreshFailure(40103, "network unavailable");
            return;
        }

        // The auth code and grant_type are added to the map returned by the caller's auth
        // parameters and sent with them to requestAuthToken.
        Map requestData = activity.authRequest.getAuthParam().getParams();
        requestData.put("code", authCode);
        requestData.put("grant_type", "authorization_code");
        try {
            // Exceptions thrown synchronously by the request become 40104 here; results that
            // arrive later go through VelbeLor2ResultCallback.
            activity.authPresenter.requestAuthToken(activity, requestData, new VelbeLor2ResultCallback(activity, activity, AuthTokenRes.class, authCode));
        } catch (Exception e) {
            activity.onRefreshFailure(40104, e.getMessage());
            Bundle data = new Bundle();
            AuthBundleHelper.putAppInfo(activity.authRequest, data, "appid", "version", "2.0.0.47_202412111143");
            data.putString("ti_s_result", "failure");
            data.putInt("errcode", 40104);
            AuthResultReporter.sendResult("sdk_auth_result", 7710, data, null);
        }
    }

    /**
     * Returns the activity itself as the LoginView's context.
     */
    @Override
    public Context getContext() {
        return this;
    }


    /**
     * Resubmits the current scope choices without a progress dialog, the second leg of the 40055
     * retry.
     */
    @Override
    public void onRefreshSuccess() {
        submitAuthorization(authorizationRequestInfo.toParams(), false);
    }

    /**
     * Common exit for errors. It reports to the caller only when a request exists, then always
     * finishes.
     */
    @Override
    public void onRefreshFailure(int errorCode, String errorMessage) {
        if (authRequest != null) {
            authRequest.onError(errorCode, errorMessage);
        }
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity by default; the caller then gets a cancel.
        super.onBackPressed();
        if (authRequest != null) {
            authRequest.onCancel();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the presenter's reference so it no longer points at this destroyed activity.
        if (authPresenter != null) {
            authPresenter.delegate = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar up arrow counts as a cancel, the same as reject.
        if (item.getItemId() == android.R.id.home) {
            if (authRequest != null) {
                authRequest.onCancel();
            }
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (null != authRequest) {
            outState.putString("auth_request", authRequest.serialize());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes any loading dialog opened by submitAuthorization once the screen leaves view.
        dismissDialog();
    }
}
