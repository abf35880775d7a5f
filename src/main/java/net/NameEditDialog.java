package net;

import android.content.Context;
import android.text.TextUtils;

import java.util.concurrent.TimeUnit;

import account.AccountManager;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The one OkHttp client of the account requests (NetClient). Connect and read time out after 40
 * seconds, as in PalmIdApi. While an access token is stored, every request carries it as
 * "Authorization: Bearer <token>", as the auth screens send it.
 */
public abstract class NameEditDialog {
    private static OkHttpClient client;
    private static Context appContext;

    public static synchronized OkHttpClient client(Context context) {
        appContext = context.getApplicationContext();
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(40, TimeUnit.SECONDS)
                    .readTimeout(40, TimeUnit.SECONDS)
                    .addInterceptor(chain -> {
                        Request request = chain.request();
                        String token = appContext.getSharedPreferences(AccountManager.PREFS, Context.MODE_PRIVATE)
                                .getString(AccountManager.KEY_TOKEN, "");
                        if (!TextUtils.isEmpty(token) && request.header("Authorization") == null) {
                            request = request.newBuilder().header("Authorization", "Bearer " + token).build();
                        }
                        return chain.proceed(request);
                    })
                    .build();
        }
        return client;
    }
}
