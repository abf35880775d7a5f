/*
 * Backgrounds that createDialog sets on the dialog root for gesture, bottom and centered
 * placement.
 */
package gdpr;

public abstract class DrawableIds {
    public static int navigationGestureBackground = 2131231374;
    public static int bottomBackground = 2131231335;
    public static int centeredBackground = 2131231332;
}
