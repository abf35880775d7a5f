/*
 * Color id used for links when the theme gives no link color.
 */
package gdpr;

public abstract class ColorIds {
    public static int fallbackLinkColor = 2131100723;
}
