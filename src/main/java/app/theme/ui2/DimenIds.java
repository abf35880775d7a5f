/*
 * Holds integer identifiers of dimension resources as public static fields that are not final.
 */
package app.theme.ui2;

public abstract class DimenIds {
    /**
     * CornerBackgroundHelper insets its pressed shape by this dimension on every side.
     */
    public static int smallPadding = 2131166385;
    public static int mediumPadding = 2131166386;
    /**
     * Radius that clipDefaultCorners passes to clipCorners.
     */
    public static int defaultRadius = 2131166387;
    /**
     * Radius of all four corners of the pressed shape in createBackground.
     */
    public static int largeRadius = 2131166388;
    public static int itemSpacing = 2131166392;
    public static int iconSize = 2131166393;
    public static int titleSize = 2131166394;
    public static int subtitleSize = 2131166395;
    public static int captionSize = 2131166397;
    public static int marginStart = 2131166398;
    public static int marginEnd = 2131166399;
    public static int marginTop = 2131166400;
    public static int marginBottom = 2131166402;
    public static int buttonHeight = 2131166403;
    public static int buttonWidth = 2131166404;
    public static int strokeWidth = 2131166405;
    public static int cardElevation = 2131166406;
    public static int toolbarHeight = 2131166408;
    public static int dialogWidth = 2131166409;
    public static int dialogPadding = 2131166410;
    public static int listSpacing = 2131166416;
    public static int maxWidth = 2131166537;
}
