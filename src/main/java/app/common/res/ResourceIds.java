/*
 * Holds 192 public static int values: a to Z, then a0 to Z0, a1 to Z1 and a2 to J2. The suffixed
 * fields are declared interleaved (a0, a1, a2, b0 ...), but taken in that group order every value
 * is strictly larger than the one before. So no two fields share a value, and a value seen at run
 * time matches at most one field. None is final, so they are read at run time, cannot be switch
 * case labels, and any class can reassign them.
 */
package app.common.res;

/**
 * UI ID
 */
public abstract class ResourceIds {
    /**
     * The unsuffixed run a to Z ascends with gaps, from 2131361840 up to Z at 2131362157.
     */
    public static int a = 2131361840;
    public static int b = 2131361841;
    public static int c = 2131361842;
    public static int d = 2131361843;
    public static int e = 2131361870;
    public static int f = 2131361871;
    public static int g = 2131361872;
    public static int h = 2131361875;
    public static int i = 2131361877;
    public static int j = 2131361879;
    public static int k = 2131361884;
    public static int l = 2131361885;
    public static int m = 2131361886;
    public static int n = 2131361887;
    public static int o = 2131361910;
    public static int p = 2131361932;
    public static int q = 2131361933;
    public static int r = 2131361936;
    public static int s = 2131361937;
    public static int t = 2131361938;
    public static int u = 2131361940;
    public static int v = 2131361942;
    public static int w = 2131361945;
    public static int x = 2131361946;
    public static int y = 2131361959;
    public static int z = 2131361961;
    public static int A = 2131361962;
    public static int B = 2131361972;
    public static int C = 2131361986;
    public static int D = 2131361987;
    public static int E = 2131361988;
    public static int F = 2131361989;
    public static int G = 2131361991;
    public static int H = 2131361993;
    public static int I = 2131361994;
    public static int J = 2131362025;
    public static int K = 2131362028;
    public static int L = 2131362029;
    public static int M = 2131362030;
    public static int N = 2131362033;
    public static int O = 2131362036;
    public static int P = 2131362037;
    public static int Q = 2131362041;
    public static int R = 2131362042;
    public static int S = 2131362068;
    public static int T = 2131362098;
    public static int U = 2131362123;
    public static int V = 2131362148;
    public static int W = 2131362153;
    public static int X = 2131362155;
    public static int Y = 2131362156;
    public static int Z = 2131362157;
    /**
     * The 0 group picks up just above the unsuffixed run: Z is 2131362157 and a0 is 2131362161. It
     * then climbs through Z0 at 2131362596.
     */
    public static int a0 = 2131362161;
    /**
     * The 1 group begins one above the end of the 0 group: Z0 is 2131362596 and a1 is 2131362597.
     * It runs on to Z1 at 2131362866.
     */
    public static int a1 = 2131362597;
    /**
     * The 2 group starts after Z1, at a2 with 2131362868, and ends at J2 with 2131363221. It has
     * 36 members, against 52 in each of the other groups.
     */
    public static int a2 = 2131362868;
    public static int b0 = 2131362163;
    public static int b1 = 2131362598;
    public static int b2 = 2131362870;
    public static int c0 = 2131362165;
    public static int c1 = 2131362600;
    public static int c2 = 2131362871;
    public static int d0 = 2131362176;
    public static int d1 = 2131362602;
    public static int d2 = 2131362881;
    public static int e0 = 2131362177;
    public static int e1 = 2131362608;
    public static int e2 = 2131362928;
    public static int f0 = 2131362182;
    public static int f1 = 2131362609;
    public static int f2 = 2131362951;
    public static int g0 = 2131362184;
    public static int g1 = 2131362611;
    public static int g2 = 2131362953;
    public static int h0 = 2131362185;
    public static int h1 = 2131362612;
    public static int h2 = 2131362954;
    public static int i0 = 2131362187;
    public static int i1 = 2131362618;
    public static int i2 = 2131362960;
    public static int j0 = 2131362188;
    public static int j1 = 2131362622;
    public static int j2 = 2131362962;
    public static int k0 = 2131362192;
    public static int k1 = 2131362624;
    public static int k2 = 2131362963;
    public static int l0 = 2131362193;
    public static int l1 = 2131362625;
    public static int l2 = 2131362964;
    public static int m0 = 2131362223;
    public static int m1 = 2131362628;
    public static int m2 = 2131362992;
    public static int n0 = 2131362224;
    public static int n1 = 2131362629;
    public static int n2 = 2131363009;
    public static int o0 = 2131362225;
    public static int o1 = 2131362709;
    public static int o2 = 2131363052;
    public static int p0 = 2131362226;
    public static int p1 = 2131362710;
    public static int p2 = 2131363081;
    public static int q0 = 2131362238;
    public static int q1 = 2131362727;
    public static int q2 = 2131363084;
    public static int r0 = 2131362240;
    public static int r1 = 2131362728;
    public static int r2 = 2131363086;
    public static int s0 = 2131362241;
    public static int s1 = 2131362729;
    public static int s2 = 2131363121;
    public static int t0 = 2131362245;
    public static int t1 = 2131362731;
    public static int t2 = 2131363122;
    public static int u0 = 2131362247;
    public static int u1 = 2131362736;
    public static int u2 = 2131363123;
    public static int v0 = 2131362249;
    public static int v1 = 2131362737;
    public static int v2 = 2131363124;
    public static int w0 = 2131362257;
    public static int w1 = 2131362738;
    public static int w2 = 2131363135;
    public static int x0 = 2131362258;
    public static int x1 = 2131362740;
    public static int x2 = 2131363136;
    public static int y0 = 2131362260;
    public static int y1 = 2131362741;
    public static int y2 = 2131363142;
    public static int z0 = 2131362261;
    public static int z1 = 2131362742;
    public static int z2 = 2131363144;
    public static int A0 = 2131362317;
    public static int A1 = 2131362743;
    public static int A2 = 2131363148;
    public static int B0 = 2131362318;
    public static int B1 = 2131362748;
    public static int B2 = 2131363152;
    public static int C0 = 2131362324;
    public static int C1 = 2131362752;
    public static int C2 = 2131363153;
    public static int D0 = 2131362325;
    public static int D1 = 2131362755;
    public static int D2 = 2131363154;
    public static int E0 = 2131362329;
    public static int E1 = 2131362765;
    public static int E2 = 2131363156;
    public static int F0 = 2131362337;
    public static int F1 = 2131362767;
    public static int F2 = 2131363157;
    public static int G0 = 2131362389;
    public static int G1 = 2131362768;
    public static int G2 = 2131363176;
    public static int H0 = 2131362390;
    public static int H1 = 2131362769;
    public static int H2 = 2131363178;
    public static int I0 = 2131362400;
    public static int I1 = 2131362770;
    public static int I2 = 2131363200;
    public static int J0 = 2131362401;
    public static int J1 = 2131362774;
    public static int J2 = 2131363221;
    /**
     * From K0 and K1 onward there is no matching 2 field, because the 2 group stops at J2.
     */
    public static int K0 = 2131362448;
    public static int K1 = 2131362777;
    public static int L0 = 2131362449;
    public static int L1 = 2131362786;
    public static int M0 = 2131362452;
    public static int M1 = 2131362795;
    public static int N0 = 2131362454;
    public static int N1 = 2131362796;
    public static int O0 = 2131362458;
    public static int O1 = 2131362797;
    public static int P0 = 2131362459;
    public static int P1 = 2131362798;
    public static int Q0 = 2131362489;
    public static int Q1 = 2131362799;
    public static int R0 = 2131362490;
    public static int R1 = 2131362801;
    public static int S0 = 2131362492;
    public static int S1 = 2131362805;
    public static int T0 = 2131362493;
    public static int T1 = 2131362808;
    public static int U0 = 2131362494;
    public static int U1 = 2131362815;
    public static int V0 = 2131362536;
    public static int V1 = 2131362817;
    public static int W0 = 2131362538;
    public static int W1 = 2131362818;
    public static int X0 = 2131362582;
    public static int X1 = 2131362850;
    public static int Y0 = 2131362583;
    public static int Y1 = 2131362851;
    public static int Z0 = 2131362596;
    public static int Z1 = 2131362866;
}
