/*
 * Holds integer identifiers of theme attribute resources as public static fields, which are not
 * final and can be reassigned.
 */
package app.theme.ui2;

public abstract class AttrIds {
    public static int backgroundAttr = 2130969639;
    public static int strokeAttr = 2130969695;
    public static int pressedColorAttr = 2130969791;
    public static int normalColorAttr = 2130969792;
    public static int radiusAttr = 2130969793;
}
