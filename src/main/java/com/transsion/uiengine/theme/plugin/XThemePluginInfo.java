/*
 * Holds a theme plugin's package name, theme file path and icon size in public mutable fields.
 * toString prints all three, showing null strings as "null"; iconSize defaults to 0.
 */
package com.transsion.uiengine.theme.plugin;

public class XThemePluginInfo {
    public String packageName = null;
    public String themeFilePath = null;
    public int iconSize;

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("XThemePluginInfo{");
        sb.append("packageName='").append(packageName).append('\'');
        sb.append(", themeFilePath='").append(themeFilePath).append('\'');
        sb.append(", iconSize=").append(iconSize);
        sb.append('}');
        return sb.toString();
    }
}
