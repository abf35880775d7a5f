package session;

import android.content.Context;
import android.content.Intent;

/**
 * Whether this app hosts the account centre itself, so a lost session can reopen it.
 */
public abstract class SessionChecker {

    public static boolean canOpenUserCenter(Context context) {
        Intent intent = new Intent().setClassName(context,
                "com.transsion.xuanniao.account.center.view.UserCenterActivity");
        return context.getPackageManager().resolveActivity(intent, 0) != null;
    }
}
