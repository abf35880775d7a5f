/*
 * Describes one launchable activity by package, class, label and ActivityInfo, and owns an
 * optional themed icon bitmap.
 */
package app.apps;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class LauncherItem {

    public String packageName;
    public String className;
    public String label;
    public ActivityInfo activityInfo;
    public String tag;
    public Drawable drawable;
    public Bitmap themeIcon;

    public LauncherItem(String packageName, String className, String label, ActivityInfo ai) {
        this.packageName = packageName;
        this.className = className;
        this.label = label;
        activityInfo = ai;
    }


    public LauncherItem() {
    }

    public Bitmap getThemeIcon() {
        return themeIcon;
    }

    public void setThemeIcon(Bitmap icon) {
        // Replacing the icon with a different bitmap, or with null, recycles the old one, so
        // callers must not keep using it; setting the same bitmap again does nothing.
        if (themeIcon != null && themeIcon != icon) {
            themeIcon.recycle();
        }
        themeIcon = icon;
    }

}
