/*
 * Two non-final public static ints, so any caller may reassign them.
 */
package app.common;

public abstract class CommonResIds {
    
    public static int firstRes = 2131166742;
    public static int secondRes = 2131166744;
}
