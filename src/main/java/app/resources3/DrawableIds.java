/*
 * Lists fixed resource ids as public static, non-final int literals in an abstract class that is
 * only read through its static fields; no value is computed or loaded from R.
 */
package app.resources3;

public abstract class DrawableIds {

    /**
     * Name and value agree in hex: 0x7F080000 is 2131230720, and adding 0x2A8 (680) gives
     * 2131231400.
     */
    public static int res_7f0802a8 = 2131231400;

    public static int res_7f0802a9 = 2131231401;

    public static int res_7f0802aa = 2131231402;

    public static int res_7f0802ab = 2131231403;

    public static int res_7f0802ac = 2131231404;

    public static int res_7f0802ad = 2131231405;

    /**
     * There is no field for res_7f0802ae, so the sequence jumps from the ...2ad field to ...2af
     * (2131231407).
     */
    public static int res_7f0802af = 2131231407;

    public static int res_7f0802b1 = 2131231409;

    public static int res_7f0802b2 = 2131231410;

    public static int res_7f0802b3 = 2131231411;

    public static int res_7f0802b4 = 2131231412;

    public static int res_7f0802b5 = 2131231413;

    public static int res_7f0802fa = 2131231482;

    public static int res_7f08030c = 2131231500;

    /**
     * The order drops back here: res_7f0801c1 is 2131230720 + 449 = 2131231169, lower than the
     * fields above it, and nothing in the class depends on field order.
     */
    public static int res_7f0801c1 = 2131231169;

    public static int res_7f080226 = 2131231270;

    public static int res_7f08022d = 2131231277;

    public static int res_7f080253 = 2131231315;

    public static int res_7f080259 = 2131231321;

    public static int res_7f08025d = 2131231325;

    public static int res_7f08025e = 2131231326;

    public static int res_7f080267 = 2131231335;

    public static int res_7f080274 = 2131231348;

    public static int res_7f08027e = 2131231358;

    public static int res_7f08027f = 2131231359;

    public static int res_7f080280 = 2131231360;

    public static int res_7f080281 = 2131231361;

    public static int res_7f080293 = 2131231379;

    public static int res_7f080294 = 2131231380;

    public static int res_7f080295 = 2131231381;

    public static int res_7f080296 = 2131231382;

    public static int res_7f080297 = 2131231383;

    public static int res_7f080299 = 2131231385;

    public static int res_7f08029b = 2131231387;

    public static int res_7f08029c = 2131231388;

    public static int res_7f08029e = 2131231390;

    public static int res_7f08029f = 2131231391;

    public static int res_7f0802a0 = 2131231392;

    public static int res_7f0802a1 = 2131231393;

    public static int res_7f0802a2 = 2131231394;

}
