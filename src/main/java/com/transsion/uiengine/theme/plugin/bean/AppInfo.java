/*
 * Bundles an app label, package name, version code and icon; instances sort by package, then by
 * name.
 */
package com.transsion.uiengine.theme.plugin.bean;

import android.graphics.drawable.Drawable;

public class AppInfo implements Comparable {
    public Drawable icon;
    public boolean isTheme = true;
    public String name;
    public String pkg;
    public int versionCode;

    public AppInfo(String name, String pkg, int versionCode, Drawable icon) {
        this.name = name;
        this.pkg = pkg;
        this.icon = icon;
        this.versionCode = versionCode;
    }

    /**
     * Casts without a check, so a non-AppInfo argument throws ClassCastException; a null pkg, or a
     * null name when packages tie, throws NullPointerException.
     */
    public int compareTo(Object obj) {
        AppInfo info = (AppInfo) obj;
        int result = this.pkg.compareTo(info.pkg);
        return result != 0 ? result : this.name.compareTo(info.name);
    }

    public String toString() {
        return "AppInfo{pkg='" + this.pkg + "', icon=" + this.icon + '}';
    }
}
