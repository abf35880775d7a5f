/*
 * Theme attribute ids read for the dialog theme and link color.
 */
package gdpr;

public abstract class AttrIds {
    public static int themeStyleAttr = 2130969189;
    public static int linkColorAttr = 2130968938;
}
