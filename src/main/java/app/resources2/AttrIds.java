/*
 * Holds two attribute resource IDs as static int fields for lookup by name.
 */
package app.resources2;

public abstract class AttrIds {

    public static int attrPrimary = 2130772036;

    public static int attrSecondary = 2130772037;
}
