/*
 * Sends the theme and wallpaper HTTP requests through OkGo: wallpaper and weekly listings, setting
 * and cancelling praise, praise history, download records and a config fetch. The constructor
 * builds one header set that every request sends, and account-bound calls add an authorization
 * token, app id and account-type header on top. Most interface methods read the current login
 * state and pass it as checkAccount to an overload. On an HTTP 401 while that flag is true, the
 * overload asks AccountManager to refresh the token and runs itself once more with the flag false.
 * Callback-based methods drop their results once the context reference is cleared.
 */
package com.transsion.theme.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lzy.okgo.callback.StringCallback;

import app.util.ConfigUtil;
import app.util.DebugConfig;
import app.util.AppEnvironment;
import app.util.HttpUrlUtils;
import app.util.ThemeUtilities;

import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;

import com.lzy.okgo.request.PostRequest;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import app.resources.ThemeManager;

import wallpaper.UserParamsProvider;

import account.AccountManager;

import app.json.JsonAnalysis;

public class ThemeNetControlImp implements ThemeNetControl {
    private static final String TAG = "ThemeNetControlImp";
    /**
     * Shared by several request methods. reqWeeklyDetails replaces it with a fresh object, while
     * the user-param paths pass the previous value into addUserParams and keep whatever it
     * returns.
     */
    private HttpParams param;
    private Gson gson;
    /**
     * Weak so that pending requests do not keep the context alive. onDestroy clears and nulls it,
     * after which getContext and isReferenceCleared report it as gone.
     */
    private WeakReference<Context> mReference;
    /**
     * Built once in the constructor and attached to every request, so later changes to locale or
     * IMSI are not reflected until a new instance is made.
     */
    private HttpHeaders headers;
    /**
     * Set only when the constructor's addUserParams flag is true. The praise-history, praise and
     * download-record paths read it.
     */
    private UserParamsProvider accountRelationInfo;

    /**
     * Flags accepted by cancelRequest; any other value cancels nothing.
     */
    public static final int WEEKLY_REQUEST = 1;
    public static final int WALLPAPER_REQUEST = 2;

    public ThemeNetControlImp(Context context) {
        this(context, true);
    }

    /**
     * The context is stored first because the resolution header needs getContext. The language
     * code is lowercased with the same default locale it came from.
     */
    public ThemeNetControlImp(Context context, boolean addUserParams) {
        mReference = new WeakReference<Context>(context);
        if (addUserParams) {
            accountRelationInfo = new UserParamsProvider();
        }
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();
        headers = new HttpHeaders();
        headers.put("brand", String.valueOf(1));
        headers.put("resolution", String.valueOf(AppEnvironment.getDensityLevel(getContext())));
        headers.put("model", AppEnvironment.getDeviceModel());
        headers.put("version", String.valueOf(150102034));
        headers.put("osVersion", ThemeUtilities.getOsVersion());
        // The mcc header is sent only when the IMSI is non-empty, so the server sees no empty
        // value.
        if (!TextUtils.isEmpty(AppEnvironment.getImsi())) {
            headers.put("mcc", AppEnvironment.getImsi());
        }
        if (lang != null) {
            headers.put("lang", lang.toLowerCase(locale));
        }
    }

    @Override
    public void reqUserPraiseHistory(HttpCallBack callBack) {
        // Returns without calling the callback, so a caller waiting on it gets nothing after the
        // context is gone.
        if (getContext() == null)
            return;
        getUserPraiseHistory(callBack);
    }

    private void getUserPraiseHistory(HttpCallBack callBack) {
        getUserPraiseHistory(callBack, AccountManager.getInstance().isLoggedIn());
    }

    @Override
    public void getThemeConfigData() {
        // Unlike the sibling methods, this one tolerates a null AccountManager instance and then
        // treats the user as logged out, which disables the 401 retry.
        getThemeConfigData(AccountManager.getInstance() != null ? AccountManager.getInstance().isLoggedIn() : false);
    }

    @Override
    public void getWallpapers(int page, int psize, String sort, String type, String imc, HttpCallBack callBack) {
        getWallpapers(page, psize, sort, type, imc, callBack, AccountManager.getInstance().isLoggedIn());
    }

    @Override
    public void recordDownload(int resId) {
        // Goes to recordNewDownload, an anonymous GET, rather than the login-checked
        // recordDownload overload, so no login check or token refresh happens here.
        recordNewDownload(resId);
    }

    @Override
    public void reqPraiseRecord(int resId, int upFlag, int movement, PraiseHttpCallBack callBack) {
        reqPraiseRecord(resId, upFlag, movement, callBack, AccountManager.getInstance().isLoggedIn());
    }

    @Override
    public void reqWeeklyDetails(int pageNum, int pageSize, HttpCallBack callBack) {
        reqWeeklyDetails(pageNum, pageSize, callBack, AccountManager.getInstance().isLoggedIn());
    }

    /**
     * Posts the user params with the login token. checkAccount is true only on the first attempt
     * from a logged-in user, which limits the token refresh to one retry.
     */
    private void getUserPraiseHistory(HttpCallBack callBack, boolean checkAccount) {
        param = accountRelationInfo.addUserParams(getContext(), callBack, param);
        // The callback is handed to addUserParams; if that yields null, this method sends nothing
        // and does not call the callback itself.
        if (param == null)
            return;

        String authLoginToken = AccountManager.getInstance().getLoginToken();
        OkGo.post(HttpUrlUtils.getQueryUserIdUrl()).params(param)
                .headers(headers)
                .headers("Authorization", authLoginToken)
                .headers("App-Id", AccountManager.getInstance().getAppId())
                .headers("Account-Type", "PalmId")
                .tag("reqUserPraiseHistory")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String str, Call call, Response response) {
                        // Drops the result when the context has been cleared, so a torn-down
                        // caller gets no callback.
                        if (isReferenceCleared())
                            return;
                        if (DebugConfig.debugEnabled)
                            Log.d(TAG, "reqUserPraiseHistory>>>>>onSuccess:" + str);
                        int status = JsonAnalysis.parseStatus(str);
                        // Success passes the raw JSON string. Any other parsed status is forwarded
                        // as the failure code, for example fail(500, "").
                        if (status == 200) {
                            callBack.success(str, status);
                        } else {
                            callBack.fail(status, "");
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        if (isReferenceCleared())
                            return;
                        if (DebugConfig.debugEnabled)
                            Log.d(TAG, "reqUserPraiseHistory>>>>>onError:" + e);
                        // Only a 401 on the first attempt refreshes the token and retries with
                        // checkAccount false. A second 401, or any other error, ends in fail(-1).
                        if (response != null && response.code() == 401 && checkAccount) {
                            AccountManager.getInstance().refreshToken(new Runnable() {
                                @Override
                                public void run() {
                                    getUserPraiseHistory(callBack, false);
                                }
                            });
                        } else {
                            callBack.fail(-1, "");
                        }
                        HttpUrlUtils.closeResponse(response);
                    }
                });
    }

    /*-----------------------------handle config data---------------------------------------*/
    public void getThemeConfigData(boolean checkAccount) {
        // Does not check the weak context; it writes the result through ThemeManager's context, so
        // config is still applied after onDestroy.
        OkGo.get(HttpUrlUtils.getCheckConfigUrl())
                .headers(headers)
                .params("model", AppEnvironment.getDeviceModel())
                .params("imsiCode", AppEnvironment.getImsi())
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String str, Call call, Response response) {
                        if (DebugConfig.debugEnabled)
                            Log.d(TAG, "getThemeConfigData>>>>>onSuccess:str--------" + str);
                        if (ThemeManager.getContext()!=null) ConfigUtil.initConfig(ThemeManager.getContext(), str, false);
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // The fallback initConfig runs on every error, including a 401 that then
                        // triggers a retry, so the config may be initialised twice.
                        if (ThemeManager.getContext()!=null) ConfigUtil.initConfig(ThemeManager.getContext(), "", true);
                        if (response != null && response.code() == 401 && checkAccount) {
                            AccountManager.getInstance().refreshToken(new Runnable() {
                                @Override
                                public void run() {
                                    getThemeConfigData(false);
                                }
                            });
                        }
                        HttpUrlUtils.closeResponse(response);
                    }
                });
    }

    /*-----------------------------handle online---------------------------------------*/
    public void getWallpapers(int page, int psize, String sort, final String type,
                              String imc, final HttpCallBack callBack, boolean checkAccount) {
        // The URL doubles as the request tag, which is what cancelRequest(WALLPAPER_REQUEST)
        // cancels.
        final String url = HttpUrlUtils.getWallpaperQueryUrl();
        PostRequest request = OkGo.post(url).tag(url)
                .params("pageNum", page)
                .params("pageSize", psize)
                .headers(headers);
        // type and sort are optional; null leaves the parameter out rather than sending an empty
        // value.
        if (type != null) {
            request.params("type", type);
        }
        if (sort != null) {
            request.params("sort", sort);
        }
        request.params("brand", 1);

        request.tag(url)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String json, Call call, Response response) {
                        if (isReferenceCleared())
                            return;
                        if (DebugConfig.debugEnabled) Log.d(TAG, "getWallpapers>>>onSuccess json=" + json);
                        if (!TextUtils.isEmpty(json)) {
                            if (gson == null) gson = new Gson();
                            // Two checks must pass: the raw status must be 200, and the
                            // deserialized response must also report 200 with non-null data.
                            // Otherwise control falls through to fail(-3).
                            if (JsonAnalysis.parseStatus(json) == 200) {
                                try {
                                    WallpaperListResponse listResponse = gson.fromJson(json, WallpaperListResponse.class);
                                    if (listResponse != null && 200 == listResponse.getStatus() && listResponse.getData() != null) {
                                        callBack.success(listResponse, 200);
                                        return;
                                    }
                                } catch (Exception e) {
                                    if (DebugConfig.debugEnabled)
                                        Log.d(TAG, "getWallpapers parse json error=" + e);
                                }
                            }
                        }

                        // Reached for an empty body, a non-200 status, missing data or a parse
                        // exception; all of them report -3.
                        callBack.fail(-3, "");
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        if (isReferenceCleared())
                            return;
                        if (DebugConfig.debugEnabled) Log.d(TAG, "etWallpapers>>>onError");
                        // Same single-retry rule as the other methods. The retry reuses every
                        // original argument with checkAccount false.
                        if (response != null && response.code() == 401 && checkAccount) {
                            AccountManager.getInstance().refreshToken(new Runnable() {
                                @Override
                                public void run() {
                                    getWallpapers(page, psize, sort, type, imc, callBack, false);
                                }
                            });
                        } else {
                            callBack.fail(-3, "");
                        }
                        HttpUrlUtils.closeResponse(response);
                    }
                });
    }

    /**
     * Fire-and-forget. It reports no result and runs only when checkLogin answers true, so a
     * failed login check sends nothing.
     */
    public void recordDownload(final int resId, boolean checkAccount) {
        if (getContext() == null)
            return;
        AccountManager.getInstance().checkLogin(isOk -> {
            if (isOk) {
                param = accountRelationInfo.addUserParams(getContext(), null, param);
                HttpParams upParam = new HttpParams();
                // If addUserParams yields null, a fresh HttpParams is used, so resId is still
                // posted without user params.
                if (param != null) {
                    upParam = param;
                }
                upParam.put("resId", resId + "");

                String authLoginToken = AccountManager.getInstance().getLoginToken();
                OkGo.post(HttpUrlUtils.getPutDownloadUrl()).params(upParam)
                        .headers(headers)
                        .headers("Authorization", authLoginToken)
                        .headers("App-Id", AccountManager.getInstance().getAppId())
                        .headers("Account-Type", "PalmId")
                        .execute(new StringCallback() {
                            @Override
                            public void onSuccess(String str, Call call, Response response) {
                            }

                            @Override
                            public void onError(Call call, Response response, Exception e) {
                                // Errors other than a first-attempt 401 are ignored apart from
                                // closing the response.
                                if (response != null && response.code() == 401 && checkAccount) {
                                    AccountManager.getInstance().refreshToken(new Runnable() {
                                        @Override
                                        public void run() {
                                            recordDownload(resId, false);
                                        }
                                    });
                                }
                                HttpUrlUtils.closeResponse(response);
                            }
                        });
            }
        });
    }

    public void reqPraiseRecord(final int resId, final int upFlag, final int movement, final PraiseHttpCallBack callBack,
                                final boolean checkAccount) {
        if (getContext() == null)
            return;

        // A null result stops the request silently; the callback is not told.
        param = accountRelationInfo.addUserParams(getContext(), null, param);
        if (param == null)
            return;

        String url;
        // Only 0 selects the cancel endpoint. Every other value, for example 1 or 2, sets the
        // praise.
        if (upFlag == 0) {
            url = HttpUrlUtils.getCancelPraiseUrl();
        } else {
            url = HttpUrlUtils.getPutPraiseUrl();
        }

        // resId is put on the shared param object, not on a copy.
        param.put("resId", resId + "");
        String authLoginToken = AccountManager.getInstance().getLoginToken();

        if (DebugConfig.debugEnabled)
            Log.d(TAG, "reqPraiseRecord>>>>>params:" + new Gson().toJson(param) + "----------->AppId="
                    + AccountManager.getInstance().getAppId());
        // The 3000 ms connect, read and write timeouts override the client defaults for this
        // request only. The URL tag lets cancelUserPraiseHistory stop it.
        OkGo.post(url).params(param)
                .headers(headers)
                .headers("Authorization", authLoginToken)
                .headers("App-Id", AccountManager.getInstance().getAppId())
                .headers("Account-Type", "PalmId")
                .tag(url)
                .connTimeOut(3000L).readTimeOut(3000L).writeTimeOut(3000L)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String str, Call call, Response response) {
                        if (isReferenceCleared())
                            return;
                        if (DebugConfig.debugEnabled)
                            Log.d(TAG, "reqPraiseRecord>>>>>onSuccess: \n" + (TextUtils.isEmpty(str)
                                    ? "response is null" : str) + "------------->" + new Gson().toJson(call.request()));
                        // Starts at -1, so an empty body, malformed JSON or a missing "status" key
                        // all end in fail(-1).
                        int status = -1;
                        if (!TextUtils.isEmpty(str)) {
                            try {
                                JSONObject jb = new JSONObject(str);
                                status = jb.getInt("status");
                            } catch (JSONException e) {
                                // unparsable body: status stays -1
                            }
                        } else {
                            str = "";
                        }
                        if (status == 200) {
                            callBack.success(str, status);
                        } else {
                            callBack.fail(-1, "");
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        if (isReferenceCleared())
                            return;

                        if (DebugConfig.debugEnabled)
                            Log.d(TAG, "reqPraiseRecord>>>>>onError:" + e.getMessage() + "------------->" + new Gson().toJson(call.request()));
                        // Reads the error body only for debug logging.
                        if (response != null && DebugConfig.debugEnabled) {
                            String str;
                            try {
                                str = response.body().string();
                            } catch (Exception e1) {
                                str = e1.toString();
                            }
                            Log.d(TAG, "reqPraiseRecord>>>>>reponse:" + str);

                        }

                        // A first-attempt 401 triggers one refresh and retry; any other error
                        // reports fail(-1).
                        if (response != null && response.code() == 401 && checkAccount) {
                            AccountManager.getInstance().refreshToken(new Runnable() {
                                @Override
                                public void run() {
                                    reqPraiseRecord(resId, upFlag, movement, callBack, false);
                                }
                            });
                        } else {
                            callBack.fail(-1, "");
                        }
                        HttpUrlUtils.closeResponse(response);
                    }
                });
    }

    public void reqWeeklyDetails(final int pageNum, final int pageSize, final HttpCallBack callBack, boolean checkAccount) {
        if (getContext() == null)
            return;
        // Replaces the shared param with a fresh object, so no user params or earlier resId are
        // sent with this request.
        param = new HttpParams();
        param.put("pageNum", pageNum);
        param.put("pageSize", pageSize);
        // Resolution goes both in the form params and, from the constructor, in the headers.
        param.put("resolution", AppEnvironment.getDensityLevel(getContext()));
        final String url = HttpUrlUtils.getWeeklyQueryUrl();
        OkGo.post(url).params(param).headers(headers)
                .tag(url)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String str, Call call, Response response) {
                        if (isReferenceCleared())
                            return;
                        if (DebugConfig.debugEnabled)
                            Log.d(TAG, "reqWeeklyDetails>>>>>onSuccess:" + (TextUtils.isEmpty(str)
                                    ? "response is null" : str));
                        int status = JsonAnalysis.parseStatus(str);
                        // A 200 status whose body fails to deserialize, or whose parsed status is
                        // not 200, falls through to fail(-1) with the HTTP message.
                        if (status == 200) {
                            try {
                                if (gson == null) gson = new Gson();
                                WeeklyDetailsResponse weeklyDetails = gson.fromJson(str, WeeklyDetailsResponse.class);
                                if (weeklyDetails != null && weeklyDetails.getStatus() == 200) {
                                    callBack.success(weeklyDetails, weeklyDetails.getStatus());
                                    return;
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "Fail>>>>> " + e.getMessage());
                            }
                            callBack.fail(-1, response.message());
                        } else {
                            // Non-200 statuses are translated by HttpUrlUtils.parseErrorCode
                            // before reaching the callback.
                            callBack.fail(HttpUrlUtils.parseErrorCode(status), "");
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        if (isReferenceCleared())
                            return;
                        if (DebugConfig.debugEnabled) Log.d(TAG, "reqWeeklyDetails>>>>>onError:" + e.getMessage());
                        // A first-attempt 401 triggers one refresh and retry. Any other error
                        // forwards the exception message with code -1.
                        if (response != null && response.code() == 401 && checkAccount) {
                            AccountManager.getInstance().refreshToken(new Runnable() {
                                @Override
                                public void run() {
                                    reqWeeklyDetails(pageNum, pageSize, callBack, false);
                                }
                            });
                        } else {
                            callBack.fail(-1, e.getMessage());
                        }
                        HttpUrlUtils.closeResponse(response);
                    }
                });
    }

    private Context getContext() {
        // Returns null both after onDestroy nulls the reference and after the context has been
        // collected.
        return mReference != null ? mReference.get() : null;
    }

    private boolean isReferenceCleared() {
        // Checks both cases getContext covers; the callbacks use it so that no result reaches a
        // torn-down caller.
        return mReference == null || mReference.get() == null;
    }

    @Override
    public void cancelRequest(int flag) {
        // Tags match the tag(url) calls in reqWeeklyDetails and getWallpapers. For example, flag 1
        // cancels weekly requests and flag 3 does nothing.
        String url = null;
        if (WEEKLY_REQUEST == flag) {
            url = HttpUrlUtils.getWeeklyQueryUrl();
            OkGo.getInstance().cancelTag(url);
        } else if (WALLPAPER_REQUEST == flag) {
            url = HttpUrlUtils.getWallpaperQueryUrl();
            OkGo.getInstance().cancelTag(url);
        }
    }

    @Override
    public void cancelUserPraiseHistory() {
        // The literal must match the one given to tag in getUserPraiseHistory. The praise URLs match
        // the tag(url) in reqPraiseRecord.
        OkGo.getInstance().cancelTag("reqUserPraiseHistory");
        OkGo.getInstance().cancelTag(HttpUrlUtils.getCancelPraiseUrl());
        OkGo.getInstance().cancelTag(HttpUrlUtils.getPutPraiseUrl());
    }

    @Override
    public void onDestroy() {
        // Clearing and nulling the reference makes later guarded calls return early and in-flight
        // callbacks drop their results.
        if (mReference != null) {
            mReference.clear();
            mReference = null;
        }
    }

    public void recordNewDownload(int resId) {
        if (getContext() == null)
            return;

        // Uses getAuthToken rather than getLoginToken, and is sent whether or not the user is
        // logged in.
        String authLoginToken = AccountManager.getInstance().getAuthToken();
        HttpParams upParam = new HttpParams();
        upParam.put("resId", resId + "");
        int USER_AGENT_LEN = 63;
        // The mask is (1L << 63) - 1, all bits but the sign bit, so the random part lies in 0 to
        // Long.MAX_VALUE. The current time in milliseconds is then added to it.
        long tempUserId = (UUID.randomUUID().getMostSignificantBits() & (1L << USER_AGENT_LEN) - 1) + System.currentTimeMillis();
        upParam.put("userid", tempUserId);
        OkGo.get(HttpUrlUtils.getDownloadRecordUrl()).params(upParam)
                .headers(headers)
                .headers("Authorization", authLoginToken)
                .headers("App-Id", AccountManager.getInstance().getAppId())
                .headers("Account-Type", "PalmId")
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String str, Call call, Response response) {
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // Errors are ignored; nothing is retried or reported.
                        super.onError(call, response, e);
                    }
                });
    }
}
