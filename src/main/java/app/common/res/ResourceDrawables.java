/*
 * Holds sixteen public static int values, a through p, strictly ascending, so no two share a
 * value. None is final, so they are not compile-time constants and cannot be used as case labels
 * or annotation arguments.
 */
package app.common.res;

/**
 * 图片
 */
public abstract class ResourceDrawables {
    public static int a = 2131231044;
    public static int b = 2131231269;
    public static int c = 2131231270;
    public static int d = 2131231612;
    public static int e = 2131231710;
    public static int f = 2131231714;
    public static int g = 2131231721;
    public static int h = 2131231727;
    public static int i = 2131231737;
    public static int j = 2131231740;
    public static int k = 2131231741;
    public static int l = 2131231745;
    public static int m = 2131231748;
    public static int n = 2131231751;
    public static int o = 2131231752;
    public static int p = 2131231760;
}
