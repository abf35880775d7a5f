/*
 * Holds three view resource IDs as static int fields, for lookup by name.
 */
package app.resources2;

public abstract class ViewIds {

    public static int viewOne = 2131362683;

    public static int viewTwo = 2131362687;

    public static int viewThree = 2131362688;
}
