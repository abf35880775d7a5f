/*
 * Holds one app's class name, package name, icon, index and enabled flag, and orders instances by
 * package name and then by class name, so a sorted collection groups the activities of each
 * package together.
 */
package app.apps;

import android.graphics.drawable.Drawable;

public class AppInfo implements Comparable {


    public String className;
    public String packageName;
    public Drawable icon;
    public int index;

    public boolean enabled = true;

    public AppInfo(String className, String pkg, int index, Drawable icon) {
        this.className = className;
        this.packageName = pkg;
        this.icon = icon;
        this.index = index;
    }

    @Override
    public int compareTo(Object object) {
        // Comparing with any object that is not an AppInfo throws ClassCastException at this cast.
        AppInfo appInfo = (AppInfo) object;
        int i = this.packageName.compareTo(appInfo.packageName);
        if (i != 0) {
            return i;
        }
        return this.className.compareTo(appInfo.className);
    }


    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("AppInfo{");
        sb.append("pkg='").append(packageName).append('\'');
        sb.append(", icon=").append(icon);
        sb.append('}');
        return sb.toString();
    }
}
