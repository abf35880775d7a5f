/*
 * Installs an account delegate on XNManager from a static initializer. The delegate serves account
 * info, token refresh, setup, login, login-state checks, saving account info, scope authorization
 * and token lookup. Login state and the last token refresh time live in the "AccountPrefs" shared
 * preferences: login writes them, and isLoggedIn and getTokenRemainTime read them. init sets the
 * runtime environment, app context and carrier, then asks the server for a key only while no
 * config is stored. The delegate's xuanniaoIdSynced flag connects a login to the tracker user id.
 */
package com.transsion.xuanniao.account.api;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import app.base.BaseActivity;

import broadcast.Broadcaster;
import broadcast.ConfigProvider;

import com.google.gson.Gson;
import com.transsion.palmsdk.PalmID;
import com.transsion.palmsdk.account.XNManager;
import com.transsion.xuanniao.account.comm.mvpbase.BaseData;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.ApplyKeyReq;
import com.transsion.xuanniao.account.model.data.Config;

import env.RuntimeMode;

import account.AccountManager;

import net.ApiCallback;
import net.ApiPaths;
import net.NetClient;

import velbelor.VelbeLorManager;
import velbelor.PalmIdConfig;

import settings.EnvConfig;

import analytics.AccountTracker;

import util.AppUtils;
import util.DeviceUtils;
import guard.LoginGuard;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * describe:
 * 提供 给外界调取业务接口
 */
public class PalmInitialize implements Serializable {
    /**
     * As a constant variable, reading initState does not by itself initialize the class, so it
     * does not run the static block below.
     */
    public static final int initState = 0;

    static {
        // Runs once, when the class is initialized, so there is a single delegate instance and a
        // single xuanniaoIdSynced flag for the process.
        XNManager.getInstance().setDelegate(new XNManager.AccountDelegate() {
            //方法1 获取用户信息
            @Override
            public String getAccountInfo(Context context, boolean reqNetData) {
                // The account is read before any fetch, so the returned JSON is built from this
                // cached copy, or is null when none exists; a fetch started here does not change
                // this call's result.
                AccountRes permit = AccountManager.Holder.INSTANCE.getAccount(context);
                //(1)如果当前没有缓存数据或者强制请求一次网络数据
                if (reqNetData||permit==null||permit.xuanniaoId==null) {
                    //2 请求网络数据
                    VelbeLorManager.getInstance().fetchAccountProfile(context);
                }
                //3 返回用户信息
                return permit == null ? null : new Gson().toJson(permit);

            }

            /**
             *   刷新token
             */
            @Override
            public boolean refreshToken(Context context, String access_token, PalmID.TokenCallback callback) {
                try {
                    long remainTime = getTokenRemainTime(context);
                    // A network refresh runs when a callback or a token is passed, or when 30
                    // minutes (1,800,000 ms) or less remain. Example: a 2-hour token stamped 95
                    // minutes ago has 1,500,000 ms left, so it refreshes. With no callback or
                    // token and more time left, the method returns false.
                    if (callback != null || access_token != null || remainTime <= 30 * 60 *1000) {
                        //1  请求网络更新
                        return VelbeLorManager.getInstance().refreshLocalToken(context, access_token, callback);
                    }
                } catch (Exception e) {
                    // Exceptions are only logged, and the caller gets false from the line below.
                    Log.d("com.palm.id.log", Log.getStackTraceString(e));
                }
                return false;
            }

            /**
             * 获取当前token剩余时长
             */
            public long getTokenRemainTime(Context context){
                // Default lifetime of 2 hours (7,200,000 ms), kept when there is no token or its
                // payload cannot be read.
                long etime = 2 * 3600 * 1000;
                try {
                    String token = getToken(context);
                    if (token != null && token.length() > 0) {
                        // The second dot-separated part is decoded as URL-safe Base64 JSON, and
                        // the lifetime is exp minus iat in seconds, scaled to ms. Example: exp -
                        // iat = 3600 gives 3,600,000 ms. A missing part or field throws, and the
                        // default is kept.
                        String[] items = token.split("\\.");
                        JSONObject payload = new JSONObject(new String(Base64.decode(items[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), StandardCharsets.UTF_8));
                        etime = (payload.getInt("exp") - payload.getInt("iat")) * 1000L;
                    }
                } catch (Exception ignore) {}

                long ctime = System.currentTimeMillis();
                SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
                // login stamps key_refresh_time on each login with a non-empty token; it reads as
                // 0 when never written.
                long ltime = preferences.getLong("key_refresh_time", 0);
                long diffTime = ctime - ltime;
                // Gives 0 when the stamp lies in the future, when it was never written (the
                // difference is then the whole epoch time), or when the lifetime has passed.
                // Example: lifetime 7,200,000 with a difference of 5,000,000 leaves 2,200,000 ms.
                if (diffTime <= 0 || diffTime >= etime) {
                    Log.d("com.palm.id.log", "etime = " + etime + ", ltime = " + ltime + ", ctime = " + ctime);
                    return 0;
                } else {
                    return etime - diffTime;
                }
            }


            // This is set once the tracker user id has been assigned. login clears it.
            public boolean xuanniaoIdSynced = false;

            // 方法3 - 初始化
            @Override
            public void init(Context context, String carrier, int env) {
                // Env 2, or the debug.palmsdk.test_mode system flag, forces mode 2 in both
                // RuntimeMode and EnvConfig; env 3 sets 3; any other value leaves both unchanged.
                try {
                    //1 运行状态设置
                    if (env == 2 || DeviceUtils.getSystemBoolean(context, "debug.palmsdk.test_mode", false)) {
                        RuntimeMode.env = 2;
                        EnvConfig.env = 2;
                    } else if (env == 3) {
                        RuntimeMode.env = 3;
                        EnvConfig.env = 3;
                    }
                } catch (Exception e) {
                    Log.d("com.palm.id.log", Log.getStackTraceString(e));
                }
                // Context and carrier are set before the config check, so they are in place even
                // when no key request follows.
                try {
                    //2 资源配置
                    AppUtils.setContext(context);
                    //3 参数配置
                    PalmIdConfig.Holder.INSTANCE.carrier = carrier;
                    //4 白牌配置
                    AccountManager accountManager = AccountManager.Holder.INSTANCE;
                    // A stored config ends init here, so the key request is sent only while no
                    // config exists.
                    if (accountManager.hasConfig(context)) {
                        return;
                    }
                    //5 网络环境判断
                    boolean isNetworkReachable = false;
                    // Reachable means the active network has Wi-Fi, cellular, VPN or Ethernet
                    // transport; a null context or a lookup failure leaves it false, and this call
                    // then sends nothing.
                    if (context != null) {
                        ConnectivityManager manager = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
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
                    }
                    //6 网络请求，申请密钥
                    if (isNetworkReachable) {
                        // The request carries the public key, the key id and the device id; the
                        // device id is filled in after the callback is built but before the post.
                        ApplyKeyReq req = new ApplyKeyReq();
                        req.publicKey1061 = accountManager.getPublicKey(context);
                        req.keyId = accountManager.getKeyId(context);
                        ApiCallback<BaseData> callback = new ApiCallback<BaseData>(context, "", BaseData.class) {
                            @Override
                            public void onSuccess(int responseCode, BaseData body, String msg) {
                                // Only a successful reply reaches updateConfig; if the request is
                                // never posted, the config is not updated by this call.
                                AccountManager.Holder.INSTANCE.updateConfig(context, true);
                            }

                            @Override
                            public void onRetry() {
                            }
                        };
                        req.deviceId = DeviceUtils.getDeviceId(context);
                        LoginGuard loginGuard = LoginGuard.Holder.INSTANCE;
                        // When LoginGuard refuses, nothing is posted: a dialog on a BaseActivity
                        // is dismissed, and for any Activity the guard's prompt is shown.
                        if (loginGuard.isAllowed(context)) {
                            new NetClient().post(context, ApiPaths.getUrl("/sdk/config/apply-key"), req, callback);
                        } else {
                            if (context instanceof BaseActivity) {
                                ((BaseActivity) context).dismissDialog();
                            }
                            if (context instanceof Activity) {
                                loginGuard.showPrompt(context);
                            }
                        }
                    }

                } catch (Exception e) {
                    Log.d("com.palm.id.log", Log.getStackTraceString(e));
                }
            }


            /**
             *  @describe: 用户登录
             */
            @Override
            public void login(Context context, String palmToken, String xuanniaoId) {
                // saveLogin gets the token and id as given, even an empty token, before the sync
                // flag and the preferences change.
                AccountManager accountManager = AccountManager.Holder.INSTANCE;
                // 1 保存 用户 xuanniaoId palmToken
                accountManager.saveLogin(context, palmToken, xuanniaoId);
                // Clearing the flag makes the next isLoggedIn call push the new account's id to
                // the tracker.
                xuanniaoIdSynced = false;
                // 2 登录态持久化
                boolean isLoggedIn = palmToken != null && palmToken.length() > 0;
                SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putBoolean("is_logged_in", isLoggedIn);
                // The refresh time is stamped only on login, and getTokenRemainTime measures token
                // age from it; a logout leaves the old stamp in place.
                if (isLoggedIn) {
                    editor.putLong("key_refresh_time", System.currentTimeMillis());
                }
                // apply writes to disk asynchronously, but later reads of the same preferences in
                // this process already see the new values.
                editor.apply();
                // A null or empty token counts as logout and drops the cached account.
                if (!isLoggedIn) {//未登录
                    //清除账号缓存信息
                    accountManager.clearAccount(context);
                }

                //3 通知
                Bundle bundle = new Bundle();
                // The broadcast goes out for both login and logout, on the action from
                // ConfigProvider.
                bundle.putBoolean("notify", true);
                // is_login reflects whether a token was given.
                bundle.putBoolean("is_login", isLoggedIn);
                Broadcaster.sendBroadcast(context, ConfigProvider.getAction(), bundle);
            }

            //方法6 登录状态查询  判断设备是否登录
            @Override
            public boolean isLoggedIn(Context context) {
                //判断设备是否登录
                SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("AccountPrefs", Context.MODE_PRIVATE);
                // A missing key reads as not logged in.
                boolean isLoggedIn = preferences.getBoolean("is_logged_in", false);
                // The tracker id is pushed once per login; if no account is cached or the lookup
                // throws, the flag stays false and the next call tries again.
                if (isLoggedIn&&!xuanniaoIdSynced) {
                    try {
                        AccountRes accountRes = AccountManager.Holder.INSTANCE.getAccount(context);
                        if (accountRes != null  ) {
                            AccountTracker.getInstance(context).setUserId(accountRes.xuanniaoId);
                            xuanniaoIdSynced = true;
                        }
                    } catch (Exception ignore) {}
                }
                return isLoggedIn;
            }

            //方法7 保存用户信息
            @Override
            public void saveAccountInfo(Context context, String userJson) {
                // A null string is ignored; malformed JSON makes Gson throw, and nothing here
                // catches it.
                if (userJson != null) {
                    AccountRes account = new Gson().fromJson(userJson, AccountRes.class);
                    AccountManager.Holder.INSTANCE.saveAccount(context, account);
                }
            }

            /**
             * 方法8 请求授权
             */
            @Override
            public void requestAuth(Context context, String extras) {
                // Any exception is logged and swallowed, so the caller gets no failure signal.
                try {
                    VelbeLorManager.getInstance().requestScopeAuth(context, extras);
                } catch (Exception e) {
                    Log.d("com.palm.id.log", Log.getStackTraceString(e));
                }
            }

            //方法9 获取token
            @Override
            public String getToken(Context context) {
                // The config is reloaded on every call; the result is an empty string when no
                // config exists, otherwise the stored token, which may itself be null.
                AccountManager accountManager = AccountManager.Holder.INSTANCE;
                accountManager.loadConfig(context);
                Config config = accountManager.getConfig();
                return config == null ? "" : config.token;
            }

        });
    }

}
