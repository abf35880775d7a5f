/*
 * Holds twelve public static int values, a through l, ascending with no repeats. Any class can
 * reassign them because none is final.
 */
package app.common.res;

/**
 * 颜色
 */
public abstract class ResourceColors {
    public static int a = 2131100463;
    public static int b = 2131100818;
    public static int c = 2131101014;
    public static int d = 2131101026;
    public static int e = 2131101193;
    public static int f = 2131101195;
    public static int g = 2131101201;
    public static int h = 2131101202;
    public static int i = 2131101203;
    public static int j = 2131101205;
    public static int k = 2131101206;
    public static int l = 2131101207;
}
