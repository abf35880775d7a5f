package util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.WindowManager;

/**
 * Small app-level helpers of the account screens.
 */
public abstract class AppHelper {

    /**
     * While a password can be typed the window is secure: no screenshots, no recents preview.
     */
    public static void setPasswordMode(Activity activity, boolean passwordMode) {
        if (passwordMode) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /** The app's icon as the package manager draws it, or null when it has none. */
    public static Drawable getAppIcon(Context context, ApplicationInfo info) {
        return info.icon == 0 ? null : info.loadIcon(context.getPackageManager());
    }

    public static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
