/*
 * Reports whether some activity would handle a bare intent for the given action, and treats any
 * exception during the lookup as not resolvable.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

public abstract class IntentUtils {
    public static boolean isIntentResolvable(Context context, String action) {
        boolean resolvable;
        try {
            Intent intent = new Intent(action);
            // With MATCH_DEFAULT_ONLY, only activities that accept the default category count,
            // which is what an implicit startActivity call needs.
            ResolveInfo info = ThemeUtilities.getAppPackageManager(context).resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            resolvable = info != null;
        } catch (Exception ignored) {
            resolvable = false;
        }

        return resolvable;
    }
}
