/*
 * Colour resource ids copied from R.color into static fields when the class is first initialized.
 * The fields are neither final nor compile-time constants, so they can't be switch case labels or
 * annotation values, and any write to one is seen by every later reader.
 */
package res;

import com.transsion.theme.R;

/**
 * Colour ids, taken from R so they follow the build.
 */
public abstract class ColorRes {
    public static int add_button_text = R.color.add_button_text;
    public static int button_primary_text = R.color.button_primary_text;
    public static int button_secondary_text = R.color.button_secondary_text;
    /**
     * These two keep the upper case of their R names, but like the rest they are mutable ints, not
     * constants.
     */
    public static int BUTTON_TEXT_BIND = R.color.BUTTON_TEXT_BIND;
    public static int BUTTON_TEXT_CHANGE = R.color.BUTTON_TEXT_CHANGE;
    public static int edit_button_text = R.color.edit_button_text;
    public static int iconFocused = R.color.iconFocused;
    public static int iconNormal = R.color.iconNormal;
    public static int inputLineFocused = R.color.inputLineFocused;
    public static int inputLineNormal = R.color.inputLineNormal;
    public static int lineFocused = R.color.lineFocused;
    public static int lineNormal = R.color.lineNormal;
    public static int LINK = R.color.LINK;
    public static int logoFocused = R.color.logoFocused;
    public static int logoNormal = R.color.logoNormal;
    public static int roundImageBorder = R.color.roundImageBorder;
    public static int tagText = R.color.tagText;
}
