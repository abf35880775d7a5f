// Stand-in for the maker's push SDK service starter (com.transsion.push.utils.ServiceUtils): hands
// the bundle to the push intent service of this app, found by the action below; none is declared
// here, so on a device nothing runs and under Robolectric the started intent is recorded.
package com.transsion.push.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ServiceUtils {
    public static final String ACTION_PUSH_SERVICE = "com.transsion.push.action.TARGET_SERVICE";

    public static ComponentName startTargetIntentService(Context context, Bundle bundle) {
        Intent intent = new Intent(ACTION_PUSH_SERVICE);
        intent.setPackage(context.getPackageName());
        intent.putExtras(bundle);
        return context.startService(intent);
    }
}
