/*
 * Talks to the account server over HTTP for three jobs: refreshing the stored access token,
 * requesting an auth token and calling the authorize endpoint. refreshToken reads the refresh
 * token from AccountManager and posts it through NetClient only when LoginGuard reports a login.
 * On a reply it saves the new tokens, stamps the refresh time in PreferenceStore and reports to
 * the LoginView delegate. requestAuthToken also goes through NetClient. requestAuthorize builds a
 * GET itself and runs it on this class's own OkHttpClient, handing the raw okhttp Callback the
 * response.
 */
package login;

import account.AccountManager;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import app.base.BaseActivity;
import app.base.DelegatingHolder;

import broadcast.Broadcaster;
import broadcast.ConfigProvider;

import com.google.gson.Gson;
import com.transsion.gslb.GslbSdk;
import com.transsion.xuanniao.account.auth.data.AuthTokenReq;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.model.data.CommReq;
import com.transsion.xuanniao.account.model.data.Config;
import com.transsion.xuanniao.account.model.data.LoginRes;

import guard.LoginGuard;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import net.ApiCallback;
import net.ApiPaths;
import net.NetClient;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import prefs.PreferenceStore;

import session.AccountLogout;

public class PalmIdApi extends DelegatingHolder {

  /**
   * Used only by requestAuthorize in this class; the other two requests create a new NetClient on
   * each call.
   */
  public final OkHttpClient httpClient;

  public PalmIdApi() {
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    // Connect and read each wait up to 40 seconds; past that okhttp fails the call with an
    // IOException, which reaches the callback's onFailure.
    builder.connectTimeout(40, TimeUnit.SECONDS)
        .readTimeout(40, TimeUnit.SECONDS);
    httpClient = builder.build();
  }

  /**
   * refresh AccessToken
   */
  public void refreshToken(Context mContext) {
    HashMap<String, String> refreshParams = new HashMap<>();

    AccountManager manager = AccountManager.Holder.INSTANCE;
    manager.init(mContext);

    Config config = manager.getConfig();

    // With no stored Config the body still carries the refreshToken key, with an empty string as
    // its value.
    refreshParams.put("refreshToken", config != null ? config.refreshToken : "");

    // The callback is built before the login check but is only handed to NetClient when the user
    // is logged in; the onFailure and onResponse overrides below do the result handling.
    ApiCallback callback = new ApiCallback(mContext, LoginRes.SdkToken.class) {

      @Override
      public void onSuccess(int code, Object data, String msg) {
          LoginRes.SdkToken sdkToken = (LoginRes.SdkToken) data;
      }

      @Override
      public void onRetry() {

      }

      @Override
      public void onFailure(Call call, IOException e) {
        // Any IOException, timeouts included, is reported as the fixed code 40104 with the
        // exception message. The try keeps an exception thrown by the view callback from
        // propagating out of onFailure; it is only logged.
        try {
          Log.d("com.palm.id.log", Log.getStackTraceString(e));
          if (hasDelegate()) {
            ((LoginView) delegate).onRefreshFailure(40104, e.getMessage());
          }
        } catch (Exception ex) {
          Log.d("com.palm.id.log", Log.getStackTraceString(ex));
        }
      }

      @Override
      public void onResponse(Call call, Response response) {
        try {
          Log.d("com.palm.id.log", "refreshToken code = " + response.code());
          // There are three outcomes. A 2xx body is parsed as new tokens, and a 400 body is parsed
          // as BaseData to separate code 400006 from other errors. Any other status is only
          // logged, with no delegate callback.
          if (response.isSuccessful()) {

            // requireNonNull turns a missing body into a NullPointerException, which the outer
            // catch reports as refresh failure 40104.
            String result = Objects.requireNonNull(response.body()).string();

            Gson gson = new Gson();
            LoginRes.SdkToken sdkToken = gson.fromJson(result,
                LoginRes.SdkToken.class);

            //save accessToken and refreshToken
            manager.saveTokens(mContext, sdkToken.accessToken,
                sdkToken.refreshToken);

            // The refresh time is written only after saveTokens returns, and commit stores it; the
            // value is epoch milliseconds from System.currentTimeMillis.
            PreferenceStore preferenceStore = PreferenceStore.getInstance(mContext);
            preferenceStore.setLastRefreshTime(System.currentTimeMillis());
            preferenceStore.commit();

            if (hasDelegate()) {
              ((LoginView) delegate).onRefreshSuccess();
            }
          } else if (response.code() == HttpsURLConnection.HTTP_BAD_REQUEST) {

            String result = Objects.requireNonNull(response.body()).string();

            Log.d("com.palm.id.log", " refreshToken -----> ERROR_PARAM" + result);
            Gson gson = new Gson();
            BaseData data = gson.fromJson(result, BaseData.class);
            Log.d("com.palm.id.log", " refreshToken -----> data.code " + data.code);
            // For code 400006 the account is logged out, a broadcast is sent with the
            // ConfigProvider value, and the view gets onSessionExpired instead of a failure; any
            // other code gets failure 40104.
            if (data.code == 400006) {
              AccountLogout.logout(mContext);
              Broadcaster.send(mContext, ConfigProvider.get(), null);

              if (hasDelegate()) {
                ((LoginView) delegate).onSessionExpired();
              }
            } else {//other error
              if (hasDelegate()) {
                ((LoginView) delegate).onRefreshFailure(40104, "palmid refreshToken error");
              }
            }
          }
        } catch (Exception e) {
          // A malformed JSON body, a null parse result dereferenced above, or a failing store call
          // all land here and are reported as failure 40104.
          Log.d("com.palm.id.log", Log.getStackTraceString(e));
          if (hasDelegate()) {
            ((LoginView) delegate).onRefreshFailure(40104, "palmid refreshToken error");
          }
        }
      }
    };

    LoginGuard loginGuard = LoginGuard.Holder.INSTANCE;
    // Only a logged-in user triggers the network call. Otherwise a BaseActivity context has its
    // dialog dismissed, and an Activity context gets loginGuard.startLogin; any other context just
    // returns.
    if (loginGuard.isLoggedIn(mContext)) {
      String refreshUrl = ApiPaths.build("/sdk/login/refresh-token");
      NetClient netClient = new NetClient();
      netClient.postJsonAsync(mContext, refreshUrl, refreshParams, callback);
    } else {
      if (mContext instanceof BaseActivity) {
        ((BaseActivity) mContext).dismissDialog();
      }
      if (mContext instanceof Activity) {
        loginGuard.startLogin(mContext);
      }
    }
  }

  /**
   * request auth token
   */
  public void requestAuthToken(Context context, Map map, ApiCallback callback) throws Exception {
    // Copies five fields out of the caller's untyped map by their snake_case keys. A missing key
    // leaves that field null, and a non-String value throws ClassCastException out of this method.
    AuthTokenReq authTokenReq = new AuthTokenReq();

    authTokenReq.setClientId((String) map.get("client_id"));

    authTokenReq.setRedirectUri((String) map.get("redirect_uri"));

    authTokenReq.setScope((String) map.get("scope"));

    authTokenReq.setCode((String) map.get("code"));

    authTokenReq.setGrantType((String) map.get("grant_type"));

    AccountManager manager = AccountManager.Holder.INSTANCE;
    // The assignment inside the argument list stores the manager's session keys on the callback,
    // so the callback holds the same keys that CommReq.generateReq used to build this request.
    Object object = CommReq.generateReq(context, callback.sessionKeys = manager.getSessionKeys(), authTokenReq);
    NetClient netClient = new NetClient();
    netClient.postJsonAsync(context, ApiPaths.build("/client/token-crypt"), object, callback);
  }

  /**
   * request authorize
   */
  public void requestAuthorize(Map headMap, Map queryMap, Callback callback) {

    // The authorize path goes through getDomain to get the URL prefix, and the encoded query
    // string is appended to that prefix.
    final String prefix = GslbSdk.getDomain(ApiPaths.build("/oauth/authorize"), true);
    String url = prefix;

    // Keys and values are URL-encoded as UTF-8 and joined with '&' in the map's iteration order.
    // For example, {scope: "a b", state: "x"} gives "?scope=a+b&state=x". An empty map leaves the
    // prefix with no '?'.
    if (queryMap.size() > 0) {
      StringBuilder paras = new StringBuilder();

      try {
        Iterator iter = queryMap.entrySet().iterator();
        while (iter.hasNext()) {
          Map.Entry entry = (Map.Entry) iter.next();
          if (paras.length() > 0) {
            paras.append("&");
          }
          paras.append(String.format("%s=%s",
              URLEncoder.encode((String) entry.getKey(), "UTF-8"),
              URLEncoder.encode(entry.getValue().toString(), "UTF-8")));
        }
      } catch (Exception e) {
        // An encoding exception or a null value stops the loop; it is logged, and the pairs
        // already appended still go into the URL.
        Log.d("com.palm.id.log", Log.getStackTraceString(e));
      }
      url = prefix + "?" + paras.toString();
    }

    Log.d("com.palm.id.log", "url = " + url);

    //create request
    Request.Builder requestBuilder = new Request.Builder().url(url).get();
    // Header entries whose key or value is null or empty are dropped, not added. The finished
    // request is enqueued on httpClient, so the caller's Callback runs asynchronously.
    if (headMap.size() > 0) {
      //add headers
      Iterator iterator = headMap.entrySet().iterator();
      while (iterator.hasNext()) {
        Map.Entry entry = (Map.Entry) iterator.next();
        if (!TextUtils.isEmpty((CharSequence) entry.getKey()) && !TextUtils
            .isEmpty((CharSequence) entry.getValue())) {
          requestBuilder.addHeader((String) entry.getKey(), (String) entry.getValue());
        }
      }
    }

    //new call and enqueue it
    httpClient.newCall(requestBuilder.build()).enqueue(callback);
  }
}
