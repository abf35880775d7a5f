package net;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The one OkHttp client of the account requests (NetClient). Connect and read time out after 40
 * seconds, as in PalmIdApi.
 */
public abstract class NameEditDialog {
    private static OkHttpClient client;

    public static synchronized OkHttpClient client(Context context) {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .connectTimeout(40, TimeUnit.SECONDS)
                    .readTimeout(40, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }
}
