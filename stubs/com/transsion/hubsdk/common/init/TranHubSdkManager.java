// Stand-in for the maker's system hub SDK entry (com.transsion.hubsdk TranHubSdkManager): keeps the
// application context that the hub's API classes read the platform through.
package com.transsion.hubsdk.common.init;

import android.content.Context;

public class TranHubSdkManager {
    private static final TranHubSdkManager INSTANCE = new TranHubSdkManager();

    private volatile Context context;

    public static TranHubSdkManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
