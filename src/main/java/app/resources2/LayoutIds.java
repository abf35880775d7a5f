/*
 * Holds a single layout resource ID as a static int field.
 */
package app.resources2;

public abstract class LayoutIds {

    public static int layoutMain = 2131558612;
}
