/*
 * Holds twelve public static int values, a through l, in ascending order. None is final, so each
 * is read at run time and cannot serve as a switch case label.
 */
package app.common.res;

/**
 * 属性
 */
public abstract class ResourceAttrs {
    public static int a = 2130968643;
    public static int b = 2130968644;
    public static int c = 2130968645;
    public static int d = 2130969080;
    public static int e = 2130969081;
    public static int f = 2130969082;
    public static int g = 2130969083;
    public static int h = 2130969084;
    public static int i = 2130969085;
    public static int j = 2130969412;
    public static int k = 2130969731;
    public static int l = 2130969959;
}
