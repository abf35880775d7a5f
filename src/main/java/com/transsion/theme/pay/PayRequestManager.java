/*
 * Sends the app's payment HTTP requests through HttpClient: creating an order, checking a payment,
 * fetching server time, listing purchases and trials, updating an order status and posting a trial
 * record. Each request has a short overload that passes the account's logged-in state as the retry
 * flag, and a long form that builds the request and tags it with its own endpoint URL, which the
 * cancel methods use to drop requests by tag. On success the raw body string goes to the caller's
 * ParseCallback.onParsed. On a 401 with the flag set, AccountManager.refreshAndRun reruns the same
 * request once with the flag false; other failures report onCount(-1). The purchase and trial list
 * bodies are also cached as raw JSON in the "xTheme_pref" preferences, under a key that ends with
 * the account open id.
 */
package com.transsion.theme.pay;

import android.text.TextUtils;
import android.util.Log;

import app.recycler2.PreferenceUtils;
import app.server.ParseCallback;
import app.util.DebugConfig;
import app.util.HttpUrlUtils;

import request.BaseRequest;

import account.AccountManager;

import net.melsatia.StringCallback;

import okhttp3.Call;
import okhttp3.Response;

import http.HttpClient;

/**
 * Declares only static members, so callers use it through the class name without creating an
 * instance.
 */
public abstract class PayRequestManager {

    private static final String TAG = "PayRequestManager";

    /**
     * The retry flag comes from login state, so a logged-out user gets no refresh attempt on a 401
     * and the failure goes straight to onCount(-1).
     */
    public static void getPayOrder(String userId, String username, int resId,
                                   String resType, float price, String currency,
                                   final ParseCallback callback) {
        getPayOrder(userId, username, resId, resType, price, currency, callback,
                AccountManager.getInstance().isLoggedIn());
    }

    /**
     * With tryAgain true, a 401 triggers one refresh and a rerun. The rerun passes false, so a
     * second 401 ends in onCount(-1) rather than looping. For example, 401 then 401 gives
     * refreshAndRun, then a rerun, then onCount(-1).
     */
    public static void getPayOrder(final String userId, final String username, final int resId,
                                   final String resType, final float price, final String currency,
                                   final ParseCallback callback, final boolean tryAgain) {
        if (DebugConfig.debugEnabled) Log.d(TAG, "getPayOrder userId = " + userId);
        // The token is read each time this method runs, so the rerun after refreshAndRun reads it
        // again instead of reusing this value.
        String token = AccountManager.getInstance().getToken();
        // The tag equals the endpoint URL so that cancelAllRequests can cancel this call by the
        // same string. The token goes into Authorization as is, next to the account's App-Id and a
        // fixed Account-Type of "PalmId".
        HttpClient.post(HttpUrlUtils.getPaymentOrderGenerateUrl())
                .tag(HttpUrlUtils.getPaymentOrderGenerateUrl())
                .addParam("userId", userId)
                .addParam("userName", username)
                .addParam("resourceId", resId)
                .addParam("resourceType", resType)
                .addParam("price", price)
                .addParam("currency", currency)
                .addHeader("Authorization", token)
                .addHeader("App-Id", AccountManager.getInstance().getAppId())
                .addHeader("Account-Type", "PalmId")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        if (DebugConfig.debugEnabled) Log.d(TAG, "getPayOrder json = " + s);
                        // The body is handed over unparsed, and the callback is optional, so a
                        // null callback just drops the result.
                        if (callback != null) callback.onParsed(s);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // The base handler runs first, before this method decides between a rerun
                        // and reporting failure.
                        super.onError(call, response, e);
                        // The response is null when no HTTP reply arrived, such as on a network
                        // failure. The null check keeps code() from being called then, and that
                        // case always falls to onCount(-1).
                        if (response != null && response.code() == 401 && tryAgain) {
                            AccountManager.getInstance().refreshAndRun(new Runnable() {
                                @Override
                                public void run() {
                                    getPayOrder(userId, username, resId, resType, price, currency, callback, false);
                                }
                            });
                        } else {
                            // onCount(-1) is the failure signal shared by the request methods in
                            // this class that take a callback; no error detail reaches the caller.
                            if (callback != null) callback.onCount(-1);
                        }
                        // The response is closed in both branches. The rerun builds a fresh
                        // request, so this one is no longer needed even while a retry is pending.
                        HttpUrlUtils.closeResponse(response);
                    }
                });
    }

    /**
     * Unlike getPayOrder, the user id here is a long, and the same login-state default applies to
     * the retry flag.
     */
    public static void getPayResult(long userId, int resId, String resType, final ParseCallback callback) {
        getPayResult(userId, resId, resType, callback, AccountManager.getInstance().isLoggedIn());
    }

    /**
     * Posts the user, resource id and type to the payment-check URL. It follows the same success,
     * single-retry and onCount(-1) pattern as getPayOrder.
     */
    public static void getPayResult(final long userId, final int resId, final String resType,
                                    final ParseCallback callback, final boolean tryAgain) {
        if (DebugConfig.debugEnabled)
            Log.d(TAG, "getPayResult userId = " + userId + " >> " + "resourceId =" + resId);
        String token = AccountManager.getInstance().getToken();
        HttpClient.post(HttpUrlUtils.getPaymentCheckUrl())
                .tag(HttpUrlUtils.getPaymentCheckUrl())
                .addParam("userId", userId)
                .addParam("resourceId", resId)
                .addParam("resourceType", resType)
                .addHeader("Authorization", token)
                .addHeader("App-Id", AccountManager.getInstance().getAppId())
                .addHeader("Account-Type", "PalmId")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        if (DebugConfig.debugEnabled) Log.d(TAG, "getPayResult json = " + s);
                        if (callback != null) callback.onParsed(s);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // The exception is only logged when debug logging is on, and this happens
                        // before the retry decision, so the first 401 is logged as well.
                        if (DebugConfig.debugEnabled) Log.d(TAG, "getPayResult error = " + e);
                        if (response != null && response.code() == 401 && tryAgain) {
                            AccountManager.getInstance().refreshAndRun(new Runnable() {
                                @Override
                                public void run() {
                                    getPayResult(userId, resId, resType, callback, false);
                                }
                            });
                        } else {
                            if (callback != null) callback.onCount(-1);
                        }
                        HttpUrlUtils.closeResponse(response);
                    }
                });
    }

    /**
     * Nothing user-specific is passed, but the retry flag still follows login state.
     */
    public static void getServerTime(final ParseCallback callback) {
        getServerTime(callback, AccountManager.getInstance().isLoggedIn());
    }

    /**
     * A plain GET with no parameters and no Authorization, App-Id or Account-Type headers. The 401
     * branch still reruns once with the flag false.
     */
    public static void getServerTime(final ParseCallback callback,final boolean tryAgain) {
        HttpClient.get(HttpUrlUtils.getSystemTimeUrl())
                .tag(HttpUrlUtils.getSystemTimeUrl())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        if (DebugConfig.debugEnabled) Log.d(TAG, "getServerTime json = " + s);
                        if (callback != null) callback.onParsed(s);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        if (response != null && response.code() == 401 && tryAgain) {
                            AccountManager.getInstance().refreshAndRun(new Runnable() {
                                @Override
                                public void run() {
                                    getServerTime(callback,false);
                                }
                            });
                        } else {
                            if (callback != null) callback.onCount(-1);
                        }
                        HttpUrlUtils.closeResponse(response);
                    }
                });
    }

    /**
     * Purchase-list entry point; the retry flag again comes from login state.
     */
    public static void getUserBuyList(long userId, String resId, final ParseCallback callback) {
        getUserBuyList(userId, resId, callback, AccountManager.getInstance().isLoggedIn());
    }

    /**
     * Fetches the purchase records, caches the body for the current account, then passes it to the
     * callback.
     */
    public static void getUserBuyList(final long userId, final String resId, final ParseCallback
            callback, final boolean tryAgain) {
        if (DebugConfig.debugEnabled) Log.d(TAG, "getUserBuyList userId = " + userId);
        String token = AccountManager.getInstance().getToken();
        // Builds the request step by step on a BaseRequest variable instead of chaining; the tag
        // is the record URL that cancelUserBuyList targets.
        BaseRequest request = HttpClient.post(HttpUrlUtils.getPaymentRecordUrl());
        request.tag(HttpUrlUtils.getPaymentRecordUrl());
        request.addParam("userId", userId);
        // The resId argument is sent under the resourceType parameter name.
        request.addParam("resourceType", resId);
        // Page 1 with a page size of 10000 fetches up to 10000 records in one call, so this method
        // does no paging.
        request.addParam("pageNum", 1);
        request.addParam("pageSize", 10000);
        request.addHeader("Authorization", token);
        request.addHeader("App-Id", AccountManager.getInstance().getAppId());
        request.addHeader("Account-Type", "PalmId");
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(final String s, Call call, Response response) {
                if (DebugConfig.debugEnabled) Log.d(TAG, "getUserBuyList json = " + s);
                // Caching needs a context and a non-empty body. The key joins "user_json_pay" with
                // the current profile's accountOpenId, so an open id of abc gives the key
                // user_json_payabc and each account keeps its own copy.
                if (HttpClient.getContext() != null && !TextUtils.isEmpty(s)) {
                    PreferenceUtils.putPreference(HttpClient.getContext(), "xTheme_pref",
                            "user_json_pay" + AccountManager.getInstance().getProfile().accountOpenId, s);
                }
                // The callback runs whether or not the body was cached, including for an empty
                // body.
                if (callback != null) callback.onParsed(s);
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                if (response != null && response.code() == 401 && tryAgain) {
                    AccountManager.getInstance().refreshAndRun(new Runnable() {
                        @Override
                        public void run() {
                            getUserBuyList(userId, resId, callback, false);
                        }
                    });
                } else {
                    if (callback != null) callback.onCount(-1);
                }
                HttpUrlUtils.closeResponse(response);
            }
        });
    }

    public static void getUserTrialList(long userId, final ParseCallback callback) {
        getUserTrialList(userId, callback, AccountManager.getInstance().isLoggedIn());
    }

    /**
     * A GET with userId as a parameter and the same three headers; it is tagged with the
     * trial-history URL that cancelUserTrialList cancels.
     */
    public static void getUserTrialList(final long userId, final ParseCallback callback, final boolean tryAgain) {
        if (DebugConfig.debugEnabled) Log.d(TAG, "getUserTrialList userId = " + userId);
        String token = AccountManager.getInstance().getToken();
        HttpClient.get(HttpUrlUtils.getTrialHistoryUrl())
                .tag((HttpUrlUtils.getTrialHistoryUrl()))
                .addParam("userId", userId)
                .addHeader("Authorization", token)
                .addHeader("App-Id", AccountManager.getInstance().getAppId())
                .addHeader("Account-Type", "PalmId")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(final String s, Call call, Response response) {
                        if (DebugConfig.debugEnabled) Log.d(TAG, "getUserTrialList json = " + s);
                        // The "user_json_trial" key is the same one getResourceStatus writes, so
                        // whichever response arrives last is the one left in the cache.
                        if (HttpClient.getContext() != null && !TextUtils.isEmpty(s)) {
                            PreferenceUtils.putPreference(HttpClient.getContext(), "xTheme_pref",
                                    "user_json_trial" + AccountManager.getInstance().getProfile().accountOpenId, s);
                        }
                        if (callback != null) callback.onParsed(s);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        if (response != null && response.code() == 401 && tryAgain) {
                            AccountManager.getInstance().refreshAndRun(new Runnable() {
                                @Override
                                public void run() {
                                    getUserTrialList(userId, callback, false);
                                }
                            });
                        } else {
                            if (callback != null) callback.onCount(-1);
                        }
                        HttpUrlUtils.closeResponse(response);
                    }
                });
    }

    /**
     * 取消用户购买列表
     */
    public static void cancelUserBuyList() {
        // Cancels only requests tagged with the payment-record URL, which are the getUserBuyList
        // calls.
        HttpClient.cancelManager().cancelByTag(HttpUrlUtils.getPaymentRecordUrl());
    }

    /**
     * Cancels the payment-check, order-generate, purchase-list and trial-list tags. Server-time,
     * order-update and trial-post requests use other tags and are not cancelled here.
     */
    public static void cancelAllRequests() {
        HttpClient.cancelManager().cancelByTag(HttpUrlUtils.getPaymentCheckUrl());
        HttpClient.cancelManager().cancelByTag(HttpUrlUtils.getPaymentOrderGenerateUrl());
        cancelUserBuyList();
        cancelUserTrialList();
    }

    public static void cancelUserTrialList() {
        HttpClient.cancelManager().cancelByTag(HttpUrlUtils.getTrialHistoryUrl());
    }

    /**
     * Order-status entry point; the retry flag comes from login state.
     */
    public static void updatePayOrder(String orderNo, int status, final ParseCallback callback) {
        updatePayOrder(orderNo, status, callback, AccountManager.getInstance().isLoggedIn());
    }

    public static void updatePayOrder(final String orderNo, final int status,
                                      final ParseCallback callback, final boolean tryAgain) {
        if (DebugConfig.debugEnabled) Log.d(TAG, "updatePayOrder orderNo = " + orderNo);
        // A null or empty orderNo sends nothing and never calls the callback, so the caller gets
        // neither onParsed nor onCount.
        if (!TextUtils.isEmpty(orderNo)) {
            // Posts only orderNo and status with no Authorization, App-Id or Account-Type headers,
            // tagged with the update URL. A 401 still triggers the single refresh and rerun.
            HttpClient.post(HttpUrlUtils.getPaymentUpdateUrl())
                    .tag(HttpUrlUtils.getPaymentUpdateUrl())
                    .addParam("orderNo", orderNo)
                    .addParam("status", status)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            if (DebugConfig.debugEnabled)
                                Log.d(TAG, "updatePayOrder json = " + s);
                            if (callback != null) callback.onParsed(s);
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            super.onError(call, response, e);
                            if (DebugConfig.debugEnabled)
                                Log.d(TAG, "updatePayOrder error = " + e);
                            if (response != null && response.code() == 401 && tryAgain) {
                                AccountManager.getInstance().refreshAndRun(new Runnable() {
                                    @Override
                                    public void run() {
                                        updatePayOrder(orderNo, status, callback, false);
                                    }
                                });
                            } else {
                                if (callback != null) callback.onCount(-1);
                            }
                            HttpUrlUtils.closeResponse(response);
                        }
                    });
        }
    }

    /**
     * 请求更新付费/vip资源 status
     *
     * @param resourceId 付费/vip资源id
     */
    public static void getResourceStatus(final long userId, final int resourceId) {
        // Takes no callback, so the caller learns of the result only through the cached trial
        // JSON.
        getResourceStatus(userId, resourceId, AccountManager.getInstance().isLoggedIn());
    }

    /**
     * Posts the user and resource ids to the put-trial-history URL and caches the response body
     * under the same per-account trial key that getUserTrialList uses.
     */
    public static void getResourceStatus(final long userId, final int resourceId, final boolean tryAgain) {
        if (DebugConfig.debugEnabled) Log.d(TAG, "getUserTrialList userId = " + userId);
        String token = AccountManager.getInstance().getToken();
        HttpClient.post(HttpUrlUtils.getPutTrialHistoryUrl())
                .tag(HttpUrlUtils.getPutTrialHistoryUrl())
                .addParam("userId", userId)
                .addParam("resId", resourceId)
                .addHeader("Authorization", token)
                .addHeader("App-Id", AccountManager.getInstance().getAppId())
                .addHeader("Account-Type", "PalmId")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        if (DebugConfig.debugEnabled) Log.d(TAG, "getUserTrialList json = " + s);
                        if (HttpClient.getContext() != null && !TextUtils.isEmpty(s)) {
                            PreferenceUtils.putPreference(HttpClient.getContext(), "xTheme_pref",
                                    "user_json_trial" + AccountManager.getInstance().getProfile().accountOpenId, s);
                        }
                    }

                    // Unlike the other error handlers, this one skips super.onError and has no
                    // callback to notify. Errors other than a 401 with tryAgain set just close the
                    // response.
                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        if (response != null && response.code() == 401 && tryAgain) {
                            AccountManager.getInstance().refreshAndRun(new Runnable() {
                                @Override
                                public void run() {
                                    // The rerun passes false, so a second 401 is not retried and
                                    // is dropped without any report.
                                    getResourceStatus(userId, resourceId, false);
                                }
                            });
                        }
                        HttpUrlUtils.closeResponse(response);
                    }
                });
    }
}
