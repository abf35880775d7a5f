/*
 * Layout ids that createDialog chooses between by OS generation, orientation, multi-window state
 * and screen size before inflating.
 */
package gdpr;

public abstract class LayoutIds {
    /**
     * 布局：默认，高版本
     */
    public static int layoutHigherDefault = 2131558613;
    /**
     * 布局：横屏或小窗，高版本
     */
    public static int layoutLandscape = 2131558614;
    /**
     * 布局：横屏或小窗，低版本
     */
    public static int layoutCompact = 2131558615;
    /**
     * 布局：小窗竖屏，高版本
     */
    public static int layoutSmallPortrait = 2131558616;

    /**
     * 布局：默认，低版本
     */
    public static int layoutLegacyDefault = 2131558617;
}
