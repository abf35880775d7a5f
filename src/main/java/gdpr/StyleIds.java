/*
 * Theme ids: the dialog theme fallback and the Dialog window theme.
 */
package gdpr;

public abstract class StyleIds {
    public static int defaultThemeStyle = 2132018527;
    public static int builderThemeStyle = 2132018528;
}
