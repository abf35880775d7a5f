/*
 * Two non-final public static ints that any class may read or reassign.
 */
package app.common;

public abstract class PairResIds {
    
    public static int firstRes = 2131558726;
    public static int secondRes = 2131558727;
    
}
