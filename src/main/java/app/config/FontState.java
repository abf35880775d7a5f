package app.config;

/**
 * What FontUtils.checkFontSupport found out about the installed font app, kept for the process.
 */
public abstract class FontState {
    /** The font app's package; MainActivity binds its service and FontSettingActivity shows it. */
    public static String pkgName;
    /** Set once isFontSupported has run the check, cleared by resetFontCheck. */
    public static boolean checked;
    public static boolean fontAppFound;
    public static boolean fontSupported;
    /** The font app shows its own tab inside this app. */
    public static boolean fontTab;
    public static boolean onlineView;
    public static boolean versionSupported;
    public static boolean languageSupported;
}
