/*
 * Holds 64 public static int values, a to Z and then a0 to l0, strictly ascending in declaration
 * order, so no value repeats. They are not final, so they are not constant expressions and can be
 * reassigned by any class.
 */
package app.common.res;

/**
 * 布局 Layout
 */
public abstract class ResourceLayouts {
    /**
     * a is the lowest value, 2131558585, well below b at 2131558749. From b onward the values
     * climb mostly by one, with single skips such as 2131558754 to 2131558756.
     */
    public static int a = 2131558585;
    public static int b = 2131558749;
    public static int c = 2131558750;
    public static int d = 2131558751;
    public static int e = 2131558752;
    public static int f = 2131558753;
    public static int g = 2131558754;
    public static int h = 2131558756;
    public static int i = 2131558757;
    public static int j = 2131558758;
    public static int k = 2131558760;
    public static int l = 2131558761;
    public static int m = 2131558762;
    public static int n = 2131558763;
    public static int o = 2131558764;
    public static int p = 2131558765;
    public static int q = 2131558766;
    public static int r = 2131558767;
    public static int s = 2131558768;
    public static int t = 2131558769;
    public static int u = 2131558770;
    public static int v = 2131558771;
    public static int w = 2131558772;
    public static int x = 2131558773;
    public static int y = 2131558774;
    public static int z = 2131558776;
    public static int A = 2131558777;
    public static int B = 2131558778;
    public static int C = 2131558779;
    public static int D = 2131558780;
    public static int E = 2131558781;
    public static int F = 2131558782;
    public static int G = 2131558783;
    public static int H = 2131558785;
    public static int I = 2131558786;
    public static int J = 2131558787;
    public static int K = 2131558788;
    public static int L = 2131558789;
    public static int M = 2131558790;
    public static int N = 2131558791;
    public static int O = 2131558792;
    public static int P = 2131558793;
    public static int Q = 2131558794;
    public static int R = 2131558795;
    public static int S = 2131558796;
    public static int T = 2131558797;
    public static int U = 2131558798;
    public static int V = 2131558799;
    public static int W = 2131558800;
    public static int X = 2131558803;
    public static int Y = 2131558804;
    public static int Z = 2131558805;
    /**
     * a0 continues the same run straight after Z: Z is 2131558805 and a0 is 2131558806. Numeric
     * order therefore follows declaration order, not the shape of the name.
     */
    public static int a0 = 2131558806;
    public static int b0 = 2131558807;
    public static int c0 = 2131558808;
    public static int d0 = 2131558809;
    public static int e0 = 2131558810;
    public static int f0 = 2131558811;
    public static int g0 = 2131558812;
    public static int h0 = 2131558814;
    public static int i0 = 2131558815;
    public static int j0 = 2131558816;
    public static int k0 = 2131558817;
    public static int l0 = 2131558818;
}
