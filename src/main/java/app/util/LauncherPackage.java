/*
 * Chooses the launcher package name from the ROM type. Three OS checks run in a fixed order, and
 * the first match decides. The first two checks switch to an upgrade package when
 * ro.offline_launcher_support is "1". Any other ROM yields an empty string.
 */
package app.util;

import app.recycler2.SystemPropertiesUtils;

public abstract class LauncherPackage {

    public static String pendingTabName = null;
    public static String customLauncherPackage;

    public static String getLauncherPackage() {
        if (AppEnvironment.isHiOs()) {
            // Only the exact string "1" selects the upgrade package; calling equals on the literal
            // also turns a null property into false.
            if ("1".equals(SystemPropertiesUtils.getProperty("ro.offline_launcher_support"))) {
                return "com.transsion.hilauncher.upgrade";
            }
            return "com.transsion.hilauncher";
        } else if (AppEnvironment.isXosRom()) {
            if ("1".equals(SystemPropertiesUtils.getProperty("ro.offline_launcher_support"))) {
                return "com.transsion.XOSLauncher.upgrade";
            }
            return "com.transsion.XOSLauncher";
        }else if(AppEnvironment.isItelOs()){
            return "com.transsion.itel.launcher";
        }
        return "";
    }

    public static void setCustomLauncherPackage(String customLauncherPackage) {
        LauncherPackage.customLauncherPackage = customLauncherPackage;
    }
}
