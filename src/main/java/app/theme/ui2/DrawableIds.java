/*
 * Holds integer identifiers of drawable resources; CornerBackgroundHelper picks one as the normal
 * background according to its state argument.
 */
package app.theme.ui2;

public abstract class DrawableIds {
    public static int normalDrawable = 2131231428;
    public static int pressedDrawable = 2131231430;
    public static int selectedDrawable = 2131231433;
    public static int disabledDrawable = 2131231439;
    public static int focusedDrawable = 2131231445;
}
