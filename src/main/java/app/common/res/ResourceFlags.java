/*
 * Groups five literal int values, a through e, with four ids copied from the generated R.bool
 * class.
 */
package app.common.res;

import com.transsion.theme.R;

public abstract class ResourceFlags {
    public static int a = 2131034120;
    public static int b = 2131034121;
    public static int c = 2131034122;
    public static int d = 2131034123;
    public static int e = 2131034124;

    /**
     * These four are copied from R.bool when this class initializes, so they follow the resource
     * build rather than fixed literals.
     */
    public static int enableFlag = R.bool.enableFlag;
    public static int separateThemes = R.bool.separateThemes;
    public static int tintSystemBars = R.bool.tintSystemBars;
    public static int useThemeVariant = R.bool.useThemeVariant;
}
