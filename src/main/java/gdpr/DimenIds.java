/*
 * Dimension resource ids kept as static ints. PrivacyDialogFragment reads announcementMaxHeight
 * through getDimensionPixelSize to cap the announcement height in compact windows.
 */
package gdpr;

/**
 * The fields are public and non-final, so a caller can reassign an id before a dialog is built,
 * and that value is used from then on.
 */
public abstract class DimenIds {
    public static int footerHeight = 2131166346;
    public static int iconSize = 2131166342;
    public static int titleTextSize = 2131166252;
    public static int bodyTextSize = 2131166255;
    public static int buttonTextSize = 2131166336;
    public static int linkTextSize = 2131166337;
    public static int dialogMarginSmall = 2131166138;
    public static int dialogMarginMedium = 2131166200;
    public static int dialogMarginLarge = 2131166216;
    public static int dialogPaddingSmall = 2131166217;
    public static int dialogPaddingMedium = 2131166218;
    public static int dialogPaddingLarge = 2131166219;
    public static int buttonHeight = 2131166220;
    public static int buttonMinWidth = 2131166221;
    public static int announcementMaxHeight = 2131166353;
}
