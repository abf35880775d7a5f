/*
 * Keeps a table of resource ids as public static int fields for other code to read. Most are fixed
 * literals whose name spells the value in hex, and the last five copy ids from R.color of the
 * imported R class when the class initializes. The class is abstract and has no instance state, so
 * it is used only through its static fields. No field is final, so any code can reassign one, and
 * every later reader then sees the new value.
 */
package app.resources3;

import com.transsion.theme.R;

public abstract class AttrIds {

    /**
     * Worked example of the naming: 0x7F060492 = 0x7F060000 + 0x492 = 2131099648 + 1170 =
     * 2131100818.
     */
    public static int res_7f060492 = 2131100818;

    public static int res_7f0604e6 = 2131100902;

    public static int res_7f060508 = 2131100936;

    public static int res_7f060509 = 2131100937;

    public static int res_7f06050a = 2131100938;

    public static int res_7f06050b = 2131100939;

    public static int res_7f06050c = 2131100940;

    public static int res_7f06050d = 2131100941;

    public static int res_7f06050e = 2131100942;

    public static int res_7f06050f = 2131100943;

    public static int res_7f060510 = 2131100944;

    public static int res_7f060511 = 2131100945;

    public static int res_7f060512 = 2131100946;

    public static int res_7f060513 = 2131100947;

    public static int res_7f060514 = 2131100948;

    public static int res_7f060515 = 2131100949;

    public static int res_7f060516 = 2131100950;

    public static int res_7f060517 = 2131100951;

    public static int res_7f060518 = 2131100952;

    public static int res_7f06052b = 2131100971;

    public static int res_7f060552 = 2131101010;

    public static int res_7f060557 = 2131101015;

    public static int res_7f06055a = 2131101018;

    public static int res_7f060562 = 2131101026;

    public static int res_7f060568 = 2131101032;

    public static int res_7f06056f = 2131101039;

    /**
     * Fields are not in numeric order. res_7f0602fc (0x2FC = 764, giving 2131100412) sits among
     * higher ids, and no field's value depends on its position.
     */
    public static int res_7f0602fc = 2131100412;

    public static int res_7f060573 = 2131101043;

    public static int res_7f060302 = 2131100418;

    public static int res_7f06030c = 2131100428;

    public static int res_7f060310 = 2131100432;

    public static int res_7f06032e = 2131100462;

    public static int res_7f060345 = 2131100485;

    public static int res_7f060365 = 2131100517;

    public static int res_7f0603bd = 2131100605;

    public static int res_7f0603d4 = 2131100628;

    public static int res_7f0603d8 = 2131100632;

    public static int res_7f0603e2 = 2131100642;

    public static int res_7f0603e4 = 2131100644;

    public static int res_7f0603f3 = 2131100659;

    public static int res_7f0603f4 = 2131100660;

    public static int res_7f0603f9 = 2131100665;

    public static int res_7f0603fb = 2131100667;

    public static int res_7f0603fe = 2131100670;

    public static int res_7f060402 = 2131100674;

    public static int res_7f060412 = 2131100690;

    public static int res_7f060420 = 2131100704;

    public static int res_7f060427 = 2131100711;

    public static int res_7f060445 = 2131100741;

    public static int res_7f060452 = 2131100754;

    public static int res_7f060464 = 2131100772;

    public static int res_7f06046f = 2131100783;

    public static int res_7f060483 = 2131100803;

    /**
     * These five are copied from R at class initialization instead of being written as literals,
     * so they follow R if its ids change. The literal fields above keep their written numbers.
     */
    public static int colorDisableDefault = R.color.colorDisableDefault;
    public static int secondTrackColorDefault = R.color.secondTrackColorDefault;
    public static int thumbInsideColorDefault = R.color.thumbInsideColorDefault;
    public static int thumbInsideColorDisableDefault = R.color.thumbInsideColorDisableDefault;
    public static int trackColorDefault = R.color.trackColorDefault;
}
