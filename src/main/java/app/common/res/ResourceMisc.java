/*
 * Holds a single mutable static int value, a.
 */
package app.common.res;

/**
 * 其他
 */
public abstract class ResourceMisc {
    public static int a = 2131689472;
}
