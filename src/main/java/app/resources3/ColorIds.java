/*
 * Holds resource ids as public static, non-final int fields: literal values named by their hex
 * spelling, plus two ids read from R.dimen of the imported R class. The class is abstract and has
 * only static members, so callers read the fields directly and never create an instance. Because
 * the fields are not final, they are read at run time rather than inlined, and they cannot serve
 * as switch case labels.
 */
package app.resources3;

import com.transsion.theme.R;

public abstract class ColorIds {

    /**
     * 0x7F070401 works out as 0x7F070000 (2131165184) + 0x401 (1025) = 2131166209, which is the
     * value stored.
     */
    public static int res_7f070401 = 2131166209;

    public static int res_7f070402 = 2131166210;

    public static int res_7f070403 = 2131166211;

    public static int res_7f070404 = 2131166212;

    public static int res_7f070405 = 2131166213;

    public static int res_7f070406 = 2131166214;

    public static int res_7f070421 = 2131166241;

    public static int res_7f07043a = 2131166266;

    public static int res_7f07043b = 2131166267;

    public static int res_7f07043d = 2131166269;

    public static int res_7f070446 = 2131166278;

    public static int res_7f070447 = 2131166279;

    public static int res_7f07045b = 2131166299;

    public static int res_7f070462 = 2131166306;

    public static int res_7f070464 = 2131166308;

    public static int res_7f070465 = 2131166309;

    public static int res_7f070466 = 2131166310;

    public static int res_7f070467 = 2131166311;

    public static int res_7f070468 = 2131166312;

    public static int res_7f070469 = 2131166313;

    public static int res_7f07046b = 2131166315;

    public static int res_7f07046c = 2131166316;

    public static int res_7f07046e = 2131166318;

    public static int res_7f07046f = 2131166319;

    public static int res_7f070470 = 2131166320;

    public static int res_7f070471 = 2131166321;

    /**
     * Up to res_7f0705b0, the entries alternate between a 0x7F0703xx id and a 0x7F0704xx or
     * 0x7F0705xx id, so the file order is not sorted. For instance, res_7f070391 holds 2131165184
     * + 913 = 2131166097.
     */
    public static int res_7f070391 = 2131166097;

    public static int res_7f0704ae = 2131166382;

    public static int res_7f0703bb = 2131166139;

    public static int res_7f0704d5 = 2131166421;

    public static int res_7f0703bc = 2131166140;

    public static int res_7f0704d6 = 2131166422;

    public static int res_7f0703bd = 2131166141;

    public static int res_7f0704d8 = 2131166424;

    public static int res_7f0703be = 2131166142;

    public static int res_7f0704e3 = 2131166435;

    public static int res_7f0703c1 = 2131166145;

    public static int res_7f0704ec = 2131166444;

    public static int res_7f0703c4 = 2131166148;

    public static int res_7f0704ed = 2131166445;

    public static int res_7f0703c5 = 2131166149;

    public static int res_7f070543 = 2131166531;

    public static int res_7f0703c7 = 2131166151;

    public static int res_7f070545 = 2131166533;

    public static int res_7f0703c8 = 2131166152;

    public static int res_7f070549 = 2131166537;

    public static int res_7f0703c9 = 2131166153;

    public static int res_7f070569 = 2131166569;

    public static int res_7f0703ca = 2131166154;

    public static int res_7f070570 = 2131166576;

    public static int res_7f0703cc = 2131166156;

    public static int res_7f070589 = 2131166601;

    public static int res_7f0703cd = 2131166157;

    public static int res_7f0705a5 = 2131166629;

    public static int res_7f0703d8 = 2131166168;

    public static int res_7f0705a6 = 2131166630;

    public static int res_7f0703d9 = 2131166169;

    public static int res_7f0705aa = 2131166634;

    public static int res_7f0703dd = 2131166173;

    public static int res_7f0705ac = 2131166636;

    public static int res_7f0703e2 = 2131166178;

    public static int res_7f0705b0 = 2131166640;

    /**
     * From here to res_7f070400 the ids rise in order again, ending at 2131165184 + 1024 =
     * 2131166208.
     */
    public static int res_7f0703e3 = 2131166179;

    public static int res_7f0703e4 = 2131166180;

    public static int res_7f0703e6 = 2131166182;

    public static int res_7f0703f1 = 2131166193;

    public static int res_7f0703f3 = 2131166195;

    public static int res_7f0703f4 = 2131166196;

    public static int res_7f0703fd = 2131166205;

    public static int res_7f070400 = 2131166208;

    /**
     * Unlike the literals above, these two take their values from R.dimen when the class
     * initializes, so they track the ids that R currently holds.
     */
    public static int seekbarIconSize = R.dimen.seekbarIconSize;
    public static int seekbarThumbHeightHios = R.dimen.seekbarThumbHeightHios;
}
