/*
 * Holds integer identifiers of color resources; CornerBackgroundHelper resolves backgroundColor
 * for its press color and selectedColor for the selected state.
 */
package app.theme.ui2;

public abstract class ColorIds {
    public static int textPrimary = 2131100438;
    public static int textSecondary = 2131100754;
    public static int selectedColor = 2131100792;
    public static int backgroundColor = 2131100917;
    public static int dividerColor = 2131100991;
    public static int borderColor = 2131101008;
    public static int highlightColor = 2131101010;
    public static int shadowColor = 2131101015;
}
