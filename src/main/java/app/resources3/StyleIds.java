/*
 * Keeps resource ids as public static int fields of an abstract class: literals named by their hex
 * spelling, plus two ids copied from R.style of the imported R class at class initialization. No
 * field is final, so any code that assigns one can change its value at run time.
 */
package app.resources3;

import com.transsion.theme.R;

public abstract class StyleIds {

    /**
     * 0x7F140000 is 2132017152; adding 0x1B2 (434) gives 2132017586.
     */
    public static int res_7f1401b2 = 2132017586;

    public static int res_7f1401b3 = 2132017587;

    public static int res_7f1401b4 = 2132017588;

    /**
     * File order is not numeric. This field, 0x14E (334) giving 2132017486, comes after larger
     * ids, and res_7f140535 and the three 0x7F14057x fields sit before the 0x7F14018x run.
     */
    public static int res_7f14014e = 2132017486;

    public static int res_7f1401c4 = 2132017604;

    public static int res_7f1401ce = 2132017614;

    public static int res_7f1401d1 = 2132017617;

    public static int res_7f140535 = 2132018485;

    public static int res_7f140572 = 2132018546;

    public static int res_7f140573 = 2132018547;

    public static int res_7f140574 = 2132018548;

    public static int res_7f140185 = 2132017541;

    public static int res_7f140186 = 2132017542;

    public static int res_7f140187 = 2132017543;

    public static int res_7f140188 = 2132017544;

    public static int res_7f140189 = 2132017545;

    public static int res_7f14018a = 2132017546;

    public static int res_7f140192 = 2132017554;

    public static int res_7f14019b = 2132017563;

    public static int res_7f14019c = 2132017564;

    public static int res_7f14019f = 2132017567;

    public static int res_7f1401a0 = 2132017568;

    public static int res_7f1401a1 = 2132017569;

    public static int res_7f1401a2 = 2132017570;

    public static int res_7f1401a3 = 2132017571;

    public static int res_7f1401a4 = 2132017572;

    public static int res_7f1401a5 = 2132017573;

    public static int res_7f1401a6 = 2132017574;

    public static int res_7f1401a7 = 2132017575;

    public static int res_7f1401a8 = 2132017576;

    public static int res_7f1401a9 = 2132017577;

    public static int res_7f1401ab = 2132017579;

    public static int res_7f1401ad = 2132017581;

    public static int res_7f1401ae = 2132017582;

    public static int res_7f1401af = 2132017583;

    public static int res_7f1401b0 = 2132017584;

    public static int res_7f1401b1 = 2132017585;

    /**
     * These two are read from R.style at class initialization, so they track R while the literals
     * keep their written numbers.
     */
    public static int loadingDialogAnimation = R.style.loadingDialogAnimation;
    public static int OSSeekbarHiOSTheme = R.style.OSSeekbarHiOSTheme;
}
