package account;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.transsion.palmsdk.PalmID;
import com.transsion.palmsdk.data.PalmAuthResult;
import com.transsion.xaccounter.PalmIDProfile;
import com.transsion.xaccounter.Profile;
import com.transsion.xuanniao.account.model.data.AccountRes;
import com.transsion.xuanniao.account.model.data.Config;

import java.security.KeyPairGenerator;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import core.SignatureKey;
import http.HttpClient;
import net.ApiPaths;
import net.NameEditDialog;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import session.AccountLogout;
import velbelor.PalmIdConfig;

/**
 * The signed-in account: key registration, tokens, the saved profile and the login state. All of
 * it lives in the "AccountPrefs" preferences, which the account screens also read and write
 * directly ("is_logged_in", "key_refresh_time"). The theme screens call it without a context; it
 * then uses the application that HttpClient was set up with, else the last context it was given.
 */
public class AccountManager implements IAccount, AccountSession {

    /**
     * Answers a login check with true when someone is signed in.
     */
    public interface LoginCallback {
        void onResult(boolean loggedIn);
    }

    private static final AccountManager sInstance = new AccountManager();

    /**
     * The same instance as getInstance(), under the names the account screens use.
     */
    public static abstract class Holder {
        public static AccountManager INSTANCE = sInstance;
        public static AccountManager instance = sInstance;
    }

    public static abstract class AccountManagerHolder {
        public static AccountManager INSTANCE = sInstance;
        public static AccountManager instance = sInstance;
    }

    public static final String PREFS = "AccountPrefs";
    private static final String KEY_LOGGED_IN = "is_logged_in";
    private static final String KEY_REFRESH_TIME = "key_refresh_time";
    public static final String KEY_TOKEN = "key_token";
    private static final String KEY_REFRESH_TOKEN = "key_refresh_token";
    public static final String KEY_XUANNIAO_ID = "key_xuanniao_id";
    private static final String KEY_ACCOUNT = "key_account";
    private static final String KEY_ID = "key_id";
    private static final String KEY_PUBLIC_KEY = "key_public_key";
    private static final String KEY_APPLIED = "key_applied";

    /**
     * Requests are signed only while this is set (see CommReq).
     */
    public SignatureKey signatureKey;

    private Context appContext;
    private Config config;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static AccountManager getInstance() {
        return sInstance;
    }

    /**
     * The account preferences of the given context's application, which also becomes the context
     * of the calls that come without one.
     */
    private SharedPreferences prefs(Context context) {
        Context app = context.getApplicationContext();
        SharedPreferences prefs = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        appContext = app;
        return prefs;
    }

    private Context context() {
        Context app = HttpClient.getAppContext();
        return app != null ? app : appContext;
    }

    // ---- key registration ----

    public boolean hasConfig(Context context) {
        return prefs(context).getBoolean(KEY_APPLIED, false);
    }

    /**
     * Marks whether the server accepted this install's key (apply-key).
     */
    public void updateConfig(Context context, boolean applied) {
        prefs(context).edit().putBoolean(KEY_APPLIED, applied).apply();
    }

    /**
     * The id this install's key is registered under, made once.
     */
    public String getKeyId(Context context) {
        SharedPreferences prefs = prefs(context);
        String keyId = prefs.getString(KEY_ID, null);
        if (keyId == null) {
            keyId = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_ID, keyId).apply();
        }
        return keyId;
    }

    /**
     * The public key sent with apply-key, an RSA key made once per install (X.509, base64). Null
     * when none can be made.
     */
    public String getPublicKey(Context context) {
        SharedPreferences prefs = prefs(context);
        String publicKey = prefs.getString(KEY_PUBLIC_KEY, null);
        if (publicKey == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(1024);
                publicKey = Base64.encodeToString(generator.generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);
                prefs.edit().putString(KEY_PUBLIC_KEY, publicKey).apply();
            } catch (Exception e) {
                Log.d("com.palm.id.log", Log.getStackTraceString(e));
            }
        }
        return publicKey;
    }

    // ---- tokens ----

    public void init(Context context) {
        loadConfig(context);
    }

    public void bind(Context context) {
        loadConfig(context);
    }

    /**
     * Reads the stored tokens into getConfig(); with no token stored the config is null.
     */
    public void loadConfig(Context context) {
        SharedPreferences prefs = prefs(context);
        String token = prefs.getString(KEY_TOKEN, null);
        if (TextUtils.isEmpty(token)) {
            config = null;
        } else {
            Config loaded = new Config();
            loaded.token = token;
            loaded.refreshToken = prefs.getString(KEY_REFRESH_TOKEN, "");
            config = loaded;
        }
    }

    public Config getConfig() {
        return config;
    }

    public String getRefreshToken(Context context) {
        return prefs(context).getString(KEY_REFRESH_TOKEN, "");
    }

    public void saveTokens(Context context, String accessToken, String refreshToken) {
        prefs(context).edit().putString(KEY_TOKEN, accessToken).putString(KEY_REFRESH_TOKEN, refreshToken).apply();
        loadConfig(context);
    }

    /**
     * Keeps the token and account id handed over at sign-in. The login flag is the caller's.
     */
    public void saveLogin(Context context, String token, String xuanniaoId) {
        prefs(context).edit().putString(KEY_TOKEN, token).putString(KEY_XUANNIAO_ID, xuanniaoId).apply();
        loadConfig(context);
    }

    /**
     * Forgets the account and its tokens; the key registration stays.
     */
    public void clearAccount(Context context) {
        prefs(context).edit().remove(KEY_TOKEN).remove(KEY_REFRESH_TOKEN).remove(KEY_XUANNIAO_ID)
                .remove(KEY_ACCOUNT).apply();
        config = null;
    }

    // ---- the saved account ----

    /**
     * The account last saved, or null.
     */
    public AccountRes getAccount(Context context) {
        String json = prefs(context).getString(KEY_ACCOUNT, null);
        return json == null ? null : new Gson().fromJson(json, AccountRes.class);
    }

    public AccountRes getAccountInfo(Context context) {
        return getAccount(context);
    }

    public AccountRes getAccountRes(Context context) {
        return getAccount(context);
    }

    public AccountRes loadAccount(Context context) {
        return getAccount(context);
    }

    /**
     * Loads the tokens as loadConfig does and returns the saved account.
     */
    public AccountRes load(Context context) {
        loadConfig(context);
        return getAccount(context);
    }

    public void saveAccount(Context context, AccountRes account) {
        SharedPreferences.Editor editor = prefs(context).edit().putString(KEY_ACCOUNT, new Gson().toJson(account));
        if (account != null && account.xuanniaoId != null) {
            editor.putString(KEY_XUANNIAO_ID, account.xuanniaoId);
        }
        editor.apply();
    }

    public void save(Context context, AccountRes account) {
        saveAccount(context, account);
    }

    // ---- request keys ----

    /**
     * A new key set for one encrypted request.
     */
    public RequestContext newRequestContext() {
        return new RequestContext();
    }

    public RequestContext getSessionKeys() {
        return newRequestContext();
    }

    public RequestContext createRequestContext() {
        return newRequestContext();
    }

    public RequestContext getRequestContext() {
        return newRequestContext();
    }

    // ---- the account as the theme screens see it ----

    public boolean isLoggedIn() {
        Context context = context();
        return context != null && prefs(context).getBoolean(KEY_LOGGED_IN, false);
    }

    /**
     * The signed-in profile; an empty one (open id 0) when no one is signed in. A missing avatar
     * is an empty text, as the Kotlin callers take it.
     */
    @Override
    public Profile getProfile() {
        PalmIDProfile profile = new PalmIDProfile();
        profile.avatarUrl = "";
        Context context = context();
        if (context == null || !isLoggedIn()) {
            return profile;
        }
        profile.accessToken = getToken();
        AccountRes account = getAccount(context);
        if (account != null) {
            profile.accountOpenId = toOpenId(account.openId, account.xuanniaoId);
            profile.username = account.username;
            profile.nickname = account.nickname;
            profile.avatarUrl = account.avatarUrl != null ? account.avatarUrl : "";
        }
        return profile;
    }

    /**
     * The numeric open id, else the numeric account id, else 0.
     */
    private static long toOpenId(String openId, String xuanniaoId) {
        for (String id : new String[] {openId, xuanniaoId}) {
            try {
                if (id != null) {
                    return Long.parseLong(id);
                }
            } catch (NumberFormatException ignored) {
            }
        }
        return 0;
    }

    /**
     * The access token sent as Authorization; empty when there is none.
     */
    public String getToken() {
        Context context = context();
        return context == null ? "" : prefs(context).getString(KEY_TOKEN, "");
    }

    public String getLoginToken() {
        return getToken();
    }

    public String getAuthToken() {
        return getToken();
    }

    /**
     * The id of this app at the account server, sent as App-Id.
     */
    public String getAppId() {
        return PalmIdConfig.InstanceHolder.INSTANCE.appName;
    }

    public String getClientId() {
        return getAppId();
    }

    @Override
    public void observeLogin(LoginCallback callback) {
        callback.onResult(isLoggedIn());
    }

    public void addLoginCallback(LoginCallback callback) {
        callback.onResult(isLoggedIn());
    }

    public void addLoginStateListener(LoginCallback callback) {
        callback.onResult(isLoggedIn());
    }

    public void addProfileListener(LoginCallback callback) {
        callback.onResult(isLoggedIn());
    }

    public void checkLoginState(LoginCallback callback) {
        callback.onResult(isLoggedIn());
    }

    public void checkLoginStatus(LoginCallback callback) {
        callback.onResult(isLoggedIn());
    }

    public void checkLogin(LoginCallback callback) {
        callback.onResult(isLoggedIn());
    }

    public void checkNetConfig(LoginCallback callback) {
        callback.onResult(isLoggedIn());
    }

    @Override
    public void fetchProfile(AccountApi.ProfileListener listener) {
        listener.onProfileLoaded(isLoggedIn() ? getProfile() : null);
    }

    /**
     * Signs in through the Palm ID SDK, which opens the sign-in; the callback hears the outcome.
     * While an account is signed in, the SDK opens its account centre instead.
     */
    @Override
    public void login(Activity activity, AccountCallback callback) {
        Context context = activity != null ? activity : context();
        if (context == null) {
            if (callback != null) {
                callback.onFailure(40105, "not login");
            }
            return;
        }
        prefs(context);
        if (activity != null && PalmID.getInstance(context).isLoggedIn()) {
            PalmID.getInstance(context).openPalmCenter(activity, activity.getClass().getSimpleName());
            return;
        }
        PalmID.getInstance(context).authorize(context, new PalmID.AuthCallback() {
            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorMessage);
                }
            }

            @Override
            public void onSuccess(PalmAuthResult result) {
                if (callback != null) {
                    callback.onSuccess(getProfile());
                }
            }
        });
    }

    /**
     * True when a signed-in account has a refresh token to renew its access token with.
     */
    public boolean canRefreshToken() {
        Context context = context();
        return isLoggedIn() && !TextUtils.isEmpty(getRefreshToken(context));
    }

    /**
     * Renews the access token in the background, then runs onDone on the main thread whether or
     * not the renewal worked, so the caller's retry reports its own result. A 400006 answer (the
     * session has ended) signs the account out.
     */
    public void refreshToken(final Runnable onDone) {
        final Context context = context();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (context != null) {
                    renewToken(context);
                }
                if (onDone != null) {
                    mainHandler.post(onDone);
                }
            }
        });
    }

    public void refreshAndRun(Runnable onDone) {
        refreshToken(onDone);
    }

    private void renewToken(Context context) {
        JsonObject body = new JsonObject();
        body.addProperty("refreshToken", getRefreshToken(context));
        Request request = new Request.Builder().url(ApiPaths.buildUrl("/sdk/login/refresh-token"))
                .post(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString())).build();
        try (Response response = NameEditDialog.client(context).newCall(request).execute()) {
            JsonObject json = new Gson().fromJson(response.body().string(), JsonObject.class);
            if (response.isSuccessful() && json != null && json.has("accessToken")) {
                saveTokens(context, json.get("accessToken").getAsString(),
                        json.has("refreshToken") ? json.get("refreshToken").getAsString() : getRefreshToken(context));
                prefs(context).edit().putLong(KEY_REFRESH_TIME, System.currentTimeMillis()).apply();
            } else if (response.code() == 400 && json != null && json.has("code") && json.get("code").getAsInt() == 400006) {
                AccountLogout.logout(context);
            }
        } catch (Exception e) {
            Log.d("com.palm.id.log", Log.getStackTraceString(e));
        }
    }
}
