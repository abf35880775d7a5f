/*
 * Holds one style attribute resource identifier as a non-final static field.
 */
package app.theme.ui2;

public abstract class StyleAttrIds {
    public static int styleAttr = 2130772047;
}
