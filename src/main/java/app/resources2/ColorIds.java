/*
 * Holds four color resource IDs as static int fields that other code reads by name.
 */
package app.resources2;

public abstract class ColorIds {

    public static int colorOne = 2131100412;

    public static int colorTwo = 2131100790;

    public static int colorThree = 2131100976;

    public static int colorFour = 2131100977;
}
