/*
 * Keeps resource ids in public static int fields: literal values whose names give them in hex,
 * followed by ten ids copied from R.attr of the imported R class at class initialization. The
 * class is abstract and has only static members, so it is read through its fields and never
 * instantiated.
 */
package app.resources3;

import com.transsion.theme.R;

public abstract class LayoutIds {

    /**
     * Hex check: 0x7F040000 is 2130968576, so 0x003 gives 2130968579, and the last literal, 0x689
     * (1673), gives 2130970249.
     */
    public static int res_7f040003 = 2130968579;

    public static int res_7f040422 = 2130969634;

    public static int res_7f040424 = 2130969636;

    public static int res_7f04042b = 2130969643;

    public static int res_7f040434 = 2130969652;

    public static int res_7f040435 = 2130969653;

    public static int res_7f040455 = 2130969685;

    public static int res_7f040456 = 2130969686;

    public static int res_7f040457 = 2130969687;

    public static int res_7f04045c = 2130969692;

    public static int res_7f04045e = 2130969694;

    public static int res_7f04045f = 2130969695;

    public static int res_7f04046f = 2130969711;

    public static int res_7f04047e = 2130969726;

    public static int res_7f04048e = 2130969742;

    public static int res_7f040494 = 2130969748;

    public static int res_7f040499 = 2130969753;

    public static int res_7f04049b = 2130969755;

    public static int res_7f04049c = 2130969756;

    public static int res_7f04049d = 2130969757;

    public static int res_7f04049e = 2130969758;

    public static int res_7f0404c0 = 2130969792;

    public static int res_7f0404c1 = 2130969793;

    public static int res_7f0404c6 = 2130969798;

    public static int res_7f040689 = 2130970249;

    /**
     * These ten are copied from R.attr rather than written out, so they follow R's current ids
     * while the literals above stay as written. None of them is final, so a caller can overwrite
     * them.
     */
    public static int seekbarColorDisable = R.attr.seekbarColorDisable;
    public static int seekbarSecondTrackColor = R.attr.seekbarSecondTrackColor;
    public static int seekbarSecondTrackWidth = R.attr.seekbarSecondTrackWidth;
    public static int seekbarThumbInsideColor = R.attr.seekbarThumbInsideColor;
    public static int seekbarThumbInsideColorDisable = R.attr.seekbarThumbInsideColorDisable;
    public static int seekbarThumbInWidth = R.attr.seekbarThumbInWidth;
    public static int seekbarThumbOutWidth = R.attr.seekbarThumbOutWidth;
    public static int seekbarTrackColor = R.attr.seekbarTrackColor;
    public static int seekbarTrackWidth = R.attr.seekbarTrackWidth;
    public static int seekbarTrackWidthMax = R.attr.seekbarTrackWidthMax;
}
