/*
 * One non-final public static int that any class may read or reassign.
 */
package app.common;

public abstract class SingleResIds {
    
    public static int singleRes = 2131231611;
}
