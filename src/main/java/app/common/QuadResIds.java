/*
 * Four non-final public static ints that any class may read or reassign.
 */
package app.common;

public abstract class QuadResIds {
    
    public static int firstRes = 2131363105;
    public static int secondRes = 2131363106;
    public static int thirdRes = 2131363107;
    public static int fourthRes = 2131363112;
    
}
